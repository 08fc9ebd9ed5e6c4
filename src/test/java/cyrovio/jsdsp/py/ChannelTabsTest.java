/*
 * Drives the CH and EQ tab screens while no DSP is connected. It checks that taps, drags and typed
 * values reach the activity's EqDataSet and the views that show it. Slot 2 is the screen tab_ch
 * shows and slot 3 the one tab_eq shows. assertLabelSelected, assertGain and assertCutoff each
 * compare the model and its views together. type() enters a cutoff through the editor's Done
 * action, and the last test reads the log to confirm the offline branch was taken.
 */
package cyrovio.jsdsp.py;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import cyrovio.dsp.ChannelState;
import cyrovio.dsp.EqDataSet;
import cyrovio.jsdsp.util.IHorizontalSeekBar;

/** The CH and EQ tabs, on the offline path (no device connected). */
@RunWith(RobolectricTestRunner.class)
public class ChannelTabsTest extends ScreenTestBase {

    @Test
    public void selectedChannelFollowsOnBothTabsAndPairLinks() {
        EqDataSet m = activity.dspManager;
        tab(R.id.tab_ch);
        view(2, R.id.channel_id_select_3).performClick();
        // Label ids count from 1 and scene indices from 0, so _3 selects scene 2 and _1 selects
        // scene 0.
        assertEquals(2, m.getSelectedScene());
        assertLabelSelected(2, R.id.channel_id_select_3, R.id.channel_id_select_1);
        tab(R.id.tab_eq);
        // The selection made on the CH tab is already shown on the EQ tab, with no extra step.
        assertLabelSelected(3, R.id.channel_id_select_3, R.id.channel_id_select_1);
        view(3, R.id.channel_id_select_1).performClick();
        assertEquals(0, m.getSelectedScene());
        assertLabelSelected(3, R.id.channel_id_select_1, R.id.channel_id_select_3);
        View link = view(3, R.id.channel_link_1);
        link.performClick(); // outside the custom preset the first edit only switches to it
        // The first tap only changed the mode to 6; band 0's link state is still 0.
        assertEquals(6, m.getEqMode());
        assertEquals(0, m.getBandByIndex(0).eqLinkState);
        // Each later tap toggles both bands of the selected pair (0 and 1) between link states 0
        // and 2, and the button's selected flag follows.
        link.performClick();
        assertEquals(2, m.getBandByIndex(0).eqLinkState);
        assertEquals(2, m.getBandByIndex(1).eqLinkState);
        assertTrue(link.isSelected());
        link.performClick();
        assertEquals(0, m.getBandByIndex(0).eqLinkState);
        assertEquals(0, m.getBandByIndex(1).eqLinkState);
        assertFalse(link.isSelected());
        tab(R.id.tab_ch);
        // Back on CH, the scene 0 selection made on EQ is shown.
        assertLabelSelected(2, R.id.channel_id_select_1, R.id.channel_id_select_3);
        // The CH tab's link button, tapped, links the pair's channel settings and shows it.
        View chLink = view(2, R.id.channel_link_1);
        // Tapped through a touch at its centre rather than performClick; idle(10) lets the posted
        // update set linkState 2 on band 1.
        tap(chLink, chLink.getWidth() / 2f, chLink.getHeight() / 2f);
        idle(10);
        assertEquals(2, m.getBandByIndex(1).linkState);
        assertTrue(chLink.isSelected());
    }

    @Test
    public void channelOutputStaysInLimitsAndFlagsChangeForPair() {
        EqDataSet m = activity.dspManager;
        tab(R.id.tab_ch);
        view(2, R.id.ch_output_dec).performClick();
        // A single step down from the starting gain already reaches getMinGain().
        assertGain(m.getMinGain());
        // getMaxGain() + 1 taps upward; assertGain then shows the gain ends at the maximum on both
        // bands, in the text and on the bar.
        for (int i = 0; i <= m.getMaxGain(); i++) {
            view(2, R.id.ch_output_add).performClick();
        }
        assertGain(m.getMaxGain());
        dragToMiddle(view(2, R.id.channel_output_seekbar));
        assertGain(5);
        View mute = view(2, R.id.channel_mute);
        View boost = view(2, R.id.channel_BassBoost);
        // On pair 0, mute clears isBandEnabledSaved on bands 0 and 1, leaves isBandEnabled set,
        // and swaps the icon to mute_s.
        mute.performClick();
        assertTrue(m.isBandEnabled(0) && m.isBandEnabled(1));
        assertFalse(m.isBandEnabledSaved(0) || m.isBandEnabledSaved(1));
        assertEquals(R.drawable.mute_s, shadowOf(mute.getBackground()).getCreatedFromResId());
        boost.performClick();
        assertTrue(m.isBandEnabledSaved(0) && m.isBandEnabledSaved(1) && boost.isSelected());
        view(2, R.id.channel_id_select_3).performClick(); // the other pair keeps its own flags
        assertEquals(R.drawable.mute_n, shadowOf(mute.getBackground()).getCreatedFromResId());
        assertFalse(boost.isSelected() || m.isBandEnabled(2) || m.isBandEnabledSaved(2));
        view(2, R.id.channel_id_select_1).performClick();
        // After switching back to pair 0, a second mute clears isBandEnabled on both bands. It
        // leaves the saved flags and the boost selection as they were and restores the mute_n
        // icon.
        mute.performClick();
        assertFalse(m.isBandEnabled(0) || m.isBandEnabled(1));
        assertTrue(m.isBandEnabledSaved(0) && boost.isSelected());
        assertEquals(R.drawable.mute_n, shadowOf(mute.getBackground()).getCreatedFromResId());
    }

