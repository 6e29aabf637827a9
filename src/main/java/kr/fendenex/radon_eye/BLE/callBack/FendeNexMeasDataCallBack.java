/*
 * Converts each notification of the measurement characteristic into an int array of its bytes read
 * unsigned, and passes it with the sending device to onMeasStateChanged.
 */
package kr.fendenex.radon_eye.BLE.callBack;

import android.bluetooth.BluetoothDevice;

import androidx.annotation.NonNull;

import no.nordicsemi.android.ble.callback.profile.ProfileDataCallback;
import no.nordicsemi.android.ble.data.Data;

/**
 * Turns each notification of the measurement characteristic into its unsigned bytes.
 */
public abstract class FendeNexMeasDataCallBack implements ProfileDataCallback, FendeNexMeasCallBack {

    @Override
    public void onDataReceived(@NonNull BluetoothDevice device, @NonNull Data data) {
        int[] buff = new int[data.size()];
        for (int i = 0; i < buff.length; i++) {
            // UINT8 keeps values in 0..255, so a byte 0xC8 arrives as 200, not -56.
            buff[i] = data.getIntValue(Data.FORMAT_UINT8, i);
        }
        onMeasStateChanged(device, buff);
    }
}
