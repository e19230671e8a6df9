package com.quavatec.android.client;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;

import com.quavatec.android.client.openapi.ScienerAPI;
import com.quavatec.android.client.service.ScienerBLEService;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import example.Example;
import stubs.LockStandIn;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The SDK started as a host app starts it, with the lock stand-in in range. */
public abstract class BleTestBase {
    protected static final String MAC = "AA:BB:CC:DD:EE:01";
    protected Application app;
    protected Example.Events events;
    protected ScienerAPI api;
    protected ServiceController<ScienerBLEService> service;
    protected LockStandIn lock;

    @Before
    public void startSdk() {
        app = RuntimeEnvironment.getApplication();
        // The SDK is started only after the shadow adapter is switched on.
        BluetoothAdapter.getDefaultAdapter().enable();
        events = new Example.Events(false);
        api = new ScienerAPI(app, events);
        api.setUp(app);
        // Under Robolectric, setUp's startService call is only recorded, so the service is built
        // from that intent and given create and onStartCommand by hand; without setUp first there
        // would be no intent.
        service = Robolectric.buildService(ScienerBLEService.class, shadowOf(app).getNextStartedService())
                .create().startCommand(0, 1);
        lock = new LockStandIn(MAC, "Lock01", lockProtocol(), (byte) 87);
    }

    @After
    public void stopSdk() {
        service.destroy();
    }

    protected byte lockProtocol() {
        return 3;
    }

    protected void connect() throws Exception {
        // The lock must be advertising before connect, or there is no device to reach.
        assertTrue(lock.advertise(-60));
        api.connect(lock.device);
        assertTrue(Example.await(() -> events.has("connect " + MAC)));
    }

    protected void connectAndAddAdmin() throws Exception {
        connect();
        api.addAdmin();
        // adminPs stays null until the add-admin reply has been handled.
        assertTrue(Example.await(() -> events.adminPs != null));
    }

    protected boolean awaitEvent(String prefix) throws InterruptedException {
        return Example.await(() -> events.has(prefix));
    }
}
