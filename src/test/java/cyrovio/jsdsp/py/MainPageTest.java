/*
 * Exercises the main page (fragment slot 1) with no device connected and checks each control
 * against EqDataSet through activity.dspManager. The volume test drives the +, − and arc controls,
 * and assertVolume checks the model level, the number label and the arc percentage together. The
 * mute test follows the button's drawable. The preset test seeds a band gain in a stored preset,
 * chooses presets by tap and by long press, then checks the selection, the text colour, the model
 * band and the EQ page's band label.
 */
package cyrovio.jsdsp.py;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cyrovio.dsp.EqDataSet;
import cyrovio.jsdsp.py.view.ArcView;

/** The main page, on the offline path (no device connected). */
@RunWith(RobolectricTestRunner.class)
public class MainPageTest extends ScreenTestBase {

    @Test
    public void masterVolumeStaysInRangeAndViewsFollow() {
        ArcView arc = view(1, R.id.easymode_volSeekbar);
        View add = view(1, R.id.vol_add);
        View sub = view(1, R.id.vol_subtract);
        // After the maximum is set, 10 ms of looper time lets the page take it up before any
        // button is pressed.
        service.setMaxVolume((byte) 12); // the maximum a device reports (MVOL)
        idle(10);
        // A − press gives level 0, so the level does not go below 0.
        sub.performClick();
        assertVolume(0);
        add.performClick();
        assertVolume(1);
        // Holding for 6 s lets the repeated steps run until the level stops at the maximum;
        // holding − then stops at the minimum.
        hold(add, 6000);
        assertVolume(activity.dspManager.getOutputLevelMax());
        hold(sub, 6000);
        assertVolume(activity.dspManager.getOutputLevelMin());
        // drag the thumb from the low end (127 degrees) clockwise to the top (270 degrees): half way
        float[] p = arcPoint(arc, 127);
        touch(arc, MotionEvent.ACTION_DOWN, p[0], p[1]);
        // Moves in 30-degree steps (150, 180, 210, 240, 270) so the thumb follows the arc instead
        // of jumping to the end.
        for (int deg = 150; deg <= 270; deg += 30) {
            p = arcPoint(arc, deg);
            touch(arc, MotionEvent.ACTION_MOVE, p[0], p[1]);
        }
        touch(arc, MotionEvent.ACTION_UP, p[0], p[1]);
        // Half way along a range of 0 to 12 is 6.
        assertVolume(6);
    }

    @Test
    public void masterMuteTogglesAndIconFollows() {
        View mute = view(1, R.id.total_mute);
        mute.performClick();
        assertTrue(activity.dspManager.isMasterMute());
        assertEquals(R.drawable.mute_s, shadowOf(mute.getBackground()).getCreatedFromResId());
        mute.performClick();
        assertFalse(activity.dspManager.isMasterMute());
        assertEquals(R.drawable.mute_n, shadowOf(mute.getBackground()).getCreatedFromResId());
    }

    @Test
    public void chosenPresetBecomesEqModeAndBandsFollow() {
        EqDataSet m = activity.dspManager;
        TextView village = view(1, R.id.mode5);
        assertEquals(getString(R.string.Village), village.getText().toString());
        // The preset's mode number is kept in the view's tag as a Byte.
        byte mode = (Byte) village.getTag();
        m.getChannel(mode).getRow(0).getCell(2).setTag(5); // the preset as a device stores it: band 3 at +5 dB
        TextView pop = view(1, R.id.mode2);
        pop.performClick(); // a tap chooses a preset, and so does a long press
        assertEquals((byte) (Byte) pop.getTag(), m.getEqMode());
        hold(village, 1000);
        assertEquals(mode, m.getEqMode());
        for (int id : new int[]{R.id.mode1, R.id.mode2, R.id.mode3, R.id.mode4, R.id.mode6}) {
            assertFalse(view(1, id).isSelected());
        }
        assertTrue(village.isSelected());
        assertEquals(activity.getColor(R.color.selected_text_color), village.getCurrentTextColor());
        // getBand(2) is band 3 counted from 0, so the +5 stored in the preset shows as a gain of 5
        // once the preset is chosen.
        assertEquals(5.0, m.getSelectedBand().getBand(2).getGain(), 0);
        tab(R.id.tab_eq);
        // The EQ page is fragment slot 3; its third band shows the gain as text.
        View band3 = view(3, R.id.freqbandset_3);
        assertEquals("5", ((TextView) band3.findViewById(R.id.freqband_Gain)).getText().toString());
    }

    private String getString(int id) {
        return activity.getString(id);
    }

    private void assertVolume(int level) {
        EqDataSet m = activity.dspManager;
        ArcView arc = view(1, R.id.easymode_volSeekbar);
        assertEquals(level, m.getOutputLevel());
        assertEquals("" + level, ((TextView) view(1, R.id.easymode_totalVol)).getText().toString());
        int min = m.getOutputLevelMin();
        // This is an integer percentage of the range: with min 0 and max 12, level 6 gives
        // (6-0)*100/12 = 50, and level 1 gives 8.
        assertEquals((level - min) * 100 / (m.getOutputLevelMax() - min), arc.getProgress());
    }

    private float[] arcPoint(ArcView arc, double degrees) {
        // The radius is half the width less 20 dp, turned into pixels by the screen density.
        float r = arc.getWidth() / 2f - 20 * activity.getResources().getDisplayMetrics().density;
        // 360 − degrees turns the screen's clockwise angle into the usual counter-clockwise one,
        // and y is subtracted because screen y grows downward. For example, 270 degrees gives a =
        // 90, the top of the arc, and 127 gives a point below and left of the centre.
        double a = Math.toRadians(360 - degrees);
        return new float[]{(float) (arc.getWidth() / 2f + r * Math.cos(a)), (float) (arc.getHeight() / 2f - r * Math.sin(a))};
    }
}
