/*
 * Merges the generic BLE callbacks with the measurement and log data callbacks into one listener
 * type.
 */
package kr.fendenex.radon_eye.BLE;

import kr.fendenex.radon_eye.BLE.callBack.FendeNexLogCallback;
import kr.fendenex.radon_eye.BLE.callBack.FendeNexMeasCallBack;

import no.nordicsemi.android.ble.BleManagerCallbacks;

public interface RD200ManagerCallbacks extends BleManagerCallbacks, FendeNexMeasCallBack, FendeNexLogCallback {

}
