/*
 * Stand-in for a Bluetooth LE smart lock, for Robolectric's Bluetooth shadows (no lock can be had
 * here). It advertises its name and a manufacturer record as ScanedBluetoothDevice parses it,
 * accepts GATT connections with service 1910 (write fff2, notify fff4 with descriptor 2902),
 * reassembles the written chunks into frames, decodes them with the codec and answers 'T' frames
 * (reserved 4 for a protocol-type-4 lock, else 3; data = command letter, 1 or 0, payload) from
 * its own state: admin password, unlock key, keyboard password, clock and synced keyboard-password
 * digits. Replies and link changes are posted to the main looper, as a radio delivers them later.
 */
package stubs;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;

import com.quavatec.android.client.CodecUtils;
import com.quavatec.android.client.command.Command;
import com.quavatec.android.client.command.CommandUtils;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.io.ByteArrayOutputStream;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

public class LockStandIn {

    private static final UUID SERVICE = UUID.fromString("00001910-0000-1000-8000-00805f9b34fb");
    private static final UUID WRITE = UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb");
    private static final UUID NOTIFY = UUID.fromString("0000fff4-0000-1000-8000-00805f9b34fb");
    private static final UUID CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    public final BluetoothDevice device;
    private final String mac;
    private final byte protocolType;
    private final byte battery;
    private final Handler radio = new Handler(Looper.getMainLooper());
    private final SecureRandom random = new SecureRandom();

    public String adminPs;
    public String unlockKey;
    public String keyboardPassword;
    public boolean unlocked;
    /** lock clock = phone clock + this offset; set by 'C' */
    public long clockOffset;
    /** synced keyboard-password digits by seq */
    public final Map<Integer, byte[]> synced = new TreeMap<>();
    /** every chunk written to the lock, and every frame they made, without CR LF */
    public final List<byte[]> chunks = new ArrayList<>();
    public final List<byte[]> frames = new ArrayList<>();

    private final ByteArrayOutputStream written = new ByteArrayOutputStream();
    private String challenge;
    private BluetoothGatt gatt;
    private BluetoothGattCallback app;
    private BluetoothGattCharacteristic notify;
    private boolean notifying;

    public LockStandIn(String mac, String name, byte protocolType, byte battery) {
        this.mac = mac;
        this.protocolType = protocolType;
        this.battery = battery;
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
        ShadowBluetoothDevice shadow = Shadow.extract(device);
        shadow.setName(name);
        shadow.setGattConnectionInterceptor(this::accept);
    }

    /** One advertisement to every LE scan running now; waits up to 5 s for a scan to start. */
    public boolean advertise(int rssi) throws InterruptedException {
        ShadowBluetoothAdapter adapter = Shadow.extract(BluetoothAdapter.getDefaultAdapter());
        for (int i = 0; i < 500; i++) {
            List<BluetoothAdapter.LeScanCallback> scans;
            try {
                scans = new ArrayList<>(adapter.getLeScanCallbacks());
            } catch (RuntimeException concurrentChange) {
                scans = new ArrayList<>();
            }
            if (!scans.isEmpty()) {
                for (BluetoothAdapter.LeScanCallback scan : scans) {
                    scan.onLeScan(device, rssi, scanRecord());
                }
                return true;
            }
            Thread.sleep(10);
        }
        return false;
    }

    /** The lock drops the link by itself. */
    public void dropLink() {
        ((ShadowBluetoothGatt) Shadow.extract(gatt)).notifyDisconnection(mac);
    }

    private byte[] scanRecord() {
        byte[] name = device.getName().getBytes();
        byte[] record = new byte[62];
        record[0] = (byte) (name.length + 1);
        record[1] = 0x09;
        System.arraycopy(name, 0, record, 2, name.length);
        int i = name.length + 2;
        record[i] = 19;
        record[i + 1] = (byte) 0xFF;
        record[i + 6] = protocolType;
        record[i + 7] = 1;
        record[i + 9] = 1;
        record[i + 10] = (byte) ((unlocked ? 0x01 : 0) | (adminPs == null ? 0x04 : 0));
        record[i + 11] = battery;
        String[] parts = mac.split(":");
        for (int k = 0; k < 6; k++) {
            record[i + 14 + k] = (byte) Integer.parseInt(parts[k], 16);
        }
        return record;
    }

