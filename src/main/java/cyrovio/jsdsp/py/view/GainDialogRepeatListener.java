/*
 * Hold handler for the gain dialog's plus and minus buttons. Each repeat calls boostGain or
 * cutGain with false and a capped step, and release commits the slider's progress once. Plain
 * clicks are left to other listeners.
 */
package cyrovio.jsdsp.py.view;

import android.view.View;

import cyrovio.jsdsp.py.R;
import cyrovio.jsdsp.util.LongPressHelper;

class GainDialogRepeatListener implements LongPressHelper.Listener
{
    final ScrollFreqBandSetGroupView groupView;

    GainDialogRepeatListener(ScrollFreqBandSetGroupView v) {
        this.groupView = v;
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onHold(View v, int holdCount) {
        int id = v.getId();
        // The gain step grows every 5 ticks and is capped at 5. Example: counts 0-4 give 1, and 20
        // or more give 5.
        int hold = holdCount / 5;
        hold++;
        if (hold > 5) {
            hold = 5;
        }
        // Ids other than the two buttons fall through with no change. Example: holdCount 12 gives
        // 12/5 = 2, plus one, so a step of 3.
        if (id == R.id.dlgset_add) {
            groupView.boostGain(false, hold);
        }
        else if (id == R.id.dlgset_dec) {
            groupView.cutGain(false, hold);
        }
    }

    @Override
    public void onLongPressRelease(View v) {
        // On release, the slider's final progress is committed once with true.
        int progress = groupView.dialogSeekBar.getProgress();
        groupView.stepDialog(progress, true);
    }
}
