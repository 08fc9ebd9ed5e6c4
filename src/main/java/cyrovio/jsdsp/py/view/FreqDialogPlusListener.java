/*
 * Plus button of the frequency dialog. It passes true, whereas the hold handler in
 * FreqDialogRepeatListener passes false with a growing step.
 */
package cyrovio.jsdsp.py.view;

import android.view.View;

class FreqDialogPlusListener implements View.OnClickListener {

    final ScrollFreqBandSetGroupView groupView;

    FreqDialogPlusListener(ScrollFreqBandSetGroupView groupView){
        this.groupView = groupView;
    }

    @Override
    public void onClick(View v) {
        // Every click raises the frequency by a step of 1.
        groupView.stepFreqUp(true, 1);
    }
}
