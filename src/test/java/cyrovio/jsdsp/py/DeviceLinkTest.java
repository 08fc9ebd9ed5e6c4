package cyrovio.jsdsp.py;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import cyrovio.event.ModeEvent;

/** Screens, scan, connect and disconnect, and the connection dialogs. */
@RunWith(RobolectricTestRunner.class)
public class DeviceLinkTest extends DeviceListTestBase {

    @Test
    public void tabsShowTheirScreenAndHideTheOthers() {
        // Parallel arrays: tab ids[t] must leave only fragment slots[t] visible, and bt_tab maps
        // to slot 0.
        int[] ids = {R.id.tab_ch, R.id.tab_eq, R.id.tab_rgb, R.id.tab_main, R.id.bt_tab};
        int[] slots = {2, 3, 5, 1, 0};
        for (int t = 0; t < ids.length; t++) {
            activity.findViewById(ids[t]).performClick();
            idle(10);
            for (int s = 0; s < activity.fragments.length; s++) {
                assertTrue(activity.fragments[s].isAdded());
                assertEquals("tab " + t + " slot " + s, s == slots[t] ? View.VISIBLE : View.GONE,
                        activity.fragments[s].getView().getVisibility());
            }
            // Slot 0's tab is exempt from the selected-state check.
            assertTrue(slots[t] == 0 || activity.findViewById(ids[t]).isSelected());
        }
    }

    @Test
    public void scanListsTheDspWithItsAliasAndTheBleBoxReinitialises() {
        ListView list = scanWithBle();
        View scan = activity.findViewById(R.id.scan);
        assertEquals("DSP-Car[" + MAC + "]", rowText(list));
        assertFalse(scan.isEnabled());
        // At 14.8 s the scan is still running, so the scan button stays disabled.
        idle(14800);
        assertFalse(scan.isEnabled());
        idle(300);                                     // the 15 s scan timeout stops the scan
        assertTrue(scan.isEnabled());
        // commit() writes synchronously, so loadPreference reads the alias at once.
        activity.getSharedPreferences("remark", 0).edit().putString("addr0", MAC).putString("name0", "Car amp").commit();
        activity.dspManager.loadPreference(activity);  // saved aliases, loaded as DspApplication does
        View box = activity.findViewById(R.id.bleChecked);
        box.performClick();                            // off: the driver goes after 500 ms, no new one after 3 s
        idle(4000);
        box.performClick();                            // on again: a new driver
        scan.performClick();
        idle(100);
        // The scan after the driver is replaced lists the DSP exactly once, now under its saved
        // alias.
        assertEquals(1, list.getCount());
        assertEquals("Car amp[" + MAC + "]", rowText(list));
    }

    @Test
    public void tapConnectsAndDisconnectEndsTheLink() {
        ListView list = scanWithBle();
        tapFirst(list);
        // Right after the tap the level is 2, and the row's connect-state indicator is visible.
        assertEquals(2, level());
        assertEquals(View.VISIBLE, row(list).findViewById(R.id.connectstate).getVisibility());
        idle(10);                                      // the DSP takes the link; services and notification set
        assertEquals(3, level());
        assertEquals(Arrays.asList(1, 2, 3), gattStates());
        assertNotNull(row(list).getBackground());
        activity.findViewById(R.id.tab_main).performClick();
        TextView state = activity.findViewById(R.id.bt_connect_state);
        assertEquals("Connected", state.getText().toString());
        activity.findViewById(R.id.bt_tab).performClick();
        activity.findViewById(R.id.disconnect).performClick();
        idle(1000);                                    // before the handshake (500 ms after the link came up)
        assertEquals(0, level());
        assertFalse(shadowOf(dsp.gatt).isConnected());
        // Disconnect clears the row background that was set while connected.
        assertNull(row(list).getBackground());
        activity.findViewById(R.id.tab_main).performClick();
        assertEquals("Disconnected", state.getText().toString());
    }

    @Test
    public void connectionDialogsShowOnTheirEventsAndCancel() {
        activity.findViewById(R.id.bt_tab).performClick();
        View scan = activity.findViewById(R.id.scan);
        ListView list = scanWithBle();
        AlertDialog search = activity.searchDialog;
        assertTrue(search.isShowing());
        search.cancel();                               // stops the scan
        idle(10);
        // The activity drops its reference to each dialog once the dialog is gone.
        assertNull(activity.searchDialog);
        assertTrue(scan.isEnabled());

        dspAnswers(gatt -> { });                       // the DSP does not answer
        tapFirst(list);
        AlertDialog connect = activity.connectDialog;
        assertTrue(connect.isShowing());
        connect.cancel();                              // gives the attempt up
        idle(1000);
        assertFalse(connect.isShowing());
        assertNull(activity.connectDialog);
        assertEquals(0, level());
        // The last recorded GATT state after the cancel is 0.
        assertEquals(0, (int) gattStates().get(gattStates().size() - 1));

        // A ModeEvent with active set shows the sync dialog; one with enabled set ends the sync.
        ModeEvent syncing = new ModeEvent();
        syncing.setActive(true);
        EventBus.getDefault().post(syncing);
        AlertDialog sync = activity.syncDialog;
        assertTrue(sync.isShowing());
        ModeEvent done = new ModeEvent();
        done.setEnabled(true);
        EventBus.getDefault().post(done);              // would go back to the main page after 500 ms
        sync.cancel();
        idle(1000);
        assertNull(activity.syncDialog);
        // Cancelling the sync dialog stops the return: after 1000 ms the main page, slot 1, is
        // still hidden.
        assertTrue(activity.fragments[1].isHidden());

        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        // With the adapter disabled, a scan tap shows the offline dialog instead of scanning.
        scan.performClick();                           // Bluetooth off: offline
        AlertDialog offline = activity.offlineDialog;
        assertTrue(offline.isShowing());
        offline.cancel();
        idle(10);
        assertNull(activity.offlineDialog);
    }
}
