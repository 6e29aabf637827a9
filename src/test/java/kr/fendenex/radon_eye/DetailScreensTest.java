/*
 * Robolectric tests of the screens reached from the list or a notification. They cover the detail
 * screen connecting, querying and showing a frame, or reporting an unsupported device. They also
 * check that a DataBuffer survives a parcel round trip inside an intent. The last test checks that
 * the notification entry rebuilds the detail and DFU screens only when it is the task's root.
 */
package kr.fendenex.radon_eye;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Parcel;
import android.widget.TextView;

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
public class DetailScreensTest {

    @Test
    public void detailConnectsQueriesAndShowsTheFrame() {
        FakeRD200 detector = new FakeRD200("AA:BB:CC:00:00:01", "RD200", 0);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityDetail.class)
                .putExtra(ActivityDetail.EXTRA_DEVICE, new DiscoveredBluetoothDevice(detector.advertise()));
        ActivityDetail activity = Robolectric.buildActivity(ActivityDetail.class, intent).setup().get();
        FakeRD200.idle();
        // After idling, the connection text names the device, and exactly one write, the
        // measurement query, reached the detector.
        assertEquals("Connected to RD200", ((TextView) activity.findViewById(R.id.connection_state)).getText().toString());
        assertEquals(1, detector.writes.size());
        assertEquals(Command.cmd_MEAS_QUERY, detector.writes.get(0)[0]);
        // Bytes 0x50, 1 and (byte) 200 show as [80, 1, 200], confirming the unsigned conversion on
        // the measurement path.
        detector.notifyMeas(new byte[] {0x50, 1, (byte) 200});
        assertEquals("[80, 1, 200]", ((TextView) activity.findViewById(R.id.ble_data)).getText().toString());
    }

    @Test
    public void detailSaysWhenTheDeviceIsNotSupported() {
        // With type -1, the connection ends in the not-supported text and no query is written.
        FakeRD200 detector = new FakeRD200("AA:BB:CC:00:00:03", "Other", -1);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityDetail.class)
                .putExtra(ActivityDetail.EXTRA_DEVICE, new DiscoveredBluetoothDevice(detector.advertise()));
        ActivityDetail activity = Robolectric.buildActivity(ActivityDetail.class, intent).setup().get();
        FakeRD200.idle();
        assertEquals(activity.getString(R.string.state_not_supported),
                ((TextView) activity.findViewById(R.id.connection_state)).getText().toString());
        assertTrue(detector.writes.isEmpty());
    }

    @Test
    public void dataBufferPassesBetweenScreens() {
        DataBuffer buffer = new DataBuffer();
        buffer.MeasData.peakValue = 3.5f;
        Parcel parcel = Parcel.obtain();
        // Writing the whole intent into a Parcel and reading it back forces the Serializable extra
        // through serialisation, unlike passing the intent object itself.
        new Intent().putExtra("buffer", buffer).writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent intent = Intent.CREATOR.createFromParcel(parcel);
        // peakValue must survive the round trip exactly, hence the zero tolerance.
        assertEquals(3.5f, ((DataBuffer) intent.getSerializableExtra("buffer")).MeasData.peakValue, 0f);
    }

    @Test
    public void notificationRebuildsDetailBelowDfu() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NotificationActivity.class)
                .putExtra(Struct.REG_DFU_MSG, "Update done");
        // Only create is run, since the routing happens there and the activity finishes itself.
        NotificationActivity activity = Robolectric.buildActivity(NotificationActivity.class, intent).create().get();
        // The shadow hands started activities back last first: the top of the stack, then below it.
        Intent dfu = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivityDFU.class.getName(), dfu.getComponent().getClassName());
        assertEquals(ActivityDetail.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());

        // The DFU intent taken from the notification is replayed to check the message it carries.
        ActivityDFU dfuActivity = Robolectric.buildActivity(ActivityDFU.class, dfu).setup().get();
        assertEquals("Update done", ((TextView) dfuActivity.findViewById(R.id.dfu_msg)).getText().toString());

        // Not the task's root: the stack is there already, nothing is started.
        ActivityController<NotificationActivity> above = Robolectric.buildActivity(NotificationActivity.class, intent);
        // As a non-root activity it only finishes, starting nothing.
        shadowOf(above.get()).setIsTaskRoot(false);
        assertNull(shadowOf(above.create().get()).getNextStartedActivity());
        assertTrue(above.get().isFinishing());
    }
}
