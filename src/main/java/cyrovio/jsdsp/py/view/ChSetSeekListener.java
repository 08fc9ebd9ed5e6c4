/*
 * Keeps a channel's output seek bar and gain label in step while the user drags. The gain is sent
 * to the device only when the drag ends or is cancelled, and position and start events are
 * ignored.
 */
package cyrovio.jsdsp.py.view;

import android.view.View;

import cyrovio.jsdsp.util.IHorizontalSeekBar;

class ChSetSeekListener implements IHorizontalSeekBar.OnHorizontalSeekChangeListener
{
    final ChSetView setView;

    ChSetSeekListener(ChSetView v) {
        setView = v;
    }

    @Override
    public void onPositionChanged(View v, int position, int prePosition, int nextPosition) {

    }

    @Override
    public void onStartTracking(View v, int progress) {

    }

    @Override
    public void onProgressChanged(View v, int progress) {
        setView.outputSeekBar.setProgress(progress);
        // progressToValue turns the progress into a gain, which is rounded to the nearest integer
        // and used only for the label; nothing is sent here.
        int gain = (int) Math.round(setView.outputSeekBar.progressToValue(progress, 0));
        setView.setGainViewValue(gain);
    }

    @Override
    public void onStopTracking(View v, int progress) {
        setView.outputSeekBar.setProgress(progress);
        // Gain is sent only when tracking stops or is cancelled; sendGain converts the progress.
        setView.sendGain(progress);
    }

    @Override
    public void onCancelTracking(View v, int progress) {
        setView.outputSeekBar.setProgress(progress);
        setView.sendGain(progress);
    }
}