    @Test
    public void crossoverTypeSlopeAndCutoffChange() {
        tab(R.id.tab_ch);
        // Both section objects are read once; the clicks below change these same objects, so their
        // fields can be checked directly.
        ChannelState lp = activity.dspManager.getSelectedBand().getEqSettings();
        ChannelState hp = activity.dspManager.getSelectedBand().getSettings();
        assertTrue(view(2, R.id.FULL).isSelected());
        view(2, R.id.LPF).performClick();
        assertTrue(lp.enabled && !hp.enabled && view(2, R.id.LPF).isSelected() && !view(2, R.id.FULL).isSelected());
        // filter_gain opens a popup of slopes; picking row 2 stores 18 in the low-pass section's
        // chainType.
        view(2, R.id.filter_gain).performClick();
        ListView slopes = shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.slop_lv_popup_list);
        slopes.performItemClick(null, 2, slopes.getAdapter().getItemId(2));
        assertEquals(18, lp.chainType);
        dragToMiddle(view(2, R.id.cutoff_freqSeekbar));
        // type() below shows the low-pass range is 20 to 500 Hz, so the bar's middle gives 20 +
        // (500 - 20) / 2 = 260.
        assertCutoff(lp, 260);
        view(2, R.id.freq_add).performClick();
        assertCutoff(lp, 261);
        view(2, R.id.freq_dec).performClick();
        assertCutoff(lp, 260);
        hold(view(2, R.id.freq_add), 2000); // held steps move the slider, the release sends once
        // After a 2000 ms hold the cutoff has moved more than five steps past 260, and the text
        // and slider agree with the stored count.
        assertTrue(lp.count > 265);
        assertCutoff(lp, lp.count);
        type("900");
        // Typed 900 is above the range and is stored as 500; "5Hz" ends at the lower limit of 20.
        assertCutoff(lp, 500);
        type("5Hz");
        assertCutoff(lp, 20);
        view(2, R.id.HPF).performClick();
        // HPF disables the low-pass section and enables the high-pass one, so the next typed
        // cutoff goes to hp.
        assertTrue(!lp.enabled && hp.enabled && view(2, R.id.HPF).isSelected() && !view(2, R.id.LPF).isSelected());
        type("150");
        assertCutoff(hp, 150);
        view(2, R.id.FULL).performClick();
        assertTrue(!lp.enabled && !hp.enabled && view(2, R.id.FULL).isSelected());
    }

    @Test
    public void resetAndSaveChangeNothingOffline() {
        EqDataSet m = activity.dspManager;
        tab(R.id.tab_ch);
        view(2, R.id.HPF).performClick();
        view(2, R.id.btnResetCh).performClick();
        view(2, R.id.channel_Save).performClick();
        // The offline branch logs "disconnected,return" under ViewCmdExecutor. The asserts below
        // show that reset and save left the model as the HPF click set it.
        assertTrue(ShadowLog.getLogsForTag("ViewCmdExecutor").stream().anyMatch(l -> l.msg.equals("disconnected,return")));
        assertTrue(m.getSelectedBand().getSettings().enabled);
        assertEquals(200, m.getSelectedBand().getSettings().count);
        assertEquals(0, m.getEqMode());
    }

    private void assertLabelSelected(int slot, int selected, int other) {
        // Compares text colours in the given slot: the selected label must use selected_text_color
        // and the other unselected_text_color_1.
        assertEquals(activity.getColor(R.color.selected_text_color), ((TextView) view(slot, selected)).getCurrentTextColor());
        assertEquals(activity.getColor(R.color.unselected_text_color_1), ((TextView) view(slot, other)).getCurrentTextColor());
    }

    private void assertGain(int gain) {
        EqDataSet m = activity.dspManager;
        IHorizontalSeekBar bar = view(2, R.id.channel_output_seekbar);
        assertEquals(gain, m.getGain(0));
        assertEquals(gain, m.getGain(1));
        assertEquals("" + gain, ((TextView) view(2, R.id.channel_gain)).getText().toString());
        // The bar's progress must be the integer linear map of gain from min..max onto
        // 0..getMax(). For example, gain equal to the minimum gives 0, and gain equal to the
        // maximum gives getMax().
        assertEquals(bar.getMax() * (gain - m.getMinGain()) / (m.getMaxGain() - m.getMinGain()), bar.getProgress());
    }

    private void assertCutoff(ChannelState section, int hz) {
        IHorizontalSeekBar bar = view(2, R.id.cutoff_freqSeekbar);
        assertEquals(hz, section.count);
        assertEquals(hz + "Hz", ((TextView) view(2, R.id.cutoff_freq)).getText().toString());
        // The bar's progress, mapped back through progressToValue and rounded, must give the same
        // hz as the model and the text.
        assertEquals(hz, Math.round(bar.progressToValue(bar.getProgress(), 0)));
    }

    private void type(String text) {
        EditText edit = view(2, R.id.cutoff_freq);
        edit.performClick();
        edit.setText(text);
        // Fires IME_ACTION_DONE, the path a keyboard's Done key takes. The 300 ms idle lets the
        // posted handling store the value.
        edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
        idle(300);
    }

    /** Drags the bar's thumb from its left end to its middle. */
    private static void dragToMiddle(View bar) {
        drag(bar, 0, bar.getHeight() / 2f, bar.getWidth() / 2f, bar.getHeight() / 2f);
    }
}
