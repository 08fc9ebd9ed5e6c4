/*
 * Bridges the volume arc to EasyModeFragment. While the user drags, it only updates the shown
 * number; on release it hands the progress to onSeekStop, which sends the volume command.
 */
package cyrovio.jsdsp.py.fragment;

import android.util.Log;

import cyrovio.jsdsp.py.view.ArcView;

    class EasyArcListener implements ArcView.ArcSeekBarChangeListener {
        final EasyModeFragment fragment;


        EasyArcListener(EasyModeFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onStopTracking(android.view.View seekBar, int progress) {
            ArcView seekArc = (ArcView) seekBar;
            seekArc.setProgress(progress);
            fragment.onSeekStop(seekArc, progress);
        }

        @Override
        public void onProgressChanged(android.view.View seekBar, int progress) {
            ArcView seekArc = (ArcView) seekBar;
            seekArc.setProgress(progress);

            // Converts with second argument 0, where onSeekStop and updateOutput pass 1.
            // Math.round then turns 3.5 into 4 and -2.5 into -2.
            double gain = fragment.volArcView.progressToValue(progress, 0);
            int destgain = (int) Math.round(gain);
            Log.i("EasyModeFragment", "onProgressChanged,progress:" + progress + " gain:" + gain + " destgain:" + destgain);

            fragment.showTotalVolume(destgain);
        }
    }
