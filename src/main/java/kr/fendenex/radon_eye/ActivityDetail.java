/*
 * Screen that asks a view model to connect to the scanned device passed in the intent, then
 * mirrors the model's live data. It shows the connection text, replaces it with a not-supported
 * notice when the model says so, and shows each received frame as text. Once the model reports the
 * device ready, it sends the measurement query.
 */
package kr.fendenex.radon_eye;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import kr.fendenex.radon_eye.BLE.RD200ViewModel;
import kr.fendenex.radon_eye.SCAN.DiscoveredBluetoothDevice;

/**
 * Connects to the detector that ActivityMain hands on, queries its measurement and shows the
 * connection state and the last frame received.
 */
public class ActivityDetail extends AppCompatActivity {
    /**
     * Key under which the start screen puts the parcelable scanned device.
     */
    public static final String EXTRA_DEVICE = "kr.fendenex.radon_eye.EXTRA_DEVICE";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);
        TextView state = findViewById(R.id.connection_state);
        TextView data = findViewById(R.id.ble_data);

        RD200ViewModel viewModel = new ViewModelProvider(this).get(RD200ViewModel.class);
        viewModel.getConnectionState().observe(this, state::setText);
        viewModel.isSupported().observe(this, supported -> {
            if (!supported) state.setText(R.string.state_not_supported);
        });
        // The value is not checked, so every readiness update sends one measurement query.
        viewModel.isDeviceReady().observe(this, ready -> viewModel.dataSend(Command.cmd_MEAS_QUERY));
        viewModel.getRecBleData().observe(this, frame -> data.setText(frame.toString()));

        DiscoveredBluetoothDevice device = getIntent().getParcelableExtra(EXTRA_DEVICE);
        // Without the extra nothing connects, and the screen keeps its layout defaults.
        if (device != null) {
            viewModel.connect(device);
        }
    }
}
