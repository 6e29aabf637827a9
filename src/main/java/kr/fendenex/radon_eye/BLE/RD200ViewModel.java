/*
 * Gives the UI a lifecycle-bound RD200 connection. It owns one RD200Manager and registers itself
 * as that manager's callbacks, so connection events and device data come back into this class.
 * Those events are published as LiveData with postValue, which can be called from the Bluetooth
 * callback thread. connect remembers one device and starts the link, disconnect forgets it, and
 * the data and DFU send methods pass straight through to the manager.
 */
package kr.fendenex.radon_eye.BLE;

import android.app.Application;
import android.bluetooth.BluetoothDevice;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import java.util.ArrayList;
import java.util.List;

import kr.fendenex.radon_eye.R;
import kr.fendenex.radon_eye.SCAN.DiscoveredBluetoothDevice;

import no.nordicsemi.android.log.LogSession;
import no.nordicsemi.android.log.Logger;

public class RD200ViewModel extends AndroidViewModel implements RD200ManagerCallbacks {
    private static final boolean D = true;
    private static final String TAG = "RD200ViewModel";
    // View Model의 상태를 나타내는 변수들
    private final MutableLiveData<String> mConnectionState = new MutableLiveData<>();
    private final MutableLiveData<Boolean> mIsConnected = new MutableLiveData<>();

    /**
     * Posted true from onDeviceReady and false from onDeviceNotSupported.
     */
    private final SingleLiveEvent<Boolean> mIsSupported = new SingleLiveEvent<>();
    private final MutableLiveData<Integer> mRecLogErrorCnt = new MutableLiveData<>();
    /**
     * Carries no data; posting null only signals that the device became ready.
     */
    private final MutableLiveData<Void> mOnDeviceReady = new MutableLiveData<>();
    private final MutableLiveData<List<Integer>> mRecCMD = new MutableLiveData<>();
    private final MutableLiveData<List<Integer>> mRecBleData = new MutableLiveData<>();
    private final MutableLiveData<List<Byte>> mRecLogData = new MutableLiveData<>();
    private final MutableLiveData<Float> mLogPercnet = new MutableLiveData<>();

    private final RD200Manager mRD200Manager;

    // Bluetooth Device
    private BluetoothDevice mDevice;


    public RD200ViewModel(@NonNull Application application) {
        super(application);

        // Setup Gatt Manager
        mRD200Manager = new RD200Manager(getApplication());
        // Registered in the constructor, so every manager event from the first connect onward
        // reaches this object.
        mRD200Manager.setGattCallbacks(this);
    }

    // Getters
    public LiveData<Void> isDeviceReady() { return mOnDeviceReady; }
    public LiveData<String> getConnectionState() { return mConnectionState; }
    public LiveData<Boolean> isConnected() { return mIsConnected; }
    public LiveData<List<Integer>> getRecCMD() { return mRecCMD; }
    public LiveData<List<Integer>> getRecBleData() { return mRecBleData; }
    public LiveData<List<Byte>> getRecLogData() { return mRecLogData; }
    public LiveData<Boolean> isSupported() { return mIsSupported; }
    public LiveData<Float> getLogPercnet() { return mLogPercnet; }
    public LiveData<Integer> getRecLogErrorCnt() { return mRecLogErrorCnt; }


    // RD200 기기에 Connect signal 전송
    public void connect(final DiscoveredBluetoothDevice device) {

        // Only the first device is taken; later calls are ignored until disconnect or onCleared
        // sets mDevice back to null.
        if (mDevice == null) {
            mDevice = device.getDevice();
            // Create BLE manager log session
            final LogSession logSession = Logger.newSession(getApplication(), null, device.getAddress(), device.getName());
                // The device type is handed over before reconnect so the right service version is
                // chosen during discovery.
                mRD200Manager.setLogger(logSession, device.getType());
                reconnect();
        }
    }

    // RD200 기기에 Re-Connect signal 전송
    public void reconnect() {
        // Without a remembered device there is nothing to reconnect and the call does nothing.
        if (mDevice != null) {
            // A failed attempt is retried up to 3 times with 100 ms between tries, and autoConnect
            // is off, so the phone connects directly instead of waiting in the background.
            mRD200Manager
                    .connect(mDevice)
                    .retry(3, 100)
                    .useAutoConnect(false)
                    .enqueue();
        }
    }

    // RD200 기기에 Disconnect signal 전송
    public void disconnect() {
        // mDevice is cleared before the disconnect is queued, so a following connect call is
        // accepted immediately.
        mDevice = null;
        mRD200Manager.disconnect().enqueue();
    }

    public void dataSend(final int cmd) {
        mRD200Manager.send(cmd);
    }

    public void dataSend(final int cmd, byte len, byte[] data) {
        mRD200Manager.send(cmd, len, data);
    }

    public void dataSendDfu(final int cmd, byte[] data) {
        mRD200Manager.sendDfu(cmd, data);
    }

