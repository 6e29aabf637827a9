/*
 * Robolectric tests of the start screen using FakeRD200 detectors, with location permission
 * granted and location enabled before each test. They check that repeated advertisements give one
 * row per address with the right name and type. They also check that exactly one notice shows per
 * condition as permission, location and Bluetooth change, and that pausing stops the scan. The
 * last test checks that each action button starts its system request.
 */
package kr.fendenex.radon_eye;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import kr.fendenex.radon_eye.SCAN.DiscoveredBluetoothDevice;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = FakeRD200.GattShadow.class)
public class ActivityMainTest {
    private FakeRD200 v1, v2;

    /**
     * Runs before each test; the new detectors are not yet advertising.
     */
    @Before
    public void detectorsAdvertise() {
        v1 = new FakeRD200("AA:BB:CC:00:00:01", "RD200 V1", 0);
        v2 = new FakeRD200("AA:BB:CC:00:00:02", "RD200 V2", 1);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(LocationManager.class))
                .setLocationEnabled(true);
    }

    /**
     * Returns which of the five state views are visible, in a fixed order, so each assertion
     * compares against the exact set expected.
     */
    private static List<Integer> visible(ActivityMain a) {
        List<Integer> ids = new ArrayList<>();
        for (int id : new int[] {R.id.bluetooth_off, R.id.no_location_permission, R.id.no_location,
                R.id.recycler_view_ble_devices, R.id.no_devices}) {
            if (a.findViewById(id).getVisibility() == View.VISIBLE) ids.add(id);
        }
        return ids;
    }

    @Test
    public void listsEachDetectorOnceAndTapOpensDetail() {
        // v1 advertises before the activity starts, then v2 and v1 again after, so the adapter
        // sees v1 twice.
        v1.advertise();
        ActivityMain activity = Robolectric.setupActivity(ActivityMain.class);
        v2.advertise();
        v1.advertise();
        FakeRD200.idle();
        RecyclerView list = activity.findViewById(R.id.recycler_view_ble_devices);
        // A layout pass creates the view holders that the clicks below need.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        // Two rows despite three advertisements, because the second v1 replaced its row.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(Arrays.asList(R.id.recycler_view_ble_devices), visible(activity));
        for (int i = 0; i < 2; i++) {
            list.findViewHolderForAdapterPosition(i).itemView.performClick();
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(ActivityDetail.class.getName(), started.getComponent().getClassName());
            DiscoveredBluetoothDevice device = started.getParcelableExtra(ActivityDetail.EXTRA_DEVICE);
            // Row order follows first sighting, so row 0 is v1 (type 0) and row 1 is v2 (type 1).
            assertEquals(i, device.getType());
            assertEquals(i == 0 ? "RD200 V1" : "RD200 V2", device.getName());
        }
    }

    @Test
    public void showsOneStatePerCondition() {
        ActivityController<ActivityMain> controller = Robolectric.buildActivity(ActivityMain.class).setup();
        ActivityMain activity = controller.get();
        // With nothing advertising, the list and its empty notice show together.
        assertEquals(Arrays.asList(R.id.recycler_view_ble_devices, R.id.no_devices), visible(activity));

        controller.pause();
        // After the pause, no scan may remain active on the scanner.
        assertTrue(shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getActiveScans().isEmpty());
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Resuming re-checks the state, now without the permission.
        controller.resume();
        assertEquals(Arrays.asList(R.id.no_location_permission), visible(activity));

        // The answer to the permission request shows the new state.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Location is switched off before the permission answer, so the next state is the location
        // notice, not the list.
        shadowOf((LocationManager) activity.getSystemService(LocationManager.class)).setLocationEnabled(false);
        // Request code 1 matches the activity's own; the handler re-reads the state either way.
        activity.onRequestPermissionsResult(1, new String[] {Manifest.permission.ACCESS_FINE_LOCATION},
                new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals(Arrays.asList(R.id.no_location), visible(activity));

        // Bluetooth off outranks every other condition, so only its notice shows after the next
        // resume.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        controller.pause().resume();
        assertEquals(Arrays.asList(R.id.bluetooth_off), visible(activity));
    }

    @Test
    public void buttonsStartTheirRequests() {
        ActivityMain activity = Robolectric.setupActivity(ActivityMain.class);
        activity.findViewById(R.id.action_enable_bluetooth).performClick();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(activity).getNextStartedActivity().getAction());
        FakeRD200.idle();
        activity.findViewById(R.id.action_enable_location).performClick();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        FakeRD200.idle();
        activity.findViewById(R.id.action_permission_settings).performClick();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The details page URI is package: followed by the app's package name.
        assertEquals(Uri.parse("package:kr.fendenex.radon_eye"), settings.getData());
        FakeRD200.idle();
        activity.findViewById(R.id.action_grant_location_permission).performClick();
        // Checks only that the permission was requested; no answer is delivered.
        assertTrue(Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.ACCESS_FINE_LOCATION));
    }
}
