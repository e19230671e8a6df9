package com.quavatec.android.client;

import android.bluetooth.BluetoothAdapter;

import com.quavatec.android.client.command.Command;
import com.quavatec.android.client.service.ScanedBluetoothDevice;
import com.quavatec.android.client.service.ScienerBLEService;
import com.quavatec.android.client.service.Tools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;

import stubs.LockStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LockOperationsTest extends BleTestBase {

    @Test
    public void scanFindsTheLockAndKeepsItsAdvertising() throws Exception {
        // The scan starts before the lock advertises, so the advert reaches the scan callback at
        // once.
        api.BleScan();
        assertTrue(lock.advertise(-61));
        assertTrue(events.has("found " + MAC + " rssi -61"));
        // lockMapVersion is a static map keyed by MAC that holds what the advert carried.
        ScanedBluetoothDevice scaned = ScienerBLEService.lockMapVersion.get(MAC);
        assertEquals("Lock01", scaned.getCompleteName());
        assertEquals(3, scaned.getProtocol_type());
        assertEquals(87, scaned.getBatteryVolumn());
        assertFalse(scaned.isAdminExist());
        assertEquals(MAC, scaned.getAddress());
        api.stopBleScan();
        // After stopBleScan no LE scan callback stays registered on the adapter.
        assertTrue(shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().isEmpty());
    }

    @Test
    public void connectWhileConnectingShowsTheWaitToastAndDisconnectIsReported() throws Exception {
        assertTrue(lock.advertise(-60));
        api.connect(lock.device);
        // A second connect while the first is still pending must show the wait toast and must not
        // start another connection.
        api.connect(lock.device);
        assertEquals("\u8bf7\u7a0d\u540e", ShadowToast.getTextOfLatestToast());
        assertTrue(awaitEvent("connect " + MAC));
        // Exactly one connect event shows that the repeated call was dropped.
        assertEquals(1, events.lines.stream().filter(l -> l.startsWith("connect")).count());
        api.disconnect(lock.device);
        assertTrue(awaitEvent("disconnect"));
        assertEquals(ScienerBLEService.STATE_DISCONNECTED, ScienerBLEService.mState);
        // After the disconnect, this unlock must not reach the lock.
        api.unlockAdmin("0000000001", "0000000002");
        assertFalse(lock.unlocked);
    }

    @Test
    public void droppedLinkIsReported() throws Exception {
        connect();
        lock.dropLink();
        assertTrue(awaitEvent("disconnect"));
    }

    @Test
    public void lockVersionIsReported() throws Exception {
        lock = new LockStandIn(MAC, "Lock01", Command.VERSION_LOCK_V3, (byte) 87);
        connect();
        api.getLockVersion();
        assertTrue(awaitEvent("version 4"));
    }

    @Test
    public void addAdminGivesThePasswordsThatUnlock() throws Exception {
        connectAndAddAdmin();
        assertEquals(lock.adminPs, events.adminPs);
        assertEquals(lock.unlockKey, events.unlockKey);
        assertTrue(events.has("admin " + MAC + " Lock01 "));
        api.unlockAdmin(events.adminPs, events.unlockKey);
        assertTrue(awaitEvent("unlock battery 87"));
        assertTrue(lock.unlocked);
    }

    @Test
    public void eKeyUnlocksInsideItsPeriod() throws Exception {
        connectAndAddAdmin();
        long now = System.currentTimeMillis();
        // The key is valid from one hour before now until one hour after, in yyMMddHHmm form.
        api.unlockEKey(events.unlockKey, Tools.formateDateFromLong(now - 3600000, "yyMMddHHmm"),
                Tools.formateDateFromLong(now + 3600000, "yyMMddHHmm"));
        assertTrue(awaitEvent("unlock"));
        assertTrue(lock.unlocked);
    }

    @Test
    public void adminKeyboardPasswordIsSet() throws Exception {
        connectAndAddAdmin();
        api.setAdminKeyBoardPassword("246810", events.adminPs);
        assertTrue(awaitEvent("keyboard password 246810"));
        assertEquals("246810", lock.keyboardPassword);
    }

    @Test
    public void clockIsCalibrated() throws Exception {
        connectAndAddAdmin();
        // The lock clock is moved 30 days ahead (2,592,000,000 ms), and after calibration it must
        // be within two minutes.
        lock.clockOffset = 86400000L * 30;
        api.calibationTime(events.adminPs);
        assertTrue(awaitEvent("calibrated"));
        assertTrue(Math.abs(lock.clockOffset) < 120000);
    }

    @Test
    public void failedRepliesGiveTheirErrorCodes() throws Exception {
        connectAndAddAdmin();
        // An admin password the lock doesn't hold must yield -5.
        api.unlockAdmin("0000000001", events.unlockKey);
        assertTrue(awaitEvent("error -5"));
        // Adding an admin a second time must yield -3.
        api.addAdmin();
        assertTrue(awaitEvent("error -3"));
        // This period began ten days ago and lasted one hour, so it is over.
        long past = new Date().getTime() - 86400000L * 10;
        api.unlockEKey(events.unlockKey, Tools.formateDateFromLong(past, "yyMMddHHmm"),
                Tools.formateDateFromLong(past + 3600000, "yyMMddHHmm"));
        assertTrue(awaitEvent("error -4"));
        // The right admin password with a wrong unlock key must yield -9.
        api.unlockAdmin(events.adminPs, "0000000007");
        assertTrue(awaitEvent("error -9"));
        assertFalse(lock.unlocked);
    }
}
