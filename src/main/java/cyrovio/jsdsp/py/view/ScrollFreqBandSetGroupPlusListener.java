package cyrovio.jsdsp.py.view;

import android.view.View;

/**
 * Click handler for the plus control of a ScrollFreqBandSetGroupView; one step per click.
 */
class ScrollFreqBandSetGroupPlusListener implements View.OnClickListener {
    final ScrollFreqBandSetGroupView scrollView;

    ScrollFreqBandSetGroupPlusListener(ScrollFreqBandSetGroupView scrollFreqBandSetGroupView) {
        this.scrollView = scrollFreqBandSetGroupView;
    }

    @Override
    public void onClick(View v) {
        this.scrollView.addQValue(true, 1);
    }
}
