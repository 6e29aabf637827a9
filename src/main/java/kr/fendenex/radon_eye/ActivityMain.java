/*
 * Start screen that checks Bluetooth, the fine-location permission and location services on each
 * resume, and shows the one matching notice view. When all three hold, it runs a low-latency BLE
 * scan filtered to two service UUIDs. Each scan result is wrapped as a DiscoveredBluetoothDevice
 * and merged by address into the list adapter, which also hides the empty notice. The scanner
 * field doubles as the running flag: showState starts a scan only while it is null, and stopScan
 * on pause clears it, so each resume starts at most one scan. Tapping a row starts the detail
 * screen with that device as a parcelable extra.
 */
package kr.fendenex.radon_eye;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelUuid;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.location.LocationManagerCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import butterknife.ButterKnife;
import butterknife.Unbinder;
import kr.fendenex.radon_eye.BLE.RD200Manager;
import kr.fendenex.radon_eye.SCAN.DiscoveredBluetoothDevice;

/**
 * Start screen: scans for RD200 detectors (V1 and V2) and lists them; a tap opens ActivityDetail.
 */
public class ActivityMain extends AppCompatActivity {
    /**
     * Request code for the permission dialog; the result handler re-evaluates the state without
     * checking it.
     */
    private static final int REQUEST_LOCATION_PERMISSION = 1;

    /**
     * Notice views that showState shows one at a time; the list and its empty notice share the
     * scanning state.
     */
    View mNoLocationPermissionView;
    View mEmptyView;
    View mNoLocationView;
    View mNoBluetoothView;
    View mDeviceList;

    private Unbinder mUnbinder;
    private final DeviceAdapter mAdapter = new DeviceAdapter();
    /**
     * Non-null exactly while a scan runs.
     */
    private BluetoothLeScanner mScanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The returned Unbinder is kept so that onDestroy can release this binding.
        mUnbinder = ButterKnife.bind(this);
        RecyclerView list = (RecyclerView) mDeviceList;
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(mAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-checked on every resume, since Bluetooth, location or the permission may have changed
        // in settings while the screen was away.
        showState();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the scan whenever the screen leaves the foreground; clearing the field lets the
        // next resume start a new one.
        stopScan();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mUnbinder.unbind();
    }

    /**
     * Shows the one state that holds: Bluetooth off, no location permission, location off, or the
     * scan with its list (no_devices while it is empty).
     */
    private void showState() {
        BluetoothAdapter adapter = ((BluetoothManager) getSystemService(BLUETOOTH_SERVICE)).getAdapter();
        // A device without a Bluetooth adapter counts as Bluetooth off.
        boolean bluetooth = adapter != null && adapter.isEnabled();
        boolean permission = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
        boolean location = LocationManagerCompat.isLocationEnabled((LocationManager) getSystemService(LOCATION_SERVICE));
        boolean scan = bluetooth && permission && location;

        // Notices follow a priority order: Bluetooth off hides all others, then the permission
        // notice, then the location notice. For example, Bluetooth on, permission granted and
        // location off shows only the location notice.
        mNoBluetoothView.setVisibility(bluetooth ? View.GONE : View.VISIBLE);
        mNoLocationPermissionView.setVisibility(bluetooth && !permission ? View.VISIBLE : View.GONE);
        mNoLocationView.setVisibility(bluetooth && permission && !location ? View.VISIBLE : View.GONE);
        mDeviceList.setVisibility(scan ? View.VISIBLE : View.GONE);
        // The empty notice shows only while scanning with no device listed yet.
        mEmptyView.setVisibility(scan && mAdapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
        // Guards against starting a second scan when showState runs again while one is running,
        // for example after a permission result.
        if (scan && mScanner == null) {
            // A result matching any one filter is reported, so a device advertising either the V1
            // service or the V2 UUID appears.
            List<ScanFilter> filters = Arrays.asList(
                    new ScanFilter.Builder().setServiceUuid(new ParcelUuid(RD200Manager.LBS_UUID_SERVICE)).build(),
                    new ScanFilter.Builder().setServiceUuid(new ParcelUuid(RD200Manager.LBS_V2_UUID_FILTER)).build());
            // The adapter is non-null here, because scan implies bluetooth, which requires it.
            mScanner = adapter.getBluetoothLeScanner();
            mScanner.startScan(filters, new ScanSettings.Builder()
                    .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build(), mScanCallback);
        }
    }

    private void stopScan() {
        if (mScanner != null) {
            mScanner.stopScan(mScanCallback);
            mScanner = null;
        }
    }

    private final ScanCallback mScanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            // Repeated advertisements of one device replace its row rather than adding another.
            mAdapter.update(new DiscoveredBluetoothDevice(result));
            // Hidden directly, because a result proves the list is no longer empty; showState
            // would only do this on the next resume.
            mEmptyView.setVisibility(View.GONE);
        }
    };

    /**
     * The new state is picked up by onResume on return.
     */
    void onEnableLocationClicked() {
        startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
    }

    void onEnableBluetoothClicked() {
        startActivity(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE));
    }

    void onGrantLocationPermissionClicked() {
        // The answer arrives in onRequestPermissionsResult.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                REQUEST_LOCATION_PERMISSION);
    }

    void onPermissionSettingsClicked() {
        // Opens this app's system details page, identified by a package: URI, where the permission
        // can be changed.
        startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", getPackageName(), null)));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Re-evaluates the state whatever the answer; a grant starts the scan from here.
        showState();
    }

    /** The detectors found, each once, by address, with the latest advertisement. */
    private class DeviceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * Ordered by first sighting; positions stay stable because entries are only replaced,
         * never removed.
         */
        private final List<DiscoveredBluetoothDevice> mDevices = new ArrayList<>();

        /**
         * Linear search by address: a known address has its entry replaced in place and its row
         * redrawn, and a new one goes to the end. For example, with [A, B], a new A gives [A', B]
         * and notifyItemChanged(0).
         */
        void update(DiscoveredBluetoothDevice device) {
            for (int i = 0; i < mDevices.size(); i++) {
                if (mDevices.get(i).getAddress().equals(device.getAddress())) {
                    mDevices.set(i, device);
                    notifyItemChanged(i);
                    return;
                }
            }
            mDevices.add(device);
            notifyItemInserted(mDevices.size() - 1);
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View row = LayoutInflater.from(parent.getContext())
                    .inflate(android.R.layout.simple_list_item_2, parent, false);
            // An empty anonymous subclass, because RecyclerView.ViewHolder is abstract.
            return new RecyclerView.ViewHolder(row) {};
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            DiscoveredBluetoothDevice device = mDevices.get(position);
            ((TextView) holder.itemView.findViewById(android.R.id.text1)).setText(device.getName());
            ((TextView) holder.itemView.findViewById(android.R.id.text2)).setText(device.getAddress());
            // The listener captures this row's device, so a rebound holder opens its current
            // device.
            holder.itemView.setOnClickListener(v -> startActivity(new Intent(ActivityMain.this, ActivityDetail.class)
                    .putExtra(ActivityDetail.EXTRA_DEVICE, device)));
        }

        @Override
        public int getItemCount() {
            return mDevices.size();
        }
    }
}
