/*
 * Drives the app end to end through one JUnit method. It grants location, enables location
 * services and makes two FakeRD200 instances, advertising one before launch and one after, so the
 * list fills from both a device already in range and a live result. It then taps the first row and
 * lets the detail screen connect. Finally it reports the first byte the detector received, pushes
 * a measurement notification and prints each screen's visible text.
 */
package kr.fendenex.radon_eye;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The start: runs the real app under Robolectric from its launcher, with two stand-in detectors
 * (V1 and V2) advertising, and prints what each screen shows. The detector answers the
 * measurement query with the frame given as -Dframe=80,10,... (decimal bytes). Not a test.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FakeRD200.GattShadow.class)
public class StartApp {

    @Test
    public void run() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(app.getSystemService(LocationManager.class)).setLocationEnabled(true);
        FakeRD200 v1 = new FakeRD200("C4:7C:8D:00:00:01", "RD200 V1", 0);
        FakeRD200 v2 = new FakeRD200("C4:7C:8D:00:00:02", "RD200 V2", 1);
        v1.advertise();

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        System.out.println("launcher: " + launch.getComponent().getShortClassName());
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class, launch).setup().get();
        v2.advertise();
        RecyclerView list = main.findViewById(R.id.recycler_view_ble_devices);
        // A size and a layout pass create the view holders; without them,
        // findViewHolderForAdapterPosition returns null.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        print(main);

        System.out.println("tap: the first detector listed");
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent tap = shadowOf(main).getNextStartedActivity();
        Activity detail = Robolectric.buildActivity(ActivityDetail.class, tap).setup().get();
        // Called before printing, so the detail screen reflects the connect it started.
        FakeRD200.idle();
        print(detail);

        // Default frame when no -Dframe is given. Each comma-separated decimal is cast to a byte,
        // so 200 is stored as -56 but reads back as 200 on the unsigned measurement path.
        String[] values = System.getProperty("frame", "80,10,0,1,0,2").split(",");
        byte[] frame = new byte[values.length];
        for (int i = 0; i < frame.length; i++) frame[i] = (byte) Integer.parseInt(values[i].trim());
        // First byte of the first write, or "nothing" if the detail screen sent no command.
        System.out.println("detector received on control: " + (v1.writes.isEmpty() ? "nothing" : v1.writes.get(0)[0]));
        v1.notifyMeas(frame);
        print(detail);
    }

    private static void print(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName());
        print(activity.findViewById(android.R.id.content));
    }

    private static void print(View view) {
        // Views that are not visible are skipped together with their whole subtree, so only what
        // the screen shows is printed.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) System.out.println("  " + ((TextView) view).getText());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
