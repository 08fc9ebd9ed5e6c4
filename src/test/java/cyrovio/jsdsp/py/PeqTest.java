/*
 * Edits the PEQ page (fragment slot 3) with no device connected and reads EqBand back through the
 * selected channel of activity.dspManager. band(n) and model(n) both count bands from 1: the view
 * comes from five fixed ids and the model from index n−1. Gain changes through the +/− areas or by
 * dragging the vertical seek bar to an end; frequency changes through a dialog whose +, slider and
 * OK the helpers drive. The tests cover the ±9 dB limits, a band's frequency span, the reset
 * defaults, the chart's sampled response and the default band's curve.
 */
package cyrovio.jsdsp.py;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.HandlerThread;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cyrovio.dsp.EqBand;
import cyrovio.jsdsp.util.IVerticalSeekBar;

/**
 * The PEQ page on the offline path. EqBand's getFrequency() is the centre in Hz,
 * getGain() the gain in dB, getQ() the Q, getMaxGain()/getMinGain() the +9/-9 dB limits.
 */
@RunWith(RobolectricTestRunner.class)
public class PeqTest extends ScreenTestBase {

    private void openEqTab() {
        activity.findViewById(R.id.tab_eq).performClick();
        idle(100);
    }

    private View band(int n) {
        int[] ids = {R.id.freqbandset_1, R.id.freqbandset_2, R.id.freqbandset_3, R.id.freqbandset_4, R.id.freqbandset_5};
        // An n outside 1..5 throws ArrayIndexOutOfBoundsException.
        return activity.findViewById(ids[n - 1]);
    }

    private EqBand model(int n) {
        return activity.dspManager.getSelectedBand().getBand(n - 1);
    }

    /**
     * Drags from the middle of the bar to its top (up) or its bottom; the tests expect this to
     * give the +9 or −9 dB limit.
     */
    private static void dragGain(View band, boolean up) {
        View seek = band.findViewById(R.id.seekbar);
        float x = seek.getWidth() / 2f;
        drag(seek, x, seek.getHeight() / 2f, x, up ? 0 : seek.getHeight());
    }

    /** The frequency dialog: its slider dragged to one end, then OK. */
    private void dragFrequency(View band, boolean up) {
        band.findViewById(R.id.freqband_freq).performClick();
        idle(50);
        AlertDialog dialog = dialog();
        View slider = dialog.findViewById(R.id.dlgset_seekbar);
        float y = slider.getHeight() / 2f;
        // The slider is horizontal: its right end for up, its left end for down, at mid height.
        drag(slider, slider.getWidth() / 2f, y, up ? slider.getWidth() : 0, y);
        dialog.findViewById(R.id.dlgset_confirm).performClick();
        idle(50);
    }

    private static String text(View band, int id) {
        return ((TextView) band.findViewById(id)).getText().toString();
    }

    @Test
    public void bandEditChangesTheBandAndTheChart() throws InterruptedException {
        openEqTab();
        View band = band(3);
        EqBand model = model(3);
        assertEquals(1000, model.getFrequency(), 0);
        band.findViewById(R.id.eq_add_area).performClick();
        // Outside the custom preset an edit only selects that preset and is dropped.
        assertEquals(6, activity.dspManager.getEqMode());
        assertEquals(0, model.getGain(), 0);

        // The custom preset is chosen now, so this drag is kept.
        dragGain(band, true);
        assertEquals(9, model.getGain(), 0);
        assertEquals("9", text(band, R.id.freqband_Gain));
        band.findViewById(R.id.eq_dec_area).performClick();
        band.findViewById(R.id.eq_dec_area).performClick();
        band.findViewById(R.id.eq_add_area).performClick();
        // From 9, two − steps and one + step give 8, so each step is 1 dB.
        assertEquals(8, model.getGain(), 0);
        assertEquals("8", text(band, R.id.freqband_Gain));
        IVerticalSeekBar bar = band.findViewById(R.id.seekbar);
        // progressToValue maps the bar's progress back to a gain, which must match the model's 8.
        assertEquals(8, bar.progressToValue(bar.getProgress(), 1), 0);

        // The frequency dialog: + steps the centre by 1 Hz; OK keeps the band's gain.
        band.findViewById(R.id.freqband_freq).performClick();
        AlertDialog dialog = dialog();
        dialog.findViewById(R.id.dlgset_add).performClick();
        assertEquals("1001", ((TextView) dialog.findViewById(R.id.dlgset_v)).getText().toString());
        dialog.findViewById(R.id.dlgset_confirm).performClick();
        assertEquals(1001, model.getFrequency(), 0);
        assertEquals("1001", text(band, R.id.freqband_freq));
        assertEquals(8, model.getGain(), 0);

        // The Q dialog: QDialogOkListener keeps the new Q in the view only; no command exists for Q.
        band.findViewById(R.id.freqband_QValue).performClick();
        AlertDialog qDialog = dialog();
        qDialog.findViewById(R.id.dlgset_add).performClick();
        qDialog.findViewById(R.id.dlgset_confirm).performClick();
        assertFalse(qDialog.isShowing());

        // ChartView samples the channel's response on its worker thread, then redraws.
        View chart = activity.findViewById(R.id.ChartView);
        // The chart samples on its own HandlerThread, so that looper is idled first; the main
        // looper is idled after it for the redraw.
        shadowOf(((HandlerThread) field(chart, "thread")).getLooper()).idle();
        idle(10);
        Object axis = field(chart, "axis");
        double[] freqs = (double[]) field(axis, "sampleFreqs");
        double[] gains = (double[]) field(axis, "sampleGains");
        double peak = -99;
        for (int i = 0; i < gains.length; i++) {
            // Each sample must equal the model's total response at its frequency to within 1e-6.
            assertEquals(activity.dspManager.getSelectedBand().computeTotalGain(freqs[i]), gains[i], 1e-6);
            peak = Math.max(peak, gains[i]);
        }
        // Band 3 at +8 dB must lift the curve's peak above 7.
        assertTrue(peak > 7);
        // The sampling thread ends with the chart.
        HandlerThread worker = (HandlerThread) field(chart, "thread");
        ((ViewGroup) chart.getParent()).removeView(chart);
        // Removing the chart from its parent detaches it, and its thread must then end within a
        // second.
        worker.join(1000);
        assertFalse(worker.isAlive());
    }

