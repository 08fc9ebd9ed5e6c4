/*
 * Routes clicks from the RGB screen's buttons into RgbFragment. The color button toggles the
 * stored color mode, the blink button flips the stored blink mode, each of the seven shortcut
 * views sends one fixed color through setColor, and the rhythm case does nothing. Every active
 * case reaches dspManager through the fragment's mainActivity, so clicks must come after
 * onCreateView has set it.
 */
package cyrovio.jsdsp.py.fragment;

import android.view.View;

import cyrovio.jsdsp.py.R;

class RgbClickListener implements View.OnClickListener {
    final RgbFragment fragment;

    RgbClickListener(RgbFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rgb_btn_rhythm:
                break;
            case R.id.rgb_btn_color:
                // The negation of the stored flag is sent. The button's selected look is set only
                // when syncViews or a color mode event runs.
                boolean selected = fragment.mainActivity.dspManager.isColorMode();
                selected = !selected;
                fragment.sendColorMode(selected);
                break;
            case R.id.rgb_btn_blink:
                // A stored mode of 1 sends 0, and any other stored value, 0 included, sends 1.
                selected = (fragment.mainActivity.dspManager.getBlinkMode()==1?true:false);
                byte mode = (byte)(selected?0:1);

                fragment.sendBlinkMode(mode);
                break;
            case R.id.shortCut_red:
                // setColor splits the packed value into channels. For example, 0xFF8000 becomes
                // red 255, green 128 and blue 0.
                fragment.setColor(0xFF0000);
                break;
            case R.id.shortCut_orange:
                fragment.setColor(0xFF8000);
                break;
            case R.id.shortCut_yellow:
                fragment.setColor(0xFFFF00);
                break;
            case R.id.shortCut_green:
                fragment.setColor(0x00FF00);
                break;
            case R.id.shortCut_cyan:
                fragment.setColor(0x00FFFF);
                break;
            case R.id.shortCut_blue:
                fragment.setColor(0x0000FF);
                break;
            case R.id.shortCut_purple:
                fragment.setColor(0xFF00FF);
                break;
        }
    }
}
