/*
 * Drives the keyboard-password sync through the API against the lock from BleTestBase and a local
 * HTTP cloud server. It checks the chunks the lock receives, the progress events and the final
 * upload. Each test gets a fresh server in the @Before method, whose address goes into the system
 * property named by RequestUtils. The property must be set before the API makes any request.
 */
package com.quavatec.android.client.openapi;

import android.util.Base64;

import com.quavatec.android.client.BleTestBase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import example.Example;
import stubs.CloudStandIn;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class KeyboardPwdSyncTest extends BleTestBase {

    private CloudStandIn cloud;

    @Override
    protected byte lockProtocol() {
        return 5;
    }

    @Before
    public void startCloud() throws Exception {
        // Port 0 lets the operating system choose a free port, and url() reads the bound port
        // back. The key data comes from example/keys.csv, relative to the working directory.
        cloud = CloudStandIn.start(0, Paths.get("example/keys.csv"));
        System.setProperty(RequestUtils.BASE_URL_PROPERTY, cloud.url());
    }

    @After
    public void stopCloud() {
        cloud.stop();
    }

    @Test
    public void syncSendsTheDigitsInChunksThenUploads() throws Exception {
        connectAndAddAdmin();
        List<String> pwds = new ArrayList<>();
        // Builds thirty four-digit passwords from 1000 up in steps of 37. The last one, for i =
        // 29, is 1000 + 1073 = 2073, which the upload check looks for.
        for (int i = 0; i < 30; i++) {
            pwds.add(String.format("%04d", 1000 + i * 37));
        }
        api.synKeyboardPwd(events.adminPs, "client-demo", "token-alice", "lock-42", pwds, "tc", "pos", "cd");
        assertTrue(awaitEvent("sync done"));
        // The five lines just before the final "sync done" line must be progress at 20, 40, 60, 80
        // and 100.
        assertEquals(Arrays.asList("sync progress 20", "sync progress 40", "sync progress 60",
                "sync progress 80", "sync progress 100"), events.lines.subList(events.lines.size() - 6,
                events.lines.size() - 1));
        // The done event carries the sent digits as Base64. 140 bytes is five chunks of 28, and
        // the first eight bytes are the digits of 1000 and 1037 as byte values.
        byte[] sent = Base64.decode(events.last().substring("sync done ".length()), Base64.DEFAULT);
        assertEquals(140, sent.length);
        assertArrayEquals(new byte[] {1, 0, 0, 0, 1, 0, 3, 7}, Arrays.copyOf(sent, 8));
        // The lock keeps one 28-byte entry per sequence number, and the entry for sequence 4 must
        // equal bytes 112 to 139.
        assertEquals(5, lock.synced.size());
        assertArrayEquals(Arrays.copyOfRange(sent, 112, 140), lock.synced.get(4));
        // The upload arrives after the lock steps finish, so the test waits on the condition
        // instead of reading the map at once.
        assertTrue(Example.await(() -> cloud.uploads.containsKey("lock-42")));
        Map<String, String> upload = cloud.uploads.get("lock-42");
        assertTrue(upload.get("fourKeyboardPwdList").contains("\"2073\""));
        assertEquals("-1", upload.get("currentIndex"));
        assertEquals("pos", upload.get("position"));
    }

    @Test
    public void syncWithAWrongAdminPasswordStopsBeforeSending() throws Exception {
        connectAndAddAdmin();
        // This admin password is not the one connectAndAddAdmin set, so the run must end with
        // error -5 before any sync step.
        api.synKeyboardPwd("0000000001", "client-demo", "token-alice", "lock-43", Arrays.asList("1234"), "", "", "");
        assertTrue(awaitEvent("error -5"));
        assertTrue(lock.synced.isEmpty());
        assertFalse(events.has("sync"));
        assertFalse(cloud.uploads.containsKey("lock-43"));
    }
}
