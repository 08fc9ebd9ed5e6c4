/*
 * Opens the two option-menu pages through the activity's shadow. The about test reads the app and
 * DSP versions from the dialog before and after the service hands over a version text. The TEST
 * page test uses the page's buttons to scan, receive, connect and disconnect a simulated DSP. It
 * then checks the device list, the alias stored by the rename dialog, and the channel page at two
 * channels, and finally restores four channels.
 */
package cyrovio.jsdsp.py;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The pages behind the options menu: about (item 1) and the TEST page (item 2). */
@RunWith(RobolectricTestRunner.class)
public class MenuPagesTest extends DeviceListTestBase {

    @Test
    public void aboutShowsTheVersions() {
        shadowOf(activity).clickMenuItem(1);
        idle(50);
        AlertDialog about = dialog();
        assertTrue(about.isShowing());
        TextView dspVersion = about.findViewById(R.id.DSPV);
        assertEquals("1.0", ((TextView) about.findViewById(R.id.AppV)).getText().toString());
        // No DSP version received yet: the placeholder stays.
        assertEquals("-", dspVersion.getText().toString());
        // What DspProtocolHandler hands over once a version reply is parsed.
        service.receiveVersionText("2.3");
        // The label is read only after idling, so any update the service posted to the UI has run.
        idle(50);
        assertEquals("2.3", dspVersion.getText().toString());
    }

    @Test
    public void testPageSimulatesScanReceiveConnectAndDisconnect() {
        shadowOf(activity).clickMenuItem(2);
        idle(50);
        // Slot 6 is the TEST page.
        assertFalse(activity.fragments[6].isHidden());
        activity.findViewById(R.id.simScan_2CH).performClick();
        activity.findViewById(R.id.simRecv_2CH).performClick();
        View connect = activity.findViewById(R.id.simConnected_3CH);
        connect.performClick();
        assertTrue(connect.isSelected());
        assertEquals(3, activity.dspManager.getConnectState());
        assertEquals("F1:AF:6D:65:3B:C3", activity.dspManager.getDeviceName());
        activity.findViewById(R.id.simDisconenct).performClick();
        assertFalse(connect.isSelected());
        assertEquals(0, activity.dspManager.getConnectState());

        activity.selectTab(0);
        idle(50);
        // Back on the device list (tab 0), the first row still shows the device simScan listed.
        assertEquals("ACME[F1:AF:6D:65:3B:C2]", rowText(activity.findViewById(R.id.devicelist)));
        // A new scan lists only the stand-in; renaming the last device, now missing, still stores the alias.
        activity.findViewById(R.id.scan).performClick();
        idle(100);
        assertEquals(1, ((ListView) activity.findViewById(R.id.devicelist)).getCount());
        // A click on the action bar's custom view opens the rename dialog.
        activity.getSupportActionBar().getCustomView().performClick();
        ((EditText) dialog().findViewById(R.id.rename_text)).setText("Test DSP");
        dialog().findViewById(R.id.rename_ok).performClick();
        // The alias lands in the remark preferences under name0, even though the device is missing
        // from the new scan.
        assertEquals("Test DSP", activity.getSharedPreferences("remark", 0).getString("name0", null));
        // The channel page is fragment slot 2; simRecv_2CH left the manager at two channels.
        tab(R.id.tab_ch);
        assertEquals(2, activity.dspManager.getChannelCount());
        assertEquals(5, activity.dspManager.getChannel(1).getRow(1).getSize()); // presets keep their bands
        assertTrue(view(2, R.id.channel_id_select_1).isShown());
        assertFalse(view(2, R.id.channel_id_select_3).isShown());
        activity.findViewById(R.id.simRecv_4CH).performClick(); // back to the four channels other tests start with
        assertTrue(view(2, R.id.channel_id_select_3).isShown());
    }
}
