package cyrovio.jsdsp.py.view;

import android.content.DialogInterface;

import cyrovio.dsp.EqBand;

class ScrollFreqBandSetCancelListener implements DialogInterface.OnCancelListener {

    final ScrollFreqBandSetGroupView groupView;

    ScrollFreqBandSetCancelListener(ScrollFreqBandSetGroupView groupView){
        this.groupView = groupView;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // The dialog value is sent only when executor, channel and band list are all set; the
        // frequency is rounded to whole units.
        if(groupView.cmdExecutor != null && groupView.channel != null && groupView.bands != null) {
            EqBand band = groupView.bands.get(groupView.selectedBand);
            int value = groupView.dialogValue;
            double newFreq = band.getFrequency();
            groupView.cmdExecutor.setBandFrequencyBoost(groupView.selectedBand, value, (int)Math.round(newFreq));
        }
        // Binders are released whether or not a value was sent.
        groupView.releaseBinders();
    }

}
