/*
 * Hold handler for the frequency dialog's plus and minus buttons. While a button is held, each
 * repeat steps the frequency with the flag false and a step that grows with the hold count and has
 * no cap. On release, the slider's progress is committed once with true. Plain clicks do nothing
 * here; the plus and minus listeners handle them.
 */
package cyrovio.jsdsp.py.view;

import android.view.View;

import cyrovio.jsdsp.py.R;
import cyrovio.jsdsp.util.LongPressHelper;

class FreqDialogRepeatListener implements LongPressHelper.Listener {

    final ScrollFreqBandSetGroupView group;

    FreqDialogRepeatListener(ScrollFreqBandSetGroupView group) {
        this.group = group;
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onHold(View v, int pos) {
        int id = v.getId();
        // Hold position grows the step every five repeats: 0–4 give 1, 5–9 give 2, and so on.
        int step = (pos / 5) + 1;
        if (id == R.id.dlgset_add) {
            group.stepFreqUp(false, step);
        } else if (id == R.id.dlgset_dec) {
            group.stepFreqDown(false, step);
        }
    }

    @Override
    public void onLongPressRelease(View v) {
        // Releasing commits the seek bar's current progress with the final flag set.
        group.stepDialog(group.dialogSeekBar.getProgress(), true);
    }
}
