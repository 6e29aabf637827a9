/*
 * Manages the BLE link to an RD200 device through the Nordic BleManager. During service discovery
 * it picks the V1 or V2 service, chosen by deviceType, and caches its control, measurement and log
 * characteristics. After a successful discovery, initialize queues an MTU request and enables
 * notifications on the measurement and log characteristics, forwarding their events to the
 * registered RD200ManagerCallbacks. The send methods write command frames to the control
 * characteristic and silently return while it is null. setLogger must run before connecting,
 * because isRequiredServiceSupported reads deviceType.
 */
package kr.fendenex.radon_eye.BLE;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;

import java.util.UUID;

import kr.fendenex.radon_eye.BLE.callBack.FendeNexLogDataCallBack;
import kr.fendenex.radon_eye.BLE.callBack.FendeNexMeasDataCallBack;

import no.nordicsemi.android.ble.BleManager;
import no.nordicsemi.android.log.LogContract;
import no.nordicsemi.android.log.LogSession;

public class RD200Manager extends BleManager<RD200ManagerCallbacks> {

    private static final boolean D = true;
    private static final String TAG = "RD200Manager";

    /**
     * Service V1
     */
    /** Service UUID V1*/
    public final static UUID LBS_UUID_SERVICE = UUID.fromString("00001523-1212-efde-1523-785feabcd123");

    /** Control UUID V1*/
    private final static UUID LBS_UUID_CONTROL = UUID.fromString("00001524-1212-efde-1523-785feabcd123");               //CTL : Control

    /** Measurement DATA UUID V1*/
    private final static UUID LBS_UUID_MEAS = UUID.fromString("00001525-1212-efde-1523-785feabcd123");                  //MEAS : Measurement Data

    /** LOG DATA UUID V1*/
    private final static UUID LBS_UUID_LOG = UUID.fromString("00001526-1212-efde-1523-785feabcd123");                   //LOG : LOG Data

    /**
     * Service V2
     */

    /** Advertising filter UUID V2 */
    public final static UUID LBS_V2_UUID_FILTER = UUID.fromString("0000abf0-0000-1000-8000-00805f9b34fb");  //Advertise FILTER UUID

    /** Service UUID V2 */
    public final static UUID LBS_V2_UUID_SERVICE = UUID.fromString("00001523-0000-1000-8000-00805f9b34fb");

    /** Control UUID V2*/
    private final static UUID LBS_V2_UUID_CONTROL = UUID.fromString("00001524-0000-1000-8000-00805f9b34fb");            //V2 CTL : Control

    /** Measurement DATA UUID V2*/
    private final static UUID LBS_V2_UUID_MEAS = UUID.fromString("00001525-0000-1000-8000-00805f9b34fb");               //V2 MEAS : Measurement Data

    /** LOG DATA UUID V2*/
    private final static UUID LBS_V2_UUID_LOG = UUID.fromString("00001526-0000-1000-8000-00805f9b34fb");                //V2 LOG : LOG Data


    /**
     * Filled in by isRequiredServiceSupported and set back to null by onDeviceDisconnected, so a
     * null mCTL_Characteristic stands for "not connected" in every send method.
     */
    private BluetoothGattCharacteristic mCTL_Characteristic, mMEAS_Characteristic, mLOG_Characteristic;
    private LogSession mLogSession;                   //Log Session
    /**
     * Read only during service discovery: 0 selects the V1 UUIDs and any other value selects the
     * V2 UUIDs.
     */
    int deviceType = 0;

    public RD200Manager(@NonNull Context context) {
        super(context);
    }

    @Override
    protected BleManagerGattCallback getGattCallback() {
        // Always hands back the same callback instance, so the characteristic fields it fills stay
        // shared with the send methods.
        return mGattCallback;
    }


    /**
     *
     * @param logSession : Log Session
     * @param RDType : device type, 0 selects the V1 service, anything else V2
     */
    public void setLogger(LogSession logSession, int RDType) {
        // Has to be called before connect, because the device type decides which service
        // isRequiredServiceSupported looks for.
        deviceType = RDType;
        mLogSession = logSession;
    }

