/*
 * Minus button of the frequency dialog. Each click calls stepFreqDown with true, whereas the hold
 * path in FreqDialogRepeatListener passes false.
 */
package cyrovio.jsdsp.py.view;

import android.view.View;

class FreqDialogMinusListener implements View.OnClickListener {

    final ScrollFreqBandSetGroupView groupView;

    FreqDialogMinusListener(ScrollFreqBandSetGroupView groupView){
        this.groupView = groupView;
    }

    @Override
    public void onClick(View v) {
        // Every click lowers the frequency by a step of 1, the counterpart of the raise button.
        groupView.stepFreqDown(true, 1);
    }

}
