package com.quavatec.android.client.openapi;

import android.app.Application;
import android.preference.PreferenceManager;

import com.quavatec.android.client.model.RepeaterOrder;
import com.quavatec.android.client.service.DBOperatorService;
import com.quavatec.android.client.service.SettingHelper;
import com.quavatec.android.client.service.Tools;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;

import stubs.CloudStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CloudApiTest {

    private Path data;
    private CloudStandIn cloud;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void startCloud() throws Exception {
        data = Files.createTempFile("keys", ".csv");
        // Each row holds token, client, the two ids downloadKey takes, lock name, MAC, lock key
        // and date; '#' marks a comment line.
        Files.writeString(data, "# my keys\n"
                + "tok-1,cli-1,11,901,Front,AA:00:00:00:00:01,4711000042,1700000000000\n"
                + "tok-1,cli-1,12,902,Back,AA:00:00:00:00:02,0000000001,1700000000001\n"
                + "tok-2,cli-1,13,903,Other,AA:00:00:00:00:03,0999999999,1700000000002\n");
        cloud = CloudStandIn.start(0, data);
        System.setProperty(RequestUtils.BASE_URL_PROPERTY, cloud.url());
    }

    @After
    public void stopCloud() {
        cloud.stop();
    }

    @Test
    public void keyListHoldsThatAccountsKeysOnly() throws Exception {
        JSONObject list = new JSONObject(RequestUtils.getKeyList("tok-1", "cli-1"));
        assertEquals(2, list.getJSONArray("keyList").length());
        assertEquals("Back", list.getJSONArray("keyList").getJSONObject(1).getString("lock_name"));
        // The third row belongs to tok-2 and must not be in tok-1's list.
        assertFalse(list.toString().contains("Other"));
        // An unknown token is answered with errcode 10004.
        assertEquals(10004, new JSONObject(RequestUtils.getKeyList("tok-9", "cli-1")).getInt("errcode"));
    }

    @Test
    public void downloadedKeyHasItsLockKeyDecoded() throws Exception {
        JSONObject key = new JSONObject(RequestUtils.downloadKey("tok-1", "cli-1", "11", "901"));
        assertEquals("4711000042", key.getString("lock_key"));
        assertEquals("AA:00:00:00:00:01", key.getString("lock_mac"));
        assertEquals(1700000000000L, key.getLong("date"));
        // A valid token with an unknown id gets 10010 instead.
        assertEquals(10010, new JSONObject(RequestUtils.downloadKey("tok-1", "cli-1", "11", "999")).getInt("errcode"));
        assertEquals(10004, new JSONObject(RequestUtils.downloadKey("bad", "cli-1", "11", "901")).getInt("errcode"));
    }

    @Test
    public void keyboardPwdUploadIsKept() throws Exception {
        String answer = RequestUtils.uploadKeyboardPwd("cli-1", "tok-1", "77", 3, "[\"1234\"]", "tc", "p", "c");
        assertEquals(0, new JSONObject(answer).getInt("errcode"));
        // Uploads are kept by the id in the third argument.
        assertEquals("[\"1234\"]", cloud.uploads.get("77").get("fourKeyboardPwdList"));
        assertEquals("3", cloud.uploads.get("77").get("currentIndex"));
        String refused = RequestUtils.uploadKeyboardPwd("cli-1", "tok-9", "78", 3, "[]", "", "", "");
        assertEquals(10004, new JSONObject(refused).getInt("errcode"));
        // A refused upload leaves nothing stored.
        assertFalse(cloud.uploads.containsKey("78"));
    }

    @Test
    public void bindLockBindsOrQueuesARepeaterOrder() throws Exception {
        String mac = "AA:00:00:00:00:01";
        // With no signed-in account, BindLock still returns true but binds nothing.
        assertTrue(Tools.BindLock(app, mac));
        assertTrue(cloud.bindings.isEmpty());
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(SettingHelper.SCIENER_ACCOUNT, "ann@example.com").commit();
        // An empty MAC also returns true.
        assertTrue(Tools.BindLock(app, ""));
        assertTrue(Tools.BindLock(app, mac));
        assertEquals(Collections.singleton(mac), cloud.bindings.get("ann@example.com"));

        // With the cloud down, the bind fails and one order is queued with id 107 and the
        // signed-in account.
        cloud.stop();
        assertFalse(Tools.BindLock(app, mac));
        List<RepeaterOrder> orders = new DBOperatorService(app).readRepeaterOrders();
        assertEquals(1, orders.size());
        assertEquals(107, orders.get(0).getOrderId());
        assertEquals("ann@example.com", orders.get(0).getScienerAccount());

        startCloud();
        assertTrue(Tools.BindLock(app, mac));
        assertTrue(new DBOperatorService(app).readRepeaterOrders().isEmpty());
    }
}
