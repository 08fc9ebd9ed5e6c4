/*
 * Follows drags on the cutoff frequency seek bar. While dragging, it moves the bar and shows the
 * rounded frequency. On release or cancel, it passes the final progress to
 * onCutoffSeekBarProgress. While the FULL button is selected, progress and cancel events are
 * ignored.
 */
package cyrovio.jsdsp.py.view;

import android.util.Log;
import android.view.View;

import cyrovio.jsdsp.util.IHorizontalSeekBar;

class FilterSeekListener implements IHorizontalSeekBar.OnHorizontalSeekChangeListener
{
    final FilterSettingView filterView ;


    FilterSeekListener(FilterSettingView v) {
        this.filterView = v;
    }

    @Override
    public void onPositionChanged(View v, int position, int prePosition, int nextPosition)
    {

    }



    @Override
    public void onStartTracking(View v, int progress) {

    }

    public void onProgressChanged(View v, int progress)
    {

        if (filterView.fullButton.isSelected())
        {
            return;
        }
        ((IHorizontalSeekBar) v).setProgress(progress);
        // The frequency is rounded to the nearest integer and only shown as text here; it is
        // applied when tracking stops.
        int freq = (int) Math.round(filterView.cutoffSeekBar.progressToValue(progress, 0));
        filterView.showFreqText(freq);
        // Once the drag changes the shown frequency, any open text edit of it is closed.
        if (filterView.cutoffFreqEdit.freqEditState)
        {
            filterView.cutoffFreqEdit.dismissEditing();
        }
    }

    public void onStopTracking(View v, int progress)

    {
        filterView.onCutoffSeekBarProgress(v, progress);
    }

    public void onCancelTracking(View v, int progress)
    {
        Log.i("FilterSettingView", "onCancleTrackingTouch,progress:" +progress);
        if (filterView.fullButton.isSelected())
        {
            return;
        }
        filterView.onCutoffSeekBarProgress(v, progress);
    }
}