    @Test
    public void resetReturnsTheBandsToTheirDefaults() {
        openEqTab();
        // Reset also selects the custom preset, mode 6, so the edits that follow are kept.
        activity.findViewById(R.id.btnResetPeq).performClick();
        assertEquals(6, activity.dspManager.getEqMode());
        dragGain(band(1), true);
        dragFrequency(band(5), false);
        assertEquals("9", text(band(1), R.id.freqband_Gain));
        // Dragging band 5's slider to the left end stops at the low end of its span, 10000 Hz.
        assertEquals(10000, model(5).getFrequency(), 0);

        // Offline, save has nothing to send: the edits stay.
        activity.findViewById(R.id.channel_Save).performClick();
        assertEquals(9, model(1).getGain(), 0);

        activity.findViewById(R.id.btnResetPeq).performClick();
        idle(50);
        // The default centres in Hz of bands 1 to 5.
        int[] centres = {63, 240, 1000, 6500, 12000};
        for (int n = 1; n <= 5; n++) {
            assertEquals(centres[n - 1], model(n).getFrequency(), 0);
            assertEquals(0, model(n).getGain(), 0);
        }
        assertEquals(6, activity.dspManager.getEqMode());
        assertEquals("0", text(band(1), R.id.freqband_Gain));
    }

    @Test
    public void bandGainAndFrequencyStayInTheirRanges() {
        openEqTab();
        View band = band(1);
        // This first + only selects the custom preset.
        band.findViewById(R.id.eq_add_area).performClick();
        dragGain(band, true);
        // A + at +9 dB leaves the gain at 9.
        band.findViewById(R.id.eq_add_area).performClick();
        assertEquals(9, model(1).getGain(), 0);
        dragGain(band, false);
        // A − at −9 dB leaves the gain at −9.
        band.findViewById(R.id.eq_dec_area).performClick();
        assertEquals(-9, model(1).getGain(), 0);
        // Band 1 spans 20..100 Hz: a held + in its frequency dialog stops at 100.
        band.findViewById(R.id.freqband_freq).performClick();
        idle(50);
        AlertDialog dialog = dialog();
        // 4 s of repeated + steps is enough to walk from band 1's default 63 Hz up to the limit.
        hold(dialog.findViewById(R.id.dlgset_add), 4000);
        assertEquals("100", ((TextView) dialog.findViewById(R.id.dlgset_v)).getText().toString());
        dialog.findViewById(R.id.dlgset_confirm).performClick();
        assertEquals(100, model(1).getFrequency(), 0);
        dragFrequency(band, false);
        // The slider's left end gives the low end of the span, 20 Hz.
        assertEquals(20, model(1).getFrequency(), 0);
    }

    @Test
    public void defaultBandPeaksAtItsCentreAt48kHz() {
        // EqDataSet's default band 3 keeps its centre in the Hz slot and peaks there at 48 kHz.
        EqBand band = model(3);
        assertEquals(1000, band.getFrequency(), 0);
        assertEquals(0.56, band.getQ(), 0);
        // At 0 dB of gain the filter is flat, even at its centre.
        assertEquals(0, band.getResponse(1000), 1e-6);
        band.setGain(6);
        // With +6 dB the centre reads 6 dB, and one octave below and one above each read about 3.5
        // dB, within 0.1.
        assertEquals(6, band.getResponse(1000), 0.01);
        assertEquals(3.5, band.getResponse(500), 0.1);
        assertEquals(3.5, band.getResponse(2000), 0.1);
    }
}
