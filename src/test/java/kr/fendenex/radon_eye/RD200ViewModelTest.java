/*
 * Tests drive RD200ViewModel under Robolectric against FakeRD200, a simulated detector reached
 * through shadowed Bluetooth GATT calls. Each test connects, either through connect() or by hand,
 * and subscribes with values() to the LiveData it checks. It then runs FakeRD200.idle(), so the
 * queued main-looper work, including connection steps and writes, finishes before the assertions.
 * Writes are read back from the detector's writes list. Notifications are fed in with notifyMeas
 * and notifyLog, which idle the looper themselves.
 */
package kr.fendenex.radon_eye;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import kr.fendenex.radon_eye.BLE.RD200ViewModel;
import kr.fendenex.radon_eye.SCAN.DiscoveredBluetoothDevice;

/** RD200ViewModel and RD200Manager against the detector stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FakeRD200.GattShadow.class)
public class RD200ViewModelTest {
    /**
     * JUnit builds a new test instance for each test, so each test gets a fresh model here.
     */
    private final RD200ViewModel viewModel = new RD200ViewModel(RuntimeEnvironment.getApplication());

    /**
     * Records every value the LiveData emits from now on in order, including the value it already
     * holds, if it has one.
     */
    private static <T> List<T> values(LiveData<T> data) {
        List<T> list = new ArrayList<>();
        data.observeForever(list::add);
        return list;
    }

    /**
     * The address ends in type + 2, so type -1, 0 and 1 give 01, 02 and 03.
     */
    private FakeRD200 connect(int type) {
        FakeRD200 detector = new FakeRD200("AA:BB:CC:00:00:0" + (type + 2), "RD200", type);
        DiscoveredBluetoothDevice device = new DiscoveredBluetoothDevice(detector.advertise());
        // Type -1 advertises as a V1 detector, so its expected device type is 0, not -1.
        assertEquals(Math.max(type, 0), device.getType());
        viewModel.connect(device);
        // The idle lets the connection run through service discovery before the caller asserts.
        FakeRD200.idle();
        return detector;
    }

    @Test
    public void connectsToV1AndV2() {
        // Each pass builds its own model, so the state list holds only that connection's states.
        for (int type = 0; type < 2; type++) {
            RD200ViewModel model = new RD200ViewModel(RuntimeEnvironment.getApplication());
            FakeRD200 detector = new FakeRD200("AA:BB:CC:00:00:0" + type, "RD200 V" + (type + 1), type);
            List<String> states = values(model.getConnectionState());
            List<Boolean> supported = values(model.isSupported());
            model.connect(new DiscoveredBluetoothDevice(detector.advertise()));
            FakeRD200.idle();
            // "Initializing…" is posted in the same main-thread turn as the next state, which wins.
            assertEquals(Arrays.asList("Connecting…", "Discovering services…", "Connected to RD200 V" + (type + 1)), states);
            // The model reports support exactly once per connection.
            assertEquals(Arrays.asList(true), supported);
        }
    }

    @Test
    public void clearedWhileConnectingDisconnects() {
        // A real store is used so that clear() reaches the model's cleared hook, which a model
        // built directly would not get.
        ViewModelStore store = new ViewModelStore();
        RD200ViewModel model = new ViewModelProvider(store,
                ViewModelProvider.AndroidViewModelFactory.getInstance(RuntimeEnvironment.getApplication())).get(RD200ViewModel.class);
        List<Boolean> connected = values(model.isConnected());
        model.connect(new DiscoveredBluetoothDevice(new FakeRD200("AA:BB:CC:00:00:04", "RD200", 0).advertise()));
        // The store is cleared before idling, while the connection is still in progress.
        store.clear();
        FakeRD200.idle();
        assertEquals(false, connected.get(connected.size() - 1));
    }

    @Test
    public void deviceWithoutTheServiceIsNotSupported() {
        List<Boolean> supported = values(viewModel.isSupported());
        // Type -1 offers its service under a random UUID, so the detector service is never found.
        connect(-1);
        assertEquals(Arrays.asList(false), supported);
    }

    @Test
    public void eachSendFormPutsItsFrameOnControl() {
        FakeRD200 detector = connect(1);
        // Only the low byte of 0x150 goes out, giving the one-byte frame 0x50.
        viewModel.dataSend(0x150);
        // The byte argument acts as a length: with 2, the frame is the command byte, then 2, then
        // only the first 2 of the 3 array bytes.
        viewModel.dataSend(Command.cmd_BLE_RD200_UNIT_Set, (byte) 2, new byte[] {1, 2, 3});
        viewModel.dataStartSendDfu(0x45, new byte[] {9, 8});
        // Unlike the start form, this frame carries no length byte.
        viewModel.dataSendDfu(0x47, new byte[] {7});
        FakeRD200.idle();
        assertArrayEquals(new byte[] {0x50}, detector.writes.get(0));
        assertArrayEquals(new byte[] {(byte) 0xA2, 2, 1, 2}, detector.writes.get(1));
        assertArrayEquals(new byte[] {0x45, 2, 9, 8}, detector.writes.get(2));
        assertArrayEquals(new byte[] {0x47, 7}, detector.writes.get(3));
        // Exactly four writes means connecting to a V2 detector wrote nothing to control.
        assertEquals(4, detector.writes.size());
    }

    @Test
    public void disconnectReportsNotConnectedAndSendsNothing() {
        FakeRD200 detector = connect(0);
        List<Boolean> connected = values(viewModel.isConnected());
        viewModel.disconnect();
        FakeRD200.idle();
        viewModel.dataSend(Command.cmd_MEAS_QUERY);
        FakeRD200.idle();
        assertEquals(false, connected.get(connected.size() - 1));
        // Neither the connection nor the send after disconnecting wrote anything.
        assertTrue(detector.writes.isEmpty());
    }

    @Test
    public void measurementNotificationGivesUnsignedValues() {
        FakeRD200 detector = connect(0);
        List<List<Integer>> frames = values(viewModel.getRecBleData());
        // The bytes 0xFF and 0x80 must come out as 255 and 128, not as -1 and -128.
        detector.notifyMeas(new byte[] {0x50, (byte) 0xFF, (byte) 0x80});
        assertEquals(Arrays.asList(Arrays.asList(0x50, 0xFF, 0x80)), frames);
    }

    @Test
    public void logTransferGivesPercentsThenData() {
        FakeRD200 detector = connect(1);
        List<Float> percents = values(viewModel.getLogPercnet());
        List<List<Byte>> logs = values(viewModel.getRecLogData());
        // With count 3, the expected percents count data bytes against a total of 6. The first
        // packet gives 3 of 6, or 50. The second gives 5 of 6, about 83.3. The third gives 6 of 6,
        // or 100.
        viewModel.logDataNoSet(3, null);
        // The last byte of each packet is the sum of the others and is dropped from the data: 1 +
        // 2 + 0xF0 = 0xF3, 4 + 5 = 9, and 6 = 6.
        detector.notifyLog(new byte[] {1, 2, (byte) 0xF0, (byte) 0xF3});
        detector.notifyLog(new byte[] {4, 5, 9});
        detector.notifyLog(new byte[] {6, 6});
        assertEquals(Arrays.asList(50f, 100f * 5 / 6, 100f), percents);
        assertEquals(Arrays.asList(Arrays.asList((byte) 1, (byte) 2, (byte) 0xF0, (byte) 4, (byte) 5, (byte) 6)), logs);
        // The transfer has ended: the next notification is a query answer, passed on whole.
        detector.notifyLog(new byte[] {7, 7});
        // Here the last byte is kept and no checksum is taken.
        assertEquals(Arrays.asList((byte) 7, (byte) 7), logs.get(1));
    }

    @Test
    public void badChecksumGivesErrorCountAndNoData() {
        FakeRD200 detector = connect(0);
        List<Integer> errors = values(viewModel.getRecLogErrorCnt());
        List<List<Byte>> logs = values(viewModel.getRecLogData());
        viewModel.logDataNoSet(2, null);
        // The checksum fails because 1 + 2 = 3, not 4. The next packet passes with 3 + 4 = 7, yet
        // only one error is reported and no data is emitted.
        detector.notifyLog(new byte[] {1, 2, 4});
        detector.notifyLog(new byte[] {3, 4, 7});
        assertEquals(Arrays.asList(1), errors);
        assertTrue(logs.isEmpty());
    }

    @Test
    public void scanQuerySetEndsTransferAndPassesAnswerWhole() {
        FakeRD200 detector = connect(0);
        List<List<Byte>> logs = values(viewModel.getRecLogData());
        viewModel.logDataNoSet(10, null);
        // The query ends the transfer of 10 before any packet arrives, so the next packet is
        // passed on whole and unchecked.
        viewModel.scanQuerySet(0);
        detector.notifyLog(new byte[] {0x40, 1, 2});
        assertEquals(Arrays.asList(Arrays.asList((byte) 0x40, (byte) 1, (byte) 2)), logs);
    }
}
