/*
 * OK button of the Q dialog. It reads the slider, converts and rounds the value, stores it as
 * pendingQ and shows it for the selected band before cancelling the dialog. Unlike the frequency
 * OK, it sends nothing to an executor.
 */
package cyrovio.jsdsp.py.view;

import android.view.View;

class QDialogOkListener implements View.OnClickListener
{

    final ScrollFreqBandSetGroupView group;
    final android.support.v7.app.AlertDialog dialog;

    QDialogOkListener(ScrollFreqBandSetGroupView group, android.support.v7.app.AlertDialog dialog) {
        this.group = group;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        final int progress = group.dialogSeekBar.getProgress();
        double value = group.dialogSeekBar.progressToValue(progress, 0);
        // Rounds first, then scales by 1/100, e.g. 1234.6 becomes 1235 and then 12.35.
        group.pendingQ = (int) Math.round(value) / 100.0d;
        group.showQDialogValue(group.selectedBand);
        dialog.cancel();
    }
}
