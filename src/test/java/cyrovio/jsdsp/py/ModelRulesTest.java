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
import cyrovio.jsdsp.py.view.ArcView;

/** The EqDataSet rules jobs 6-12 rest on: volume clamps, flags stored apart, link pairs. */
@RunWith(RobolectricTestRunner.class)
public class ModelRulesTest extends JobsBase {

    @Test
    public void volumeClampsFollowTheDevicesMaximum() {
        EqDataSet m = activity.dspManager;
        service.setBypass((byte) 12); // the maximum a device reports (MVOL)
        idle(10);
        hold(view(1, R.id.vol_add), 4000);
        assertEquals(12, m.getOutputLevel());
        assertEquals(100, ((ArcView) view(1, R.id.easymode_volSeekbar)).getProgress());
        activity.dspService.decreaseVolume(50);
        assertEquals(0, m.getOutputLevel());
    }

    @Test
    public void channelMuteAndBassBoostStayApart() {
        EqDataSet m = activity.dspManager;
        tab(R.id.tab_ch);
        View mute = view(2, R.id.channel_mute);
        View boost = view(2, R.id.channel_BassBoost);
        mute.performClick(); // channels 1/2 muted
        view(2, R.id.channel_id_select_3).performClick();
        assertEquals(R.drawable.mute_n, shadowOf(mute.getBackground()).getCreatedFromResId());
        boost.performClick(); // channels 3/4 boosted
        view(2, R.id.channel_id_select_1).performClick();
        assertEquals(R.drawable.mute_s, shadowOf(mute.getBackground()).getCreatedFromResId());
        assertFalse(boost.isSelected());
        for (int ch = 0; ch < 4; ch++) {
            assertEquals(ch < 2, m.isBandEnabled(ch));
            assertEquals(ch >= 2, m.isBandEnabledSaved(ch));
        }
    }

    @Test
    public void masterMuteAndUseBleStayApart() {
        EqDataSet m = activity.dspManager;
        assertTrue(m.isUseBle() && !m.isEqDirty());
        view(1, R.id.total_mute).performClick();
        assertTrue(m.isUseBle() && m.isEqDirty());
        view(1, R.id.bt_tab).performClick();
        view(0, R.id.bleChecked).performClick();
        tab(R.id.tab_main);
        assertTrue(!m.isUseBle() && m.isEqDirty());
        assertEquals(R.drawable.mute_s, shadowOf(view(1, R.id.total_mute).getBackground()).getCreatedFromResId());
    }

    @Test
    public void connectionStateAndRgbBlinkStayApart() {
        EqDataSet m = activity.dspManager;
        assertEquals(0, m.getProfileLevel());
        assertEquals(1, m.getLinkMode());
        tab(R.id.tab_rgb);
        view(5, R.id.rgb_btn_blink).performClick();
        idle(300);
        assertEquals(0, m.getLinkMode());
        assertEquals(0, m.getProfileLevel());
        service.broadcastConnectState((byte) 2, dsp.device.getAddress()); // connecting, as BLE reports it
        assertEquals(2, m.getProfileLevel());
        assertEquals(0, m.getLinkMode());
        tab(R.id.tab_main);
        view(1, R.id.vol_add).performClick(); // still the local path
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
        assertEquals(2, m.getBandByIndex(2).eqLinkState);
        assertEquals(2, m.getBandByIndex(3).eqLinkState);
        assertEquals(3, m.getBandByIndex(2).mode);
        assertEquals(2, m.getBandByIndex(3).mode);
        assertTrue(link.isSelected() && !view(3, R.id.channel_link_1).isSelected());
        assertFalse(view(3, R.id.channel_link_3).isShown()); // no CH5/CH6 at 4 channels
    }
}
