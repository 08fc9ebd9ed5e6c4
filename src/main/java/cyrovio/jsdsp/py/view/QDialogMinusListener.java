/*
 * Its click calls decQValue with true and a step of 1, whereas the hold handler
 * QDialogRepeatListener passes false with a growing step.
 */
package cyrovio.jsdsp.py.view;

import android.view.View;

/**
 * Click handler for the minus control of a ScrollFreqBandSetGroupView; one step per click.
 */
class QDialogMinusListener implements View.OnClickListener {
    final ScrollFreqBandSetGroupView scrollView;

    QDialogMinusListener(ScrollFreqBandSetGroupView scrollFreqBandSetGroupView) {
        this.scrollView = scrollFreqBandSetGroupView;
    }

    @Override
    public void onClick(View v) {
        this.scrollView.decQValue(true, 1);
    }
}
