/*
 * Its click calls addQValue with true and a step of 1, whereas the hold handler
 * QDialogRepeatListener passes false with a growing step.
 */
package cyrovio.jsdsp.py.view;

import android.view.View;

/**
 * Click handler for the plus control of a ScrollFreqBandSetGroupView; one step per click.
 */
class QDialogPlusListener implements View.OnClickListener {
    final ScrollFreqBandSetGroupView scrollView;

    QDialogPlusListener(ScrollFreqBandSetGroupView scrollFreqBandSetGroupView) {
        this.scrollView = scrollFreqBandSetGroupView;
    }

    @Override
    public void onClick(View v) {
        this.scrollView.addQValue(true, 1);
    }
}
