package kr.fendenex.radon_eye.BLE.callBack;

import android.bluetooth.BluetoothDevice;

import androidx.annotation.NonNull;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import kr.fendenex.radon_eye.SCAN.DiscoveredBluetoothDevice;

import no.nordicsemi.android.ble.callback.profile.ProfileDataCallback;
import no.nordicsemi.android.ble.data.Data;

/**
 * Notifications of the log characteristic. During a log transfer each one is a packet of data
 * bytes followed by a checksum byte, the low 8 bits of the sum of the data bytes; outside a
 * transfer each one is a query answer, passed on whole.
 */
public abstract class FendeNexLogDataCallBack implements ProfileDataCallback, FendeNexLogCallback {
    /** Log bytes the transfer holds in all; 0 outside a transfer. */
    private int mDataByteSize = 0;
    private int mErrorCnt = 0;
    private final ByteArrayOutputStream mLogData = new ByteArrayOutputStream();

    /**
     * Arms a transfer of no records of 2 bytes each from the device.
     */
    public void logDataNoSet(int no, DiscoveredBluetoothDevice device) {
        mDataByteSize = no * 2;
        mErrorCnt = 0;
        mLogData.reset();
    }

    /**
     * Ends any transfer, so that the next notification, an answer to a query of a device of this
     * type, is passed on whole.
     */
    public void scanQuerySet(int device) {
        mDataByteSize = 0;
    }

    @Override
    public void onDataReceived(@NonNull BluetoothDevice device, @NonNull Data data) {
        byte[] packet = data.getValue();
        if (mDataByteSize == 0) {
            onLogStateChanged(packet, 0);
            return;
        }
        int sum = 0;
        for (int i = 0; i < packet.length - 1; i++) {
            sum += packet[i] & 0xFF;
        }
        if ((sum & 0xFF) != (packet[packet.length - 1] & 0xFF)) {
            mErrorCnt++;
        }
        mLogData.write(packet, 0, packet.length - 1);
        onLogDataReceivePercent(Math.min(100f, mLogData.size() * 100f / mDataByteSize));
        if (mLogData.size() >= mDataByteSize) {
            byte[] log = Arrays.copyOf(mLogData.toByteArray(), mDataByteSize);
            mDataByteSize = 0;
            onLogStateChanged(log, mErrorCnt);
        }
    }
}
