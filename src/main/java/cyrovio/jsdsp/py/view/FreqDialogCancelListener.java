/*
 * Cancel handler that sends dialogFreq for the selected band together with that band's current
 * gain, then releases the binders. It sends nothing if any of the executor, channel or band list
 * is missing.
 */
package cyrovio.jsdsp.py.view;

import android.content.DialogInterface;

import cyrovio.dsp.EqBand;

class FreqDialogCancelListener implements DialogInterface.OnCancelListener {

    final ScrollFreqBandSetGroupView groupView;

    FreqDialogCancelListener(ScrollFreqBandSetGroupView groupView){
        this.groupView = groupView;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // The dialog value is sent only when executor, channel and band list are all set; the
        // frequency is rounded to whole units.
        if(groupView.cmdExecutor != null && groupView.channel != null && groupView.bands != null) {
            // The band is read from the bands list, whereas FreqDialogOkListener reads it through
            // channel.getBand; both index by selectedBand.
            EqBand band = groupView.bands.get(groupView.selectedBand);
            int freq = groupView.dialogFreq;
            double gain = band.getGain();
            // Example: a gain of -3.5 is sent as -3, because Math.round rounds halves upward.
            groupView.cmdExecutor.setBandFrequencyBoost(groupView.selectedBand, freq, (int)Math.round(gain));
        }
        // Binders are released whether or not a value was sent.
        groupView.releaseBinders();
    }

}
