/*
 * Repeats frequency steps while the add or decrease button is held, and passes the seek bar's
 * current progress to onCutoffSeekBarProgress when the press is released. Plain clicks are ignored
 * here.
 */
package cyrovio.jsdsp.py.view;

import android.view.View;

import cyrovio.jsdsp.py.R;
import cyrovio.jsdsp.util.IHorizontalSeekBar;
import cyrovio.jsdsp.util.LongPressHelper;

class FilterStepListener implements LongPressHelper.Listener
{
    final FilterSettingView filterView;

    FilterStepListener(FilterSettingView v) {
        filterView = v;
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onHold(View v, int holdCount) {
        int id = v.getId();
        // The step grows with the hold: holdCount 0 to 4 steps by 1, 5 to 9 by 2, 10 to 14 by 3.
        int hold = holdCount / 5;
        if (id == R.id.freq_add) {
            filterView.stepFreqUp(hold+1, false);
        }
        else if (id == R.id.freq_dec) {
            filterView.stepFreqDown(hold+1, false);
        }
    }

    @Override
    public void onLongPressRelease(View v) {
        IHorizontalSeekBar sbar = filterView.cutoffSeekBar;
        int progress = sbar.getProgress();
        filterView.onCutoffSeekBarProgress(sbar, progress);
    }
}
