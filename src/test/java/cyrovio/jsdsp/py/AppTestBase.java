/*
 * Base for Robolectric UI tests that start the app the way a user does. Before each test it
 * creates a new DspStandIn and starts the DSP service through AndroidHost, passing the subclass's
 * autoReconnect(). It then builds and sets up MainActivity and advances the main looper by
 * startTime(). After each test it tears the activity down and clears EventBus's static default
 * instance. Subclasses change the start by overriding the two hooks, which startApp reads once.
 */
package cyrovio.jsdsp.py;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;

import cyrovio.dsp.DspService;
import cyrovio.stubs.AndroidHost;
import cyrovio.stubs.DspStandIn;

/** Starts the app as a user does: MainActivity, through the welcome and warning pages to the main screens. */
public abstract class AppTestBase {

    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;
    protected DspService service;
    protected DspStandIn dsp;

    /**
     * Read once, in startApp, when the service is started, so overriding it changes how the
     * service is built for every test in the subclass.
     */
    protected boolean autoReconnect() {
        return false;
    }

    /** How long the app runs before the test: by default through the welcome and warning pages to the main screens. */
    protected long startTime() {
        // MAIN_DELAY plus a 100 ms margin, so the delayed switch to the main screens has already
        // run when the test body starts.
        return MainActivity.MAIN_DELAY + 100;
    }

    @Before
    public void startApp() {
        dsp = new DspStandIn("DSP-Car", "F1:AF:6D:65:3B:01");
        service = AndroidHost.startDspService(autoReconnect());
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle(startTime());
    }

    @After
    public void stopApp() throws Exception {
        controller.pause().stop().destroy();
        // Resets EventBus's static default instance by reflection, so subscribers and sticky state
        // from one test do not reach the next test's bus.
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
    }

    /**
     * Advances the paused main looper's clock by ms and runs every task due by then, so
     * postDelayed timers fire without waiting on the wall clock.
     */
    protected static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
