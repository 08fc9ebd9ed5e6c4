/*
 * Tests the DSP service's Bluetooth-state and test-broadcast receivers and its retry of the saved
 * DSP, with autoReconnect() set to true. Seen records the EventBus events the service posts, in
 * the order they arrive. adapter() flips the shadow adapter and sends the matching state
 * broadcast. dspFails() makes every GATT connect report a disconnect with status 133. The retry
 * tests then count the GATT objects made and read the link level left behind.
 */
package cyrovio.jsdsp.py;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import cyrovio.event.BtOpenEvent;
import cyrovio.event.ConnectTestEvent;
import cyrovio.stubs.DspStandIn;

/** The service's receivers and the retry of the saved DSP. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundServiceTest extends DeviceListTestBase {

    /**
     * Records BtOpenEvent states and ConnectTestEvent posts as strings, in arrival order. It is
     * registered on the default bus, which AppTestBase clears after each test.
     */
    public static class Seen {
        final List<Object> events = new ArrayList<>();

        @Subscribe
        public void on(BtOpenEvent e) {
            events.add("bt " + e.getState());
        }

        @Subscribe
        public void on(ConnectTestEvent e) {
            events.add("test");
        }
    }

    @Override
    protected boolean autoReconnect() {
        return true;
    }

    /**
     * Sets both the shadow adapter's enabled flag and the broadcast's EXTRA_STATE, so the receiver
     * sees the same state whichever one it reads. idle(10) lets the posted handling run.
     */
    private void adapter(boolean on) {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(on);
        activity.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, on ? BluetoothAdapter.STATE_ON : BluetoothAdapter.STATE_OFF));
        idle(10);
    }

    @Test
    public void adapterOffDropsTheLinkAndTheTestBroadcastIsReposted() {
        Seen seen = new Seen();
        EventBus.getDefault().register(seen);
        tapFirst(scanWithBle());
        idle(10);
        assertEquals(3, level());
        adapter(false);
        assertEquals(0, level());
        assertFalse(shadowOf(dsp.gatt).isConnected());
        adapter(true);
        activity.sendBroadcast(new Intent("cyrovio.dsp.btconnect_test"));
        idle(10);
        // 10 and 12 are BluetoothAdapter.STATE_OFF and STATE_ON as carried by the two
        // BtOpenEvents. They are followed by the ConnectTestEvent that the test broadcast caused.
        assertEquals("[bt 10, bt 12, test]", seen.events.toString());
    }

    private void dspFails() {
        dspAnswers(gatt -> post(() -> shadowOf(gatt).getGattCallback()  // the DSP is not there: status 133
                .onConnectionStateChange(gatt, 133, BluetoothProfile.STATE_DISCONNECTED)));
    }

    @Test
    public void failedConnectToTheSavedDspIsRetriedUpToMaxTryCount() {
        dspFails();
        tapFirst(scanWithBle());
        // 5 * 1200 - 100 = 5900 ms ends 100 ms before a sixth connect, given retries 1200 ms
        // apart. By then five GATT objects exist and the level stays at 2 while a retry is
        // pending.
        idle(5 * 1200 - 100);
        assertEquals(5, gattsMade());
        assertEquals(2, level());
        // Once the last retry has failed, no further attempt is made within 5000 ms, and the level
        // falls to 0.
        idle(5000);
        assertEquals(6, gattsMade());                  // the first attempt and five retries
        assertEquals(0, level());
    }

    @Test
    public void disconnectBetweenRetriesEndsTheAttempt() throws InterruptedException {
        dspFails();
        ListView list = scanWithBle();
        tapFirst(list);
        idle(100);                                     // the first attempt failed; a retry is pending
        assertEquals(2, level());
        // Disconnect pressed while a retry is pending cancels it. After 3000 ms only the first
        // GATT object exists, and the main tab reads Disconnected.
        activity.findViewById(R.id.disconnect).performClick();
        idle(3000);
        assertEquals(0, level());
        assertEquals(1, gattsMade());
        activity.findViewById(R.id.tab_main).performClick();
        assertEquals("Disconnected", ((TextView) activity.findViewById(R.id.bt_connect_state)).getText().toString());
        dsp = new DspStandIn("DSP-Car", MAC);          // the DSP is back: a new tap connects
        Thread.sleep(1000);                            // a tap within a second (wall clock) of a disconnect is refused
        tapFirst(list);
        idle(10);
        assertEquals(3, level());
    }
}
