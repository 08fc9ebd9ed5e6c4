/*
 * OK button of the frequency dialog. It converts the slider position to a frequency and sends it
 * with the band's unchanged gain when an executor exists. It then records the value as dialogFreq,
 * reselects the band and cancels the dialog.
 */
package cyrovio.jsdsp.py.view;

import android.view.View;

class FreqDialogOkListener implements View.OnClickListener {
    final android.support.v7.app.AlertDialog dialog;
    final ScrollFreqBandSetGroupView groupView;


    FreqDialogOkListener(ScrollFreqBandSetGroupView v, android.support.v7.app.AlertDialog d) {
        this.groupView = v;
        this.dialog = d;
    }

    public void onClick(View whichButton) {
        // Reads the bar rather than dialogFreq, so whatever the slider shows is what gets sent.
        int progress = groupView.dialogSeekBar.getProgress();
        // The slider position is converted and rounded to an int value for the selected band.
        int value = (int) Math.round(groupView.dialogSeekBar.progressToValue(progress, 0));
        if (groupView.cmdExecutor != null) {
            // The band keeps its current gain, rounded to the nearest int before sending.
            double gain = groupView.channel.getBand(groupView.selectedBand).getGain();
            groupView.cmdExecutor.setBandFrequencyBoost(groupView.selectedBand, value, (int) Math.round(gain));
        }
        // dialogFreq is stored even with no executor. The band is then reselected before the
        // dialog is cancelled.
        groupView.dialogFreq = value;
        groupView.selectBand(groupView.selectedBand);
        dialog.cancel();
    }
}
