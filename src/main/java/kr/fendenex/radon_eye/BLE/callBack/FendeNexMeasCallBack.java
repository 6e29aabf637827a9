package kr.fendenex.radon_eye.BLE.callBack;

import android.bluetooth.BluetoothDevice;

/**
 * Receives each measurement notification of a detector.
 */
public interface FendeNexMeasCallBack {
    /**
     * @param data the notification's bytes, read unsigned (0..255)
     */
    void onMeasStateChanged(BluetoothDevice device, int[] data);
}
