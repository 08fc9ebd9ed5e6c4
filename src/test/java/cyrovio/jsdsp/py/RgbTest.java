/*
 * Drives the RGB page (fragment slot 5) with no device connected and checks the light state in
 * activity.dspManager. click() waits 250 ms after each press because the page applies a change
 * only after a delay. The test covers a colour shortcut, a preset marker, a point inside the
 * colour wheel, and the wheel's search for a colour's position. It then checks the switch, random,
 * blink and colour-mode buttons.
 */
package cyrovio.jsdsp.py;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.View;
import android.widget.CheckBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cyrovio.dsp.EqDataSet;
import cyrovio.jsdsp.py.view.ColorView;

/** The RGB light page on the offline path. */
@RunWith(RobolectricTestRunner.class)
public class RgbTest extends ScreenTestBase {

    private int[] colour() {
        EqDataSet model = activity.dspManager;
        return new int[]{model.getRed(), model.getGreen(), model.getBlue()};
    }

    private boolean checked(int id) {
        return ((CheckBox) activity.findViewById(id)).isChecked();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        idle(250);
    }

    @Test
    public void lightControlsChangeTheLightState() throws InterruptedException {
        activity.findViewById(R.id.tab_rgb).performClick();
        idle(100);
        EqDataSet model = activity.dspManager;

        // A change is staged and applied by DeferredStartTask 200 ms later.
        activity.findViewById(R.id.shortCut_orange).performClick();
        idle(100);
        // At 100 ms the change is still staged, so the model keeps its white.
        assertArrayEquals(new int[]{255, 255, 255}, colour());
        idle(150);
        // After 250 ms in all, the orange has been applied.
        assertArrayEquals(new int[]{255, 128, 0}, colour());
        // A colour pick turns colour mode on and random off; the views follow.
        assertTrue(model.isColorMode());
        assertTrue(activity.findViewById(R.id.rgb_btn_color).isSelected());
        assertFalse(checked(R.id.rgb_btn_colorRandom));

        // A preset marker on the wheel: 5 is blue.
        View wheel = activity.findViewById(R.id.colorView);
        // The markers and each marker's position are read from ColorView's own fields.
        Point marker = (Point) field(((Object[]) field(wheel, "markers"))[5], "position");
        int half = (Integer) field(wheel, "markerRadius");
        // The tap lands markerRadius right of and below the stored position, inside the marker.
        tap(wheel, marker.x + half, marker.y + half);
        idle(250);
        assertArrayEquals(new int[]{0, 0, 255}, colour());
        // Inside the wheel: the colour under the finger (the placeholder wheel is all #2196F3).
        tap(wheel, wheel.getWidth() / 2f, wheel.getHeight() / 2f);
        idle(250);
        assertArrayEquals(new int[]{0x21, 0x96, 0xF3}, colour());
        // A colour the wheel has to search for, replaced by white before the search ends: the
        // small circle stays on white, in the centre.
        ColorView colorView = (ColorView) wheel;
        colorView.showColor(true, 200, 100, 50);
        colorView.showColor(true, 255, 255, 255);
        // The search runs on another thread, so the test sleeps in real time to let it end, then
        // idles the main looper for the redraw.
        Thread.sleep(500);
        idle(10);
        assertEquals(((Bitmap) field(wheel, "background")).getWidth() / 2, field(wheel, "smallCircleX"));

        click(R.id.rgb_btn_switch);
        assertFalse(model.isLightOn());
        click(R.id.rgb_btn_colorRandom);
        assertTrue(model.isColorRandom());
        click(R.id.rgb_btn_blink);
        assertEquals(0, model.getBlinkMode());
        // The shortcut pick turned colour mode on, so this click turns it off, and the button's
        // selection follows.
        click(R.id.rgb_btn_color);
        assertFalse(model.isColorMode());
        assertFalse(activity.findViewById(R.id.rgb_btn_color).isSelected());
    }
}