    public void dataStartSendDfu(final int cmd,  byte[] data) {
        mRD200Manager.sendStartDfu(cmd, data);
    }

    public void logDataNoSet(int no, DiscoveredBluetoothDevice device) {
        // Configures the log callback object held by the manager, the same instance that receives
        // log notifications.
        mRD200Manager.mFendeNexLogDataCallBack.logDataNoSet(no, device);
    }

    public void scanQuerySet(int device) {
        Log.d(TAG, "scanQuerySet : " + device);
        mRD200Manager.mFendeNexLogDataCallBack.scanQuerySet(device);
    }
    /**
     * Disconnect RD200 and called on destroy
     */
    @Override
    protected void onCleared() {
        super.onCleared();
        Log.d(TAG, "onCleared");
        // Disconnects a live connection and also a connection attempt still in progress.
        if (mDevice != null)
            disconnect();
    }

    ///////////////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////////////
    //                          BLE BleManagerCallbacks                              //
    ///////////////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////////////
    @Override
    public void onDeviceConnecting(BluetoothDevice device) {
        if(D) Log.d(TAG, "onDeviceConnecting :" + device);
        // postValue keeps only the latest pending value, so quick successive states can reach
        // observers as just the last one.
        mConnectionState.postValue(getApplication().getString(R.string.state_connecting));
    }

    @Override
    public void onDeviceConnected(BluetoothDevice device) {
        if(D) Log.d(TAG, "onDeviceConnected :" + device);
        // Connected is reported at link level, before services are checked; readiness arrives
        // separately through onDeviceReady.
        mIsConnected.postValue(true);
        mConnectionState.postValue(getApplication().getString(R.string.state_discovering_services));
    }

    @Override
    public void onServicesDiscovered(BluetoothDevice device, boolean optionalServicesFound) {
        Log.i(TAG, "onServicesDiscovered :" + device + ",  optionalServicesFound : " + optionalServicesFound);
        mConnectionState.postValue(getApplication().getString(R.string.state_initializing));
    }

    @Override
    public void onDeviceDisconnecting(BluetoothDevice device) {
        if(D) Log.d(TAG, "onDeviceDisconnecting :" + device);
        // The connected flag already drops when disconnecting starts, ahead of the actual
        // disconnection.
        mIsConnected.postValue(false);
    }

    @Override
    public void onDeviceDisconnected(BluetoothDevice device) {
        if(D) Log.d(TAG, "onDeviceDisconnected :" + device);
        mIsConnected.postValue(false);
    }

    @Override
    public void onLinkLossOccurred(BluetoothDevice device) {
        if(D) Log.d(TAG, "onLinklossOccur :" + device);
        mIsConnected.postValue(false);
    }

    @Override
    public void onDeviceReady(BluetoothDevice device) {
        if(D) Log.d(TAG, "onDeviceReady :" + device);
        mIsSupported.postValue(true);
        mConnectionState.postValue(getApplication().getString(R.string.state_discovering_services_completed, device.getName()));
        // null is the only value a Void LiveData can carry.
        mOnDeviceReady.postValue(null);
    }

    @Override
    public void onBondingRequired(BluetoothDevice device) {
        if(D) Log.d(TAG, "onBondingRequired :" + device);
    }

    @Override
    public void onBonded(BluetoothDevice device) {
        if(D) Log.d(TAG, "onBonded :" + device);
    }

    @Override
    public void onBondingFailed(BluetoothDevice device) {

    }

    @Override
    public void onError(BluetoothDevice device, String message, int errorCode) {
        if(D) Log.d(TAG, "onError` :" + device + ", msg : " + message + ", errorCode : " + errorCode);
    }

    @Override
    public void onDeviceNotSupported(BluetoothDevice device) {
        if(D) Log.d(TAG, "onDeviceNotSupported :" + device);
        mIsSupported.postValue(false);
    }


    ///////////////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////////////
    //                          FendeNex data callbacks                                 //
    ///////////////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////////////

    @Override
    public void onMeasStateChanged(BluetoothDevice device, int[] buff) {
        // Copies the int array into a boxed list for LiveData, e.g. {3, 15} becomes [3, 15].
        List<Integer> tempList = new ArrayList<Integer>();
        for (int dat : buff) {
            tempList.add(dat);
        }
        mRecBleData.postValue(tempList);
    }

    @Override
    public void onLogStateChanged(byte[] data, int ErrorCount) {
        // byte -> List<Byte> change
        if(ErrorCount != 0) {
            mRecLogErrorCnt.postValue(ErrorCount); // A non-zero value is the error count
        } else {
            // Log bytes are published only when ErrorCount is 0, so one event updates either the
            // error count or the log data, never both.
            List<Byte> tempList = new ArrayList<Byte>();
            for (byte dat : data) {
                tempList.add(dat);
            }
            mRecLogData.postValue(tempList);
        }
    }

    @Override
    public void onLogDataReceivePercent(float percent) {
        // The percent value is forwarded unchanged from the manager's log callback.
        mLogPercnet.postValue(percent);
    }
}
