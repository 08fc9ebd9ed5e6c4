/*
 * Checks that values kept side by side in EqDataSet do not change each other when one of them is
 * set from its own page. The pairs are master mute and the use-BLE switch, and the connect state
 * and the RGB blink mode. It also checks that the EQ page's link button joins only its own pair of
 * bands, each band pointing at the other.
 */
package cyrovio.jsdsp.py;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cyrovio.dsp.EqDataSet;

/** The EqDataSet rules the main-page and channel tests rest on: flags stored apart, link pairs. */
@RunWith(RobolectricTestRunner.class)
public class ModelRulesTest extends ScreenTestBase {

    @Test
    public void masterMuteAndUseBleStayApart() {
        EqDataSet m = activity.dspManager;
        assertTrue(m.isUseBle() && !m.isMasterMute());
        view(1, R.id.total_mute).performClick();
        assertTrue(m.isUseBle() && m.isMasterMute());
        view(1, R.id.bt_tab).performClick();
        // The main page's Bluetooth tab button shows the device list (slot 0), where bleChecked
        // switches BLE off while mute stays on.
        view(0, R.id.bleChecked).performClick();
        tab(R.id.tab_main);
        assertTrue(!m.isUseBle() && m.isMasterMute());
        assertEquals(R.drawable.mute_s, shadowOf(view(1, R.id.total_mute).getBackground()).getCreatedFromResId());
    }

    @Test
    public void connectionStateAndRgbBlinkStayApart() {
        EqDataSet m = activity.dspManager;
        assertEquals(0, m.getConnectState());
        assertEquals(1, m.getBlinkMode());
        tab(R.id.tab_rgb);
        view(5, R.id.rgb_btn_blink).performClick();
        // 300 ms is past the 200 ms after which the RGB page applies a staged change, so the blink
        // mode has been written.
        idle(300);
        assertEquals(0, m.getBlinkMode());
        assertEquals(0, m.getConnectState());
        service.broadcastConnectState((byte) 2, dsp.device.getAddress()); // connecting, as BLE reports it
        assertEquals(2, m.getConnectState());
        assertEquals(0, m.getBlinkMode());
        tab(R.id.tab_main);
        view(1, R.id.vol_add).performClick(); // still the local path
        // The level goes from 0 to 1, so + still changes the model directly while the connect
        // state is 2.
        assertEquals(1, m.getOutputLevel());
    }

    @Test
    public void linkButtonLinksItsOwnPairBothWays() {
        EqDataSet m = activity.dspManager;
        tab(R.id.tab_eq);
        View link = view(3, R.id.channel_link_2);
        link.performClick(); // switches to the custom preset first
        link.performClick();
        assertEquals(0, m.getSelectedScene());
        assertEquals(0, m.getBandByIndex(0).eqLinkState + m.getBandByIndex(1).eqLinkState);
        // channel_link_2 gives link state 2 to bands 2 and 3 (counted from 0), and linkedPeer
        // points each band at the other.
        assertEquals(2, m.getBandByIndex(2).eqLinkState);
        assertEquals(2, m.getBandByIndex(3).eqLinkState);
        assertEquals(3, m.getBandByIndex(2).linkedPeer);
        assertEquals(2, m.getBandByIndex(3).linkedPeer);
        assertTrue(link.isSelected() && !view(3, R.id.channel_link_1).isSelected());
        assertFalse(view(3, R.id.channel_link_3).isShown()); // no CH5/CH6 at 4 channels
    }
}
