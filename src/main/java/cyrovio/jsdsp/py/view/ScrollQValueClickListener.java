/*
 * Click listener that holds a ScrollFreqBandSetGroupView; onClick compares the clicked id with
 * freqband_QValue and takes no action either way.
 */
package cyrovio.jsdsp.py.view;

import android.view.View;

import cyrovio.jsdsp.py.R;

class ScrollQValueClickListener implements View.OnClickListener
{
    final ScrollFreqBandSetGroupView groupView;

    ScrollQValueClickListener(ScrollFreqBandSetGroupView v) {
        groupView = v;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() != R.id.freqband_QValue) {
        }
    }
}