    /**
     * Writes a single byte, so only the low 8 bits of ctl are sent, e.g. ctl 0x150 goes out as
     * 0x50.
     */
    public void send(final int ctl) {
        //Are we connected?
        if (mCTL_Characteristic == null) return;

        final byte[] buffer = new byte[1];
        buffer[0] = (byte) ctl;

        Log.e(TAG, "send : " + ctl);
        // split() lets the library break a write longer than the negotiated MTU into chunks, and
        // with() runs once per chunk written.
        writeCharacteristic(mCTL_Characteristic, buffer)
                .split()
                .with((device, data) -> log(Log.DEBUG, data.size() + " bytes were sent"))
                .done(device -> log(LogContract.Log.Level.APPLICATION, "Device name set to \"" + buffer + "\""))
                .fail((device, status) -> log(Log.WARN, "Failed to change device name"))
                .enqueue();
    }

    /**
     * Frame layout is [ctl, len, data[0..len-1]], e.g. ctl 0x10, len 3, data {1,2,3} gives {0x10,
     * 3, 1, 2, 3}; len must be between 0 and data.length or the copy loop or array creation
     * throws.
     */
    public void send(final int ctl, byte len, byte[] data) {
        //Are we connected?
        if (mCTL_Characteristic == null) return;

        final byte[] buffer = new byte[len + 2];
        buffer[0] = (byte) ctl;
        buffer[1] = len;
        int i=2;
        for (int j = 0; j < len; j++) {
            buffer[i++] = data[j];
        }

        Log.e(TAG, "send : " + ctl);

        writeCharacteristic(mCTL_Characteristic, buffer)
                .split()
                .with((device, data1) -> log(Log.DEBUG, data1.size() + " bytes were sent"))
                .done(device -> log(LogContract.Log.Level.APPLICATION, "Device name set to \"" + buffer + "\""))
                .fail((device, status) -> log(Log.WARN, "Failed to change device name"))
                .enqueue();
    }

    /**
     * Same [ctl, length, data...] layout as send(ctl, len, data), but the length byte comes from
     * data.length cast to byte, so arrays over 127 bytes give a negative length byte and 300 bytes
     * wraps to 44.
     */
    public void sendStartDfu(final int ctl,  byte[] data) {
        //Are we connected?
        if (mCTL_Characteristic == null) return;

        final byte[] buffer = new byte[data.length + 2];
        buffer[0] = (byte) ctl;
        buffer[1] = (byte) data.length;
        int i=2;
        for(byte p : data) {
            buffer[i++] = p;
        }

        Log.e(TAG, "send : " + ctl);

        writeCharacteristic(mCTL_Characteristic, buffer)
                .split()
                .with((device, data1) -> log(Log.DEBUG, data1.size() + " bytes were sent"))
                .done(device -> log(LogContract.Log.Level.APPLICATION, "Device name set to \"" + buffer + "\""))
                .fail((device, status) -> log(Log.WARN, "Failed to change device name"))
                .enqueue();
    }


    /**
     * Frame carries no length byte, only [ctl, data...], e.g. ctl 0x20 and data {9, 8} gives
     * {0x20, 9, 8}.
     */
    public void sendDfu(final int ctl, byte[] data) {
        //Are we connected?
        if (mCTL_Characteristic == null) return;

        final byte[] buffer = new byte[data.length + 1];
        buffer[0] = (byte) ctl;
        int i=1;
        for(byte p : data) {
            buffer[i++] = p;
        }

        Log.e(TAG, "send : " + ctl);

        writeCharacteristic(mCTL_Characteristic, buffer)
                .split()
                .with((device, data1) -> log(Log.DEBUG, data1.size() + " bytes were sent"))
                .done(device -> log(LogContract.Log.Level.APPLICATION, "Device name set to \"" + buffer + "\""))
                .fail((device, status) -> log(Log.WARN, "Failed to change device name"))
                .enqueue();
    }


