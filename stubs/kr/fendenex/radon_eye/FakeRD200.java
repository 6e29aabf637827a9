package kr.fendenex.radon_eye; // stand-in for a device: an RD200 radon detector, played over Robolectric's Bluetooth shadows

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import kr.fendenex.radon_eye.BLE.RD200Manager;

/**
 * Stand-in for an RD200 radon detector, a device that can't be had here. It advertises as a V1 or
 * V2 detector, offers a service with the control, measurement and log characteristics, records
 * each packet written to control and sends the notifications its caller gives it. The code under
 * test needs {@code @Config(shadows = FakeRD200.GattShadow.class)}.
 */
public final class FakeRD200 {
    static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    public final BluetoothDevice device;
    /** Each packet written to control, in order. */
    public final List<byte[]> writes = new ArrayList<>();
    private final String name;
    private final UUID serviceUuid, meas, log;
    private BluetoothGatt gatt;

    /**
     * @param type 0: V1 detector, 1: V2 detector; -1: a device that advertises as V1 but offers
     *     neither service
     */
    public FakeRD200(String address, String name, int type) {
        Context app = RuntimeEnvironment.getApplication();
        BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        this.name = name;
        device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        String base = type == 1 ? "-0000-1000-8000-00805f9b34fb" : "-1212-efde-1523-785feabcd123";
        serviceUuid = UUID.fromString("00001523" + base);
        meas = UUID.fromString("00001525" + base);
        log = UUID.fromString("00001526" + base);
        BluetoothGattService service = new BluetoothGattService(
                type == -1 ? UUID.randomUUID() : serviceUuid, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(new BluetoothGattCharacteristic(UUID.fromString("00001524" + base),
                type == 1 ? BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE : BluetoothGattCharacteristic.PROPERTY_WRITE,
                BluetoothGattCharacteristic.PERMISSION_WRITE));
        for (UUID uuid : new UUID[] {meas, log}) {
            BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(uuid,
                    BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
            c.addDescriptor(new BluetoothGattDescriptor(CCCD,
                    BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
            service.addCharacteristic(c);
        }
        // Runs inside the app's device.connectGatt(...): the shadow never reports "connected" itself.
        shadowOf(device).setGattConnectionInterceptor(g -> {
            gatt = g;
            GattShadow s = Shadow.extract(g);
            s.detector = this;
            s.addDiscoverableService(service);
            for (BluetoothGattCharacteristic c : service.getCharacteristics()) {
                s.allowCharacteristicNotification(c);
            }
            new Handler(Looper.getMainLooper()).post(() -> s.notifyConnection(address));
        });
    }

    /** Sends a notification of the measurement characteristic. */
    public void notifyMeas(byte[] value) {
        sendNotification(meas, value);
    }

    /** Sends a notification of the log characteristic. */
    public void notifyLog(byte[] value) {
        sendNotification(log, value);
    }

    private void sendNotification(UUID uuid, byte[] value) {
        BluetoothGattCharacteristic c = gatt.getService(serviceUuid).getCharacteristic(uuid);
        c.setValue(value);
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, c, value);
        idle();
    }

    /**
     * Advertises once: to the scans running now, and to scans started later. The advertisement
     * carries the V1 service UUID, or for type 1 the V2 filter UUID, and the name.
     */
    public ScanResult advertise() {
        ByteBuffer b = ByteBuffer.allocate(62).order(ByteOrder.LITTLE_ENDIAN);
        b.put((byte) 2).put((byte) 0x01).put((byte) 0x06);
        if (serviceUuid.equals(RD200Manager.LBS_V2_UUID_SERVICE)) {
            b.put((byte) 3).put((byte) 0x03).putShort((short) (RD200Manager.LBS_V2_UUID_FILTER.getMostSignificantBits() >>> 32));
        } else {
            b.put((byte) 17).put((byte) 0x07)
                    .putLong(serviceUuid.getLeastSignificantBits()).putLong(serviceUuid.getMostSignificantBits());
        }
        byte[] n = name.getBytes();
        b.put((byte) (n.length + 1)).put((byte) 0x09).put(n);
        byte[] adv = new byte[b.position()];
        b.flip().get(adv);
        ScanResult result = new ScanResult(device, ScanRecord.parseFromBytes(adv), -50, System.nanoTime());
        ShadowBluetoothLeScanner scanner = shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner());
        scanner.addScanResult(result);
        for (ShadowBluetoothLeScanner.ScanParams p : scanner.getActiveScans()) {
            if (p.scanFilters().stream().anyMatch(f -> f.matches(result))) {
                p.scanCallback().onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
            }
        }
        return result;
    }

    /** Runs the main looper's work, delayed work too (the BLE library waits before discovery). */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** Records each write to control before the shadow answers it. */
    @Implements(BluetoothGatt.class)
    public static class GattShadow extends ShadowBluetoothGatt {
        FakeRD200 detector;

        @Implementation
        @Override
        protected boolean writeCharacteristic(BluetoothGattCharacteristic c) {
            // Before super: super answers at once, and the next packet of a split() write goes out
            // from inside that answer.
            if (detector != null) detector.writes.add(c.getValue().clone());
            return super.writeCharacteristic(c);
        }
    }
}
