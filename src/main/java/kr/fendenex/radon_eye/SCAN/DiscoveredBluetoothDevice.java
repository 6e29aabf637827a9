/*
 * Parcelable snapshot of one scan result: the device, plus a display name and a type flag computed
 * once from the advertisement. Being parcelable lets it travel in an intent from the list to the
 * detail screen. The parcel constructor and writeToParcel must keep the same field order.
 */
package kr.fendenex.radon_eye.SCAN;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.os.Parcel;
import android.os.ParcelUuid;
import android.os.Parcelable;

import kr.fendenex.radon_eye.BLE.RD200Manager;

/**
 * A detector found by a scan: its device, advertised name and type.
 */
public class DiscoveredBluetoothDevice implements Parcelable {
    private final BluetoothDevice mDevice;
    private final String mName;
    /** 0: V1 detector, 1: V2 detector (advertises RD200Manager.LBS_V2_UUID_FILTER). */
    private final int mType;

    public DiscoveredBluetoothDevice(ScanResult result) {
        ScanRecord record = result.getScanRecord();
        mDevice = result.getDevice();
        // Prefers the name in the advertisement. It falls back to the device's cached name, which
        // may be null, when there is no scan record or the record carries no name.
        mName = record != null && record.getDeviceName() != null ? record.getDeviceName() : mDevice.getName();
        // Type 1 only if the advertised service UUID list contains the V2 filter UUID; a missing
        // record or UUID list gives 0.
        mType = record != null && record.getServiceUuids() != null
                && record.getServiceUuids().contains(new ParcelUuid(RD200Manager.LBS_V2_UUID_FILTER)) ? 1 : 0;
    }

    /**
     * Reads the fields in the order writeToParcel writes them: device, name, type.
     */
    private DiscoveredBluetoothDevice(Parcel in) {
        mDevice = in.readParcelable(BluetoothDevice.class.getClassLoader());
        mName = in.readString();
        mType = in.readInt();
    }

    public BluetoothDevice getDevice() {
        return mDevice;
    }

    /**
     * Address of the wrapped device; the list adapter uses it as the identity key.
     */
    public String getAddress() {
        return mDevice.getAddress();
    }

    public String getName() {
        return mName;
    }

    public int getType() {
        return mType;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(mDevice, flags);
        dest.writeString(mName);
        dest.writeInt(mType);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<DiscoveredBluetoothDevice> CREATOR = new Creator<DiscoveredBluetoothDevice>() {
        @Override
        public DiscoveredBluetoothDevice createFromParcel(Parcel in) {
            return new DiscoveredBluetoothDevice(in);
        }

        @Override
        public DiscoveredBluetoothDevice[] newArray(int size) {
            return new DiscoveredBluetoothDevice[size];
        }
    };
}
