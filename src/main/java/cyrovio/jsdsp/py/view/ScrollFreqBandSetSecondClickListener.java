package cyrovio.jsdsp.py.view;

import android.view.View;

class ScrollFreqBandSetSecondClickListener implements View.OnClickListener {

    final ScrollFreqBandSetGroupView groupView;

    ScrollFreqBandSetSecondClickListener(ScrollFreqBandSetGroupView groupView){
        this.groupView = groupView;
    }

    @Override
    public void onClick(View v) {
        // Every click cuts gain by a step of 1, the counterpart of the boost button.
        groupView.cutGain(true, 1);
    }

}