    /**
     * BluetoothGatt callbacks object.
     */
    private final BleManagerGattCallback mGattCallback = new BleManagerGattCallback() {
        // Queued requests run in the order they are enqueued, so the MTU exchange completes before
        // either notification is enabled.
        @Override
        protected void initialize() {
            super.initialize();

            // 512 is only requested; the device may agree to a smaller MTU, and split() in the
            // send methods covers that.
            requestMtu(512).enqueue();

            // The handler is attached before notifications are enabled, so the first measurement
            // notification already has a receiver.
            setNotificationCallback(mMEAS_Characteristic).with(new FendeNexMeasDataCallBack() {
                @Override
                public void onMeasStateChanged(BluetoothDevice device, int[] data) {
                    // Events without a device are dropped and never reach the callbacks.
                    if (device == null) {
                        return;
                    }

                    Log.e(TAG, "mGattCallback - FendeNexMeasDataCallBack onMeasStateChanged : " + data);
                    // callbacks is the RD200ManagerCallbacks given to setGattCallbacks; in this
                    // program that is RD200ViewModel.
                    callbacks.onMeasStateChanged(device, data);
                }
            });
            enableNotifications(mMEAS_Characteristic).enqueue();

            // Log notifications share the public mFendeNexLogDataCallBack, which the ViewModel also
            // configures through logDataNoSet and scanQuerySet.
            setNotificationCallback(mLOG_Characteristic).with(mFendeNexLogDataCallBack);
            enableNotifications(mLOG_Characteristic).enqueue();
        }

        /**
         * Looks up the service and characteristics for the current device type.
         *
         * @param gatt gatts
         * @return true if all required services found false otherwise
         */
        @Override
        protected boolean isRequiredServiceSupported(@NonNull BluetoothGatt gatt) {

            // The service is looked up by the same deviceType flag that picks the characteristic
            // UUIDs below.
            BluetoothGattService service = null;
            if(deviceType == 0) service = gatt.getService(LBS_UUID_SERVICE);
            else service = gatt.getService(LBS_V2_UUID_SERVICE);
            Log.e(TAG, "isRequiredServiceSupported : " + gatt +",  service : " + service);

            if(service != null) {
                // V1 needs the control characteristic to support PROPERTY_WRITE.
                if(deviceType == 0) {
                    mCTL_Characteristic = service.getCharacteristic(LBS_UUID_CONTROL);
                    mMEAS_Characteristic = service.getCharacteristic(LBS_UUID_MEAS);
                    mLOG_Characteristic = service.getCharacteristic(LBS_UUID_LOG);
                    boolean writeRequest_CTL = false;
                    if (mCTL_Characteristic != null) {
                        final int rxProperties = mCTL_Characteristic.getProperties();
                        writeRequest_CTL = (rxProperties & BluetoothGattCharacteristic.PROPERTY_WRITE) > 0;
                    }


                    // All three characteristics must exist and control must be writable; when this
                    // returns false the library reports the device as not supported, which
                    // RD200ViewModel turns into isSupported false.
                    return mCTL_Characteristic != null && mMEAS_Characteristic != null && mLOG_Characteristic != null && writeRequest_CTL;


                } else {
                    // V2 uses the same three roles, but control must support
                    // PROPERTY_WRITE_NO_RESPONSE rather than PROPERTY_WRITE.
                    mCTL_Characteristic = service.getCharacteristic(LBS_V2_UUID_CONTROL);
                    mMEAS_Characteristic = service.getCharacteristic(LBS_V2_UUID_MEAS);
                    mLOG_Characteristic = service.getCharacteristic(LBS_V2_UUID_LOG);
                    boolean writeRequest_CTL = false;
                    if (mCTL_Characteristic != null) {
                        final int rxProperties = mCTL_Characteristic.getProperties();
                        writeRequest_CTL = (rxProperties & BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE) > 0;
                    }

                    return mCTL_Characteristic != null && mMEAS_Characteristic != null && mLOG_Characteristic != null && writeRequest_CTL;
                }
            }
            // Without the expected service the device is rejected, whatever its characteristics.
            return false;
        }

        @Override
        protected boolean isOptionalServiceSupported(@NonNull BluetoothGatt gatt) {
            return super.isOptionalServiceSupported(gatt);
        }

        @Override
        protected void onDeviceReady() {
            super.onDeviceReady();
        }

        @Override
        protected void onManagerReady() {
            super.onManagerReady();
        }

        /**
         * Clears the characteristics when the device disconnects.
         */
        @Override
        protected void onDeviceDisconnected() {
            // Clearing the fields makes every send method return early until the next successful
            // service discovery fills them again.
            Log.e(TAG, "onDeviceDisconnected");
            mCTL_Characteristic = null;
            mMEAS_Characteristic = null;
            mLOG_Characteristic = null;
        }
    };



    /**
     * Forwards log data events to the manager callbacks.
     */
    public final FendeNexLogDataCallBack mFendeNexLogDataCallBack = new FendeNexLogDataCallBack() {
        @Override
        public void onLogDataReceivePercent(float percent) {
            callbacks.onLogDataReceivePercent(percent);
        }

        @Override
        public void onLogStateChanged(byte[] data, int errorCnt) {
            // errorCnt is passed through unchanged; RD200ViewModel treats any non-zero value as an
            // error report instead of data.
            Log.e(TAG, "mGattCallback - FendeNexLargeDataCallback onLogStateChanged : " + data);
            callbacks.onLogStateChanged(data, errorCnt);
        }
    };

}
