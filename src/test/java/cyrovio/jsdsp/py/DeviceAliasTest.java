/*
 * Tests the rename dialog opened from the action bar's custom view. rename() types an alias,
 * presses OK and checks that the dialog has closed. The alias is stored in the "remark"
 * preferences under addr0 and name0, and the device row shows it as alias[MAC]. An empty alias
 * leaves both keys empty, and the row falls back to the advertised name.
 */
package cyrovio.jsdsp.py;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The modify-name dialog behind the action bar's rename view. */
@RunWith(RobolectricTestRunner.class)
public class DeviceAliasTest extends DeviceListTestBase {

    private void rename(String alias) {
        activity.getSupportActionBar().getCustomView().performClick();
        // dialog() is read straight after the click, so it must be the dialog that click opened;
        // 50 ms of idle after OK lets the list refresh.
        AlertDialog dialog = dialog();
        ((EditText) dialog.findViewById(R.id.rename_text)).setText(alias);
        dialog.findViewById(R.id.rename_ok).performClick();
        assertFalse(dialog.isShowing());
        idle(50);
    }

    @Test
    public void aliasIsStoredShownAndRemoved() {
        // The dialog renames the saved device: scan, then a tap on its row connects and saves it.
        // Its handshake, due 500 ms after the link comes up, cannot build a frame; the test ends before.
        ListView list = scanWithBle();
        tapFirst(list);
        idle(50);
        // Once connected, the manager's device name is the MAC, which is the address the rename is
        // stored against.
        assertEquals(MAC, activity.dspManager.getDeviceName());

        rename("My car");
        SharedPreferences remarks = activity.getSharedPreferences("remark", Context.MODE_PRIVATE);
        assertEquals(MAC, remarks.getString("addr0", null));
        assertEquals("My car", remarks.getString("name0", null));
        assertEquals("My car[" + MAC + "]", rowText(list));

        rename("");
        // An empty alias writes empty strings instead of removing the keys.
        assertEquals("", remarks.getString("addr0", null));
        assertEquals("", remarks.getString("name0", null));
        assertEquals("DSP-Car[" + MAC + "]", rowText(list));
    }
}
