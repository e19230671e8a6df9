/*
 * Exercises the static Tools helpers under Robolectric, using the app's string resources. It
 * covers option lists for key details, settings and audio, and the launcher shortcut broadcast. It
 * also covers RSSI and distance conversion, date parsing and formatting, text checks, the
 * default-password codec, rounded bitmaps, log writing and audio playback. Each test builds its
 * own inputs and reads results back through the returned lists or Robolectric shadows. The
 * expected indexes and strings therefore follow the option layout that Tools produces for each
 * kind of key.
 */
package com.quavatec.android.client.service;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.preference.PreferenceManager;

import com.quavatec.android.client.model.DoorKey;
import com.quavatec.android.client.model.Option;
import com.quavatec.android.client.ui.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.List;
import java.util.stream.Collectors;

import example.Example;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ToolsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Joins the mState of the options from index from up to, but not including, index to. For open
     * type 3, options 2 to 5 give "0,1,0,1".
     */
    private static String states(List<Option> options, int from, int to) {
        return options.subList(from, to).stream().map(o -> o.mState).collect(Collectors.joining(","));
    }

    @Test
    public void keyDetailOptionsFollowTheOpenTypeAndTheKind() {
        DoorKey key = new DoorKey();
        // In this table, option 2 is set only for open type 0, and option 3 is set for every other
        // type. Options 4 and 5 vary by type, as listed in expected.
        int[] types = {0, 1, 3, 4, 9};
        String[] expected = {"1,0,0,0", "0,1,0,0", "0,1,0,1", "0,1,1,1", "0,1,1,0"};
        for (int i = 0; i < types.length; i++) {
            key.setOpenType(types[i]);
            assertEquals(expected[i], states(Tools.getKeyDetailOptions(key, app), 2, 6));
        }
        // For a key that is not shared, there are 13 options. The connect sound "gentle" shows as
        // "Gentle" at index 7, and the unlock sound "true" shows as "Long" at index 8.
        key.setSoundForConnect("gentle");
        key.setSoundForUnlock("true");
        List<Option> user = Tools.getKeyDetailOptions(key, app);
        assertEquals(13, user.size());
        assertEquals("Door name", user.get(0).mTitle);
        assertEquals("Gentle", user.get(7).mState);
        assertEquals("Long", user.get(8).mState);

        // A shared admin key with a start time and push messages has 27 options. The connect sound
        // moves to index 11, where "other" shows as "Beep".
        key.setShared(true);
        key.setStartTime(1);
        key.setAdmin(true);
        key.setPushMsg(true);
        key.setSoundForConnect("other");
        // The key stores the password encoded, and index 20 shows it decoded in mValue. With no
        // password, the state at that index reads "Off".
        key.setNokeyPassword(Tools.encodeDefaultPassword("135790".getBytes()));
        assertEquals("135790", Tools.getKeyDetailOptions(key, app).get(20).mValue);
        key.setNokeyPassword(null);
        List<Option> shared = Tools.getKeyDetailOptions(key, app);
        assertEquals(27, shared.size());
        assertEquals("Shared by", shared.get(1).mTitle);
        assertEquals("Beep", shared.get(11).mState);
        assertEquals("1", shared.get(18).mState);
        assertEquals("Off", shared.get(20).mState);
        assertEquals("0", shared.get(24).mState);
    }

    @Test
    public void settingAndAudioOptionsComeFromTheStrings() {
        // Setting and audio summaries come from the string resources. Before any preference is
        // written, audio index 4 reads "Short" and index 7 reads "Beep".
        List<Option> settings = Tools.getSettingOptions(app);
        assertEquals(7, settings.size());
        assertEquals("Smart lock device", settings.get(0).mSummary);
        assertEquals("About", settings.get(6).mTitle);
        assertEquals("Short", Tools.getAudioSettingOptions(app).get(4).mSummary);
        assertEquals("Beep", Tools.getAudioSettingOptions(app).get(7).mSummary);
        // commit writes the preferences synchronously, so the next call sees them. "true" for
        // unlock length then shows as "Long", and "childlike" shows as "Childlike".
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("pre_audio_unlock_length", "true")
                .putString("pre_audio_connect", "childlike").commit();
        List<Option> audio = Tools.getAudioSettingOptions(app);
        assertEquals(10, audio.size());
        assertEquals("Long", audio.get(4).mSummary);
        assertEquals("Childlike", audio.get(7).mSummary);
    }

    @Test
    public void launcherShortcutOpensTheSplashScreen() {
        Tools.createSystemSwitcherShortCut(app);
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // Takes the last broadcast, because the shadow records every broadcast the application has
        // sent.
        Intent shortcut = sent.get(sent.size() - 1);
        assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", shortcut.getAction());
        assertEquals("Smart Lock", shortcut.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        Intent.ShortcutIconResource icon = shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE);
        assertEquals("com.quavatec.android.client:drawable/icon_shortcut", icon.resourceName);
        Intent open = shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals(SplashActivity.class.getName(), open.getComponent().getClassName());
        // The default of true makes this check fail if the duplicate extra is missing.
        assertFalse(shortcut.getBooleanExtra("duplicate", true));
    }

    @Test
    public void rssiAndDistanceConvertBothWaysWithinTheirEnds() {
        // Values inside the range convert both ways, with -80 and 5 mapping to each other. -50
        // gives 0.5 and -101 gives 10, while 0.4 gives -60 and 11 gives -100.
        assertEquals(0.5, Tools.getUnlockDistanceFromRssi(-50), 0);
        assertEquals(10, Tools.getUnlockDistanceFromRssi(-101), 0);
        assertEquals(5, Tools.getUnlockDistanceFromRssi(-80), 0);
        assertEquals(-60, Tools.getRssiFromUnlockDistance(0.4));
        assertEquals(-100, Tools.getRssiFromUnlockDistance(11));
        assertEquals(-80, Tools.getRssiFromUnlockDistance(5));
        // BLE support follows the package manager's FEATURE_BLUETOOTH_LE, which Robolectric
        // reports as false until the shadow sets it.
        assertFalse(Tools.isBleSupported(app));
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        assertTrue(Tools.isBleSupported(app));
    }

    @Test
    public void datesFormatAndParseAndSleepTimeCrossesMidnight() {
        // The long parsed from the text formats back to the same text with the same pattern. Text
        // that does not fit the pattern gives 0.
        long t = Tools.formateDateLongFromString("2015-12-24 10:30", "yyyy-MM-dd HH:mm");
        assertEquals("2015-12-24 10:30", Tools.formateDateFromLong(t, "yyyy-MM-dd HH:mm"));
        assertEquals(0L, (long) Tools.formateDateLongFromString("24.12.2015", "yyyy-MM-dd HH:mm"));
        assertEquals("151224", Tools.getDateString(new java.util.Date(t), "yyMMdd"));
        // The window from the current hour to the next one contains now. The reversed window, from
        // the next hour round to this one, does not, and a start of -1 gives false.
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        assertTrue(Tools.isSleepTimeForAll(hour, (hour + 1) % 24));
        assertFalse(Tools.isSleepTimeForAll((hour + 1) % 24, hour));
        assertFalse(Tools.isSleepTimeForAll(-1, hour));
    }

    @Test
    public void textChecksAndCopyRange() {
        // Three characters are out of range at 5 while four ASCII letters are not, so the check
        // does not simply count characters.
        assertTrue(Tools.isOutOfRange("ab\u4e2d", 5));
        assertFalse(Tools.isOutOfRange("abcd", 5));
        assertTrue(Tools.containChinese("a\u4e2d"));
        assertFalse(Tools.containChinese("abc"));
        // Going by these asserts, true means the string holds something other than a digit.
        assertFalse(Tools.onlyContainNumber("0123"));
        assertTrue(Tools.onlyContainNumber("01a3"));
        // The range runs from index 2 up to, but not including, index 4.
        assertArrayEquals(new byte[] {3, 4}, Tools.copyRange(new byte[] {1, 2, 3, 4, 5}, 2, 4));
        // The second argument skips that many leading bytes. Each remaining byte becomes two
        // lowercase hex digits, so 10 gives "0a" and -1 gives "ff".
        assertEquals("0aff", Tools.getStringFromByres(new byte[] {1, 10, -1}, 1));
    }

    @Test
    public void defaultPasswordRoundTripsThroughTheCodec() {
        byte[] plain = "0123456789".getBytes();
        byte[] stored = Tools.encodeDefaultPassword(plain);
        assertFalse(java.util.Arrays.equals(plain, stored));
        assertArrayEquals(plain, Tools.decodeDefaultPassword(stored));
    }

    @Test
    public void roundedBitmapKeepsItsSizeAndNullStaysNull() {
        Bitmap rounded = Tools.getRoundedCornerBitmap(Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888));
        assertEquals(40, rounded.getWidth());
        assertEquals(30, rounded.getHeight());
        assertNull(Tools.getRoundedCornerBitmap(null));
    }

    @Test
    public void logIsWrittenWithItsDate() throws Exception {
        File log = File.createTempFile("lock", ".log");
        Tools.writeLog("unlocked at ", log);
        String text = Files.readString(log.toPath());
        assertTrue(text.startsWith("unlocked at "));
        // More than ten characters must follow the message, which is where the date goes.
        assertTrue(text.length() > "unlocked at ".length() + 10);
    }

    @Test
    public void audioPlaysThenStopsAndIsReleased() throws Exception {
        DataSource beep = DataSource.toDataSource("beep.ogg");
        // ShadowMediaPlayer needs media info registered for a data source before prepare. This one
        // lasts 10000 ms and prepares with no delay.
        ShadowMediaPlayer.addMediaInfo(beep, new ShadowMediaPlayer.MediaInfo(10000, 0));
        MediaPlayer player = new MediaPlayer();
        player.setDataSource("beep.ogg");
        player.prepare();
        Tools.playAudio(app, 0, player);
        assertTrue(player.isPlaying());
        ShadowMediaPlayer shadow = shadowOf(player);
        // END is the state after release, so this wait shows that playAudio stops and releases the
        // player on its own.
        assertTrue(Example.await(() -> shadow.getState() == ShadowMediaPlayer.State.END));
    }
}
