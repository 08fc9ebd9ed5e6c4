/*
 * Listener for the horizontal seek bar in ScrollFreqBandSetGroupView's value dialogs. Each handled
 * callback first writes the reported progress back into the bar, then passes it to stepDialog with
 * a flag that is true only when the gesture ends. Start-tracking and position callbacks are
 * deliberately empty.
 */
package cyrovio.jsdsp.py.view;

import android.view.View;

import cyrovio.jsdsp.util.IHorizontalSeekBar;

/**
 * Keeps the slider at the reported progress and passes it to stepDialog.
 */
class DialogSeekListener implements IHorizontalSeekBar.OnHorizontalSeekChangeListener
{
    final ScrollFreqBandSetGroupView groupView;

    DialogSeekListener(ScrollFreqBandSetGroupView v) {
        groupView = v;
    }


    @Override
    public void onPositionChanged(View v, int position, int prePosition, int nextPosition) {

    }

    @Override
    public void onStartTracking(View v, int progress) {

    }

    @Override
    public void onProgressChanged(View v, int progress) {
        ((IHorizontalSeekBar) v).setProgress(progress);
        // A drag passes false. Only stop and cancel pass true.
        groupView.stepDialog(progress, false);
    }

    @Override
    public void onStopTracking(View v, int progress) {
        ((IHorizontalSeekBar) v).setProgress(progress);
        groupView.stepDialog(progress, true);

    }

    @Override
    public void onCancelTracking(View v, int progress) {
        ((IHorizontalSeekBar) v).setProgress(progress);
        // Cancel commits just like stop, so an interrupted drag still keeps its last position.
        groupView.stepDialog(progress, true);
    }
}
