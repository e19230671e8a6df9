/*
 * Checks the static helpers in Utils and Tools against the real local stores and JPush. They cover
 * keys kept through DBOperatorService, values in the default preferences, random password
 * generators, and parsers and converters for bytes, MACs, times and numbers. Each test stores what
 * it needs first and then reads it back through the helpers. The push-tag test shows how the
 * signed-in account and each stored key's admin and push flags decide which tags are set.
 */
package com.quavatec.android.client;

import android.app.Application;
import android.preference.PreferenceManager;

import com.quavatec.android.client.model.DoorKey;
import com.quavatec.android.client.model.OperationRecord;
import com.quavatec.android.client.model.UserInfo;
import com.quavatec.android.client.service.DBOperatorService;
import com.quavatec.android.client.service.SettingHelper;
import com.quavatec.android.client.service.Tools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.LinkedHashSet;

import cn.jpush.android.api.JPushInterface;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Saves a key whose username is "user-" plus the lock name, with password 1,2,3. The no-key
     * password "135790" goes through encodeDefaultPassword, and getNoKeyPwd must turn it back into
     * plain text.
     */
    private DoorKey storeKey(String lockName, boolean admin, boolean push) {
        DoorKey key = new DoorKey();
        key.setLockName(lockName);
        key.setUsername("user-" + lockName);
        key.setPassword(new byte[] {1, 2, 3});
        key.setAdmin(admin);
        key.setPushMsg(push);
        key.setNokeyPassword(Tools.encodeDefaultPassword("135790".getBytes()));
        new DBOperatorService(app).updateDoorKey(key);
        return key;
    }

    @Test
    public void localKeyStoreKeepsDynamicPasswordsAndUsers() {
        DoorKey key = storeKey("Lock01", true, false);
        // The admin and non-admin dynamic passwords for one key are kept apart, so both survive.
        Utils.setDynamicPassword(app, new byte[] {9, 8}, key, true);
        Utils.setDynamicPassword(app, new byte[] {7}, key, false);
        assertArrayEquals(new byte[] {9, 8}, Utils.getDynamicPassword(app, "Lock01", true));
        assertArrayEquals(new byte[] {7}, Utils.getDynamicPassword(app, "Lock01", false));
        assertEquals("user-Lock01", Utils.getUserID(app, true, "Lock01"));
        assertArrayEquals(new byte[] {1, 2, 3}, Utils.getUserPassword(app, true, "Lock01"));
        assertEquals("135790", Utils.getNoKeyPwd(app, new DBOperatorService(app).getLockFromLockName("Lock01")));
        // Every getter returns null for a lock name that was never stored.
        assertNull(Utils.getDynamicPassword(app, "nope", true));
        assertNull(Utils.getDynamicPassword(app, "nope", false));
        assertNull(Utils.getUserID(app, true, "nope"));
        assertNull(Utils.getUserPassword(app, true, "nope"));
    }

    @Test
    public void preferencesKeepMacsAndTheTemporaryPassword() {
        // With fresh preferences, the phone MAC reads as null and the temporary no-key password
        // reads as an empty string, not null.
        assertNull(Utils.getLocalBluetoothMac(app));
        assertEquals("", Utils.getTakeEffectNoKeyPwd(app));
        Utils.setLocalBluetoothMac(app, "11:22:33:44:55:66");
        Utils.setLockMacAdress(app, "AA:BB:CC:DD:EE:FF");
        Utils.setTakeEffectNoKeyPwd(app, "246813");
        assertEquals("11:22:33:44:55:66", Utils.getLocalBluetoothMac(app));
        // No getter is used here, so the lock MAC is read straight from its preference key.
        assertEquals("AA:BB:CC:DD:EE:FF", PreferenceManager.getDefaultSharedPreferences(app)
                .getString("lock-mac-address", null));
        assertEquals("246813", Utils.getTakeEffectNoKeyPwd(app));
    }

    @Test
    public void generatorsKeepTheirRanges() {
        // 200 rounds check the ranges: six digits from 1 to 8, a ten-char password of '0' followed
        // by nine digits, and a byte from 1 to 127.
        for (int i = 0; i < 200; i++) {
            assertTrue(Utils.generateNoKeyPassword().matches("[1-8]{6}"));
            assertTrue(new String(Utils.generateDynamicPassword(10)).matches("0[0-9]{9}"));
            byte b = Utils.generateRandomByte();
            assertTrue(b > 0);
        }
    }

    @Test
    public void userAndRecordStringsAndNumbersAreParsed() {
        // Fields are pipe-separated and '1' in the first field marks the last entry, so "1|u7|0"
        // is the last user u7 and not an admin.
        UserInfo user = Utils.getUserInfoFromBytes("1|u7|0".getBytes());
        assertTrue(user.mIsLast);
        assertEquals("u7", user.mUserID);
        assertTrue(!user.mIsAdmin);
        // The first field is 0, so this record is not the last, followed by user, timestamp,
        // unlock type and status.
        OperationRecord record = Utils.getRecordFromBytes("0|u8|1700000000|1|2".getBytes());
        assertTrue(!record.mIsLast);
        assertEquals("u8", record.mUserID);
        assertEquals(1700000000L, record.mTimestamp);
        assertEquals(1, record.mUnlock);
        assertEquals(2, record.mUnlockStatus);
        assertArrayEquals(new byte[] {(byte) 0xAA, 1, 2, 3, 4, 5}, Utils.getMacBytes("AA:01:02:03:04:05"));
        assertEquals("AA:01:02:03:04:05", Utils.getMacString(new byte[] {(byte) 0xAA, 1, 2, 3, 4, 5}));
        // Signed values survive the round trip, both a negative short (-2) and a long above 32
        // bits (2^40).
        assertEquals(-2, Utils.bytesToShort(Utils.shortToBytes((short) -2)));
        assertEquals(1L << 40, Utils.bytesToLong(Utils.longToBytes(1L << 40)));
        // "yyMMddHHmm" is split into two-digit fields, each stored as a byte: 15,12,24,10,30.
        assertArrayEquals(new byte[] {15, 12, 24, 10, 30}, Utils.convertTimeToBytes("1512241030"));
        assertArrayEquals(new byte[] {12, -3, 40}, Tools.convert_stringDividerByDot_to_bytes("12.-3.40"));
        // The int goes to four big-endian bytes: 65538 is 0x00010002.
        assertArrayEquals(new byte[] {0, 1, 0, 2}, Tools.integerToByte(65538));
        // The CJK character counts as two, so "ab" plus one CJK character gives 4.
        assertEquals(4, Utils.getStringLength("ab\u4e2d"));
    }

    @Test
    public void pushTagsAreTheAccountAndItsAdminLocksWithPushOn() {
        // Tags are cleared first, so it shows that with no account setJpushTag sets nothing.
        JPushInterface.tags = null;
        Utils.setJpushTag(app);
        assertNull(JPushInterface.tags);
        storeKey("Front", true, true);
        storeKey("Back", true, false);
        // Of the three keys, only Front is both admin and push-enabled.
        storeKey("Guest", false, true);
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(SettingHelper.SCIENER_ACCOUNT, "ann.lee@x.com").commit();
        Utils.setJpushTag(app);
        // Dots and the at sign in the account become underscores, and the tags are that account
        // plus Front's name joined to it; Back and Guest are left out.
        assertEquals(new LinkedHashSet<>(Arrays.asList("ann_lee_x_com", "Frontann_lee_x_com")), JPushInterface.tags);
        assertNull(JPushInterface.alias);
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(SettingHelper.SCIENER_ACCOUNT, "ann-lee").commit();
        Utils.setJpushTag(app);
        // With this account only the per-lock tag is set, not the bare account.
        assertEquals(new LinkedHashSet<>(Arrays.asList("Frontann-lee")), JPushInterface.tags);
    }
}