    private void accept(BluetoothGatt newGatt) {
        gatt = newGatt;
        ShadowBluetoothGatt shadow = Shadow.extract(newGatt);
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(new BluetoothGattCharacteristic(WRITE,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        notify = new BluetoothGattCharacteristic(NOTIFY, BluetoothGattCharacteristic.PROPERTY_NOTIFY
                | BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ);
        notify.addDescriptor(new BluetoothGattDescriptor(CONFIG, BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(notify);
        shadow.addDiscoverableService(service);
        app = shadow.getGattCallback();
        notifying = false;
        written.reset();
        challenge = null;
        shadow.setGattCallback(new Link());
        radio.post(() -> shadow.notifyConnection(mac));
    }

    /** What the phone's GATT calls reach: writes are read here, link changes arrive later. */
    private class Link extends BluetoothGattCallback {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            radio.post(() -> app.onConnectionStateChange(g, status, newState));
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            app.onServicesDiscovered(g, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            notifying = Arrays.equals(d.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            app.onDescriptorWrite(g, d, status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            app.onCharacteristicRead(g, c, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            receive(c.getValue());
            app.onCharacteristicWrite(g, c, status);
        }
    }

    private void receive(byte[] chunk) {
        chunks.add(chunk);
        written.write(chunk, 0, chunk.length);
        byte[] all = written.toByteArray();
        int n = all.length;
        if (n >= 2 && all[n - 2] == '\r' && all[n - 1] == '\n') {
            written.reset();
            byte[] frame = Arrays.copyOf(all, n - 2);
            frames.add(frame);
            handle(frame);
        }
    }

    private void handle(byte[] frame) {
        int n = frame.length;
        if (CodecUtils.crccompute(Arrays.copyOf(frame, n - 1)) != frame[n - 1]) {
            return;
        }
        // frames of Command(LockVersion) and the five-argument constructor carry 6 header bytes
        int h = 6 + (frame[5] & 0xFF) + 1 == n ? 0 : 6;
        byte letter = frame[3 + h];
        byte[] data = Arrays.copyOfRange(frame, 6 + h, n - 1);
        if (h == 0 && frame[2] != Command.VERSION_SWITCHER_V1) {
            data = CodecUtils.decodeWithEncrypt(data, frame[4]);
        }
        try {
            answer(letter, data);
        } catch (RuntimeException malformed) {
            reply(letter, false);
        }
    }

    private void answer(byte letter, byte[] data) {
        switch (letter) {
            case 'E':
                reply(letter, true);
                break;
            case 'V':
                if (adminPs != null) {
                    reply(letter, false, (byte) 6);
                } else {
                    adminPs = new String(data, 0, 10);
                    unlockKey = new String(data, 11, 10);
                    reply(letter, true);
                }
                break;
            case 'A':
                challenge(letter, adminPs != null && adminPs.equals(new String(data)));
                break;
            case 'U':
                long now = System.currentTimeMillis() + clockOffset;
                challenge(letter, time(data, 0) <= now && now <= time(data, 11));
                break;
            case 'G':
                String sum = new String(data, 0, 10).trim();
                boolean right = challenge != null && unlockKey != null && sum.equals(
                        CommandUtils.getUnlockPassword(Long.parseLong(challenge), Long.parseLong(unlockKey)));
                unlocked |= right;
                challenge = null;
                reply(letter, right);
                break;
            case 'S':
                if (challenge != null) {
                    keyboardPassword = new String(data);
                }
                reply(letter, challenge != null);
                break;
            case 'C':
                if (challenge != null) {
                    clockOffset = time(data, 0) - System.currentTimeMillis();
                }
                reply(letter, challenge != null);
                break;
            case 'I':
                if (challenge != null) {
                    synced.put((data[28] & 0xFF) | (data[29] & 0xFF) << 8, Arrays.copyOf(data, 28));
                }
                reply(letter, challenge != null);
                break;
            default:
                break;
        }
    }

    /** Success answers ten random digits, which the next step adds to the unlock key. */
    private void challenge(byte letter, boolean ok) {
        if (!ok) {
            reply(letter, false);
            return;
        }
        StringBuilder digits = new StringBuilder();
        for (int i = 0; i < 10; i++) {
            digits.append(random.nextInt(10));
        }
        challenge = digits.toString();
        byte[] payload = challenge.getBytes();
        reply(letter, true, payload);
    }

    private static long time(byte[] data, int from) {
        try {
            return new SimpleDateFormat("yyMMddHHmm").parse(new String(data, from, 10)).getTime();
        } catch (ParseException e) {
            return -1;
        }
    }

    private void reply(byte letter, boolean ok, byte... payload) {
        byte[] data = new byte[2 + payload.length];
        data[0] = letter;
        data[1] = (byte) (ok ? 1 : 0);
        System.arraycopy(payload, 0, data, 2, payload.length);
        Command command = new Command(protocolType == Command.VERSION_LOCK_V3 ? Command.VERSION_LOCK_V3 : Command.VERSION_LOCK_V2);
        command.setCommand(Command.COMM_RESPONSE);
        command.setData(data);
        byte[] frame = command.buildCommand();
        byte[] out = Arrays.copyOf(frame, frame.length + 2);
        out[frame.length] = '\r';
        out[frame.length + 1] = '\n';
        for (int i = 0; i < out.length; i += 20) {
            byte[] chunk = Arrays.copyOfRange(out, i, Math.min(i + 20, out.length));
            radio.post(() -> {
                if (notifying) {
                    notify.setValue(chunk);
                    app.onCharacteristicChanged(gatt, notify);
                }
            });
        }
    }
}
