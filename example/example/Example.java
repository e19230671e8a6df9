/*
 * Runs as a Robolectric JUnit test, and main can also run it from a shell. Each check goes through
 * step, which prints a line and counts failures instead of stopping, so one bad step does not hide
 * the later ones. Bluetooth callbacks land in an Events object, and await turns the main looper
 * until the expected line or field appears. The order matters: setUp must start the service before
 * any Bluetooth call, and addAdmin must succeed before unlock and calibration, because those two
 * calls reuse the admin password and unlock key that addAdmin's callback stores.
 */
package example;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.quavatec.android.client.openapi.RequestUtils;
import com.quavatec.android.client.openapi.Sciener;
import com.quavatec.android.client.openapi.ScienerAPI;
import com.quavatec.android.client.openapi.ScienerCallBack;
import com.quavatec.android.client.openapi.ScienerSdkBrowser;
import com.quavatec.android.client.service.ScienerBLEService;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import stubs.CloudStandIn;
import stubs.LockStandIn;

import static org.robolectric.Shadows.shadowOf;

/**
 * Does the host app's part: starts the cloud stand-in, signs in through the SDK's browser, lists
 * and downloads a key, then with the lock stand-in in range scans, connects, reads the version,
 * adds an admin, unlocks, calibrates the clock and disconnects, printing every callback.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

    public static void main(String[] args) {
        // The exit status is 0 only when JUnit reports that every test passed, so a script can
        // check it.
        System.exit(JUnitCore.runClasses(Example.class).wasSuccessful() ? 0 : 1);
    }

    /**
     * Counts the steps that failed. run throws once at the end when this is nonzero, so every step
     * still prints its result.
     */
    private int failures;

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        CloudStandIn cloud = CloudStandIn.start(0, Paths.get("example/keys.csv"));
        System.setProperty(RequestUtils.BASE_URL_PROPERTY, cloud.url());
        System.out.println("cloud stand-in: " + cloud.url());

        // sign in: the vendor app is not on this phone, so the SDK opens its browser
        shadowOf(app.getPackageManager()).removePackage(app.getPackageName());
        // The host Activity has to be set up because authorizeClientSso starts the sign-in
        // activity from it. Robolectric records that start instead of performing it.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Sciener.createInstance("client-demo", "secret", "user", "https://host.example/back", app)
                .authorizeClientSso(host);
        // The recorded intent is used to build the browser activity by hand, since Robolectric
        // never launches it on its own.
        Intent signIn = shadowOf(host).getNextStartedActivityForResult().intent;
        ScienerSdkBrowser browser = Robolectric.buildActivity(ScienerSdkBrowser.class, signIn).setup().get();
        ViewGroup content = browser.findViewById(android.R.id.content);
        // The WebView is found by position: the first child of the content frame is a LinearLayout
        // whose first child is the page. If the browser's layout changes, this cast fails.
        WebView page = (WebView) ((LinearLayout) content.getChildAt(0)).getChildAt(0);
        // Calling the WebViewClient with the redirect URL acts as if the page had navigated there.
        // The fragment's fields come back as JSON in the browser's result intent.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://host.example/back#access_token="
                + "token-alice&openid=7&expires_in=7200&scope=user&refresh_token=r-1");
        String json = shadowOf(browser).getResultIntent().getStringExtra("jsonValues");
        step("sign in", shadowOf(browser).getResultCode() == Activity.RESULT_OK, json);
        // If the result has no access_token, this throws JSONException and ends the run instead of
        // counting a failed step.
        String token = new JSONObject(json).getString("access_token");

        String keys = RequestUtils.getKeyList(token, "client-demo");
        // This is a substring check on the raw JSON text, so it depends on key_id being written as
        // a quoted string with no spaces.
        step("key list", keys.contains("\"key_id\":\"5001\""), keys);
        String key = RequestUtils.downloadKey(token, "client-demo", "101", "5001");
        step("key download", new JSONObject(key).getString("lock_key").equals("0123456789"), key);

        Events events = new Events(true);
        ScienerAPI api = new ScienerAPI(app, events);
        api.setUp(app);
        // setUp only asks for the service to start. Its intent is taken from the shadow, and the
        // service is created and started by hand.
        Intent started = shadowOf(app).getNextStartedService();
        ScienerBLEService service = Robolectric.buildService(ScienerBLEService.class, started)
                .create().startCommand(0, 1).get();
        BluetoothAdapter.getDefaultAdapter().enable();
        LockStandIn lock = new LockStandIn("AA:BB:CC:DD:EE:01", "Lock01", (byte) 3, (byte) 87);
        api.BleScan();
        // Because of &&, a false result from advertise skips the found check. The found line is
        // checked right away without await, so it must already be recorded by the time advertise
        // returns.
        step("scan", lock.advertise(-58) && events.has("found AA:BB:CC:DD:EE:01"), "lock in range");
        api.stopBleScan();
        api.connect(lock.device);
        step("connect", await(() -> events.has("connect AA:BB:CC:DD:EE:01")), "connected");
        api.getLockVersion();
        step("lock version", await(() -> events.has("version")), events.last());
        api.addAdmin();
        // This waits on adminPs rather than on a line, because the unlock and calibration calls
        // below need the values that callback stores.
        step("add admin", await(() -> events.adminPs != null), events.last());
        // If adding the admin failed, both arguments are still null here.
        api.unlockAdmin(events.adminPs, events.unlockKey);
        step("admin unlock", await(() -> events.has("unlock")), events.last());
        api.calibationTime(events.adminPs);
        step("clock calibration", await(() -> events.has("calibrated")), events.last());
        api.disconnect(lock.device);
        step("disconnect", await(() -> events.has("disconnect")), events.last());
        service.onDestroy();
        cloud.stop();
        System.out.println(failures == 0 ? "all steps succeeded" : failures + " step(s) failed");
        if (failures > 0) {
            throw new AssertionError(failures + " step(s) failed");
        }
    }

    private void step(String name, boolean ok, String detail) {
        System.out.println((ok ? "OK     " : "FAILED ") + name + ": " + detail);
        failures += ok ? 0 : 1;
    }

    /** Runs the main looper until the condition holds, 5 s at most. */
    public static boolean await(BooleanSupplier condition) throws InterruptedException {
        // 500 rounds with a 10 ms sleep each add up to about 5 s, plus the time spent idling.
        for (int i = 0; i < 500; i++) {
            // Idling runs the tasks queued on the main looper, which is where posted callbacks are
            // delivered. Without it the condition might never turn true.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(10);
        }
        return false;
    }

    /** A host app's callback: keeps one line a callback, and the admin password and unlock key. */
    public static class Events implements ScienerCallBack {
        /**
         * A copy-on-write list lets has() stream over the lines while a callback on another thread
         * appends to it.
         */
        public final List<String> lines = new CopyOnWriteArrayList<>();
        /**
         * These fields are volatile so that await, polling from the test thread, sees the values a
         * callback thread writes.
         */
        public volatile String adminPs;
        public volatile String unlockKey;
        private final boolean print;

        public Events(boolean print) {
            this.print = print;
        }

        private void add(String line) {
            lines.add(line);
            if (print) {
                System.out.println("  callback: " + line);
            }
        }

        /**
         * Matching is by prefix, so "connect" does not match "disconnect" lines.
         */
        public boolean has(String prefix) {
            return lines.stream().anyMatch(l -> l.startsWith(prefix));
        }

        public String last() {
            // Returns an empty string before any callback has arrived.
            return lines.isEmpty() ? "" : lines.get(lines.size() - 1);
        }

        public void getLockVersionCallBack(int lockVersion) { add("version " + lockVersion); }
        public void addAdminSuccessCallBack(String lockMac, BluetoothDevice device, String defaultPassword,
                String lockName, byte[] lockPwd, byte[] aesKeyArr) {
            unlockKey = defaultPassword;
            // Decoded with the platform default charset.
            adminPs = new String(lockPwd);
            add("admin " + lockMac + " " + lockName + " admin password " + adminPs + " unlock key " + unlockKey);
        }
        public void unlockSuccessCallBack(BluetoothDevice device, int powerPercentage) { add("unlock battery " + powerPercentage); }
        public void errorCallBack(int errorCode) { add("error " + errorCode); }
        public void setAdminKeyboardPasswordSuccessCallBack(BluetoothDevice device, String newPskString) { add("keyboard password " + newPskString); }
        public void calibationTimeSuccessCallBack() { add("calibrated"); }
        public void foundDeviceCallBack(BluetoothDevice device, int rssi) { add("found " + device.getAddress() + " rssi " + rssi); }
        public void connectCallBack(BluetoothDevice device) { add("connect " + device.getAddress()); }
        public void disconnectCallBack() { add("disconnect"); }
        public void setNormalUserPasswordSuccessCallBack() { add("normal user password set"); }
        public void clearNormalUserPasswordSuccessCallBack() { add("normal user passwords cleared"); }
        public void readNormalUserPasswordSuccessCallBack(String string) { add("normal user password " + string); }
        public void removeSingleNormalUserPasswordSuccessCallBack() { add("normal user password removed"); }
        public void synPwdProgressCallBack(int progress) { add("sync progress " + progress); }
        public void synPwdSuccessCallBack(BluetoothDevice device, String b64Password) { add("sync done " + b64Password); }
        public void setDeletePasswordSuccessCallBack(String attr) { add("delete password " + attr); }
    }
}
