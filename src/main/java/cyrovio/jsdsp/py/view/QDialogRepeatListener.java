/*
 * Hold handler for the Q dialog's plus and minus buttons. Each repeat calls addQValue or decQValue
 * with false and a step of holdCount/5 + 1, and release commits the slider's progress once. Plain
 * clicks are ignored here; QDialogPlusListener and QDialogMinusListener handle them. Example:
 * holdCount 14 gives a step of 3.
 */
package cyrovio.jsdsp.py.view;

import android.view.View;

import cyrovio.jsdsp.py.R;
import cyrovio.jsdsp.util.LongPressHelper;

class QDialogRepeatListener implements LongPressHelper.Listener
{
    final ScrollFreqBandSetGroupView groupView;

    QDialogRepeatListener(ScrollFreqBandSetGroupView d) {
        this.groupView = d;
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onHold(View v, int holdCount) {
      int id = v.getId();
        // The Q step grows by one every 5 hold ticks, with no upper limit.
        int hold = holdCount / 5;
        if (id == R.id.dlgset_add) {
            groupView.addQValue(false,hold+1);
        }
        else if (id == R.id.dlgset_dec) {
            groupView.decQValue(false,hold+1);
        }
    }

    @Override
    public void onLongPressRelease(View v) {
        // On release, the slider's final progress is committed once with true.
        int progress = groupView.dialogSeekBar.getProgress();
        groupView.stepDialog(progress, true);
    }
}
