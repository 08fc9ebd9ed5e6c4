/*
 * Handles long presses on the volume plus and minus buttons for EasyModeFragment. Each onHold call
 * sends one volume step up or down through cmdExecutor, chosen by view id, while the click and
 * release callbacks do nothing.
 */
package cyrovio.jsdsp.py.fragment;

import cyrovio.jsdsp.py.R;
import cyrovio.jsdsp.util.LongPressHelper;

    class VolumeTouchListener implements LongPressHelper.Listener {
        final EasyModeFragment fragment;


        VolumeTouchListener(EasyModeFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(android.view.View view) {

        }

        @Override
        public void onHold(android.view.View view, int milliseconds) {
            int id = view.getId();
            int gain = 1;
            int count = milliseconds / 5;
            gain += count;
            // The step stays 1 whatever the hold time; a null cmdExecutor, or any other view id,
            // sends nothing.
            switch (id) {
                default: {
                    break;
                }
                case R.id.vol_add: {
                    if (fragment.cmdExecutor != null) {
                        fragment.cmdExecutor.increaseVolume(1);
                    }
                    break;
                }
                case R.id.vol_subtract: {
                    if (fragment.cmdExecutor != null) {
                        fragment.cmdExecutor.decreaseVolume(1);
                    }
                    break;
                }
            }
        }

        @Override
        public void onLongPressRelease(android.view.View view) {

        }
    }
