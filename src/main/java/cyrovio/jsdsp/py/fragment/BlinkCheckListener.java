/*
 * Bridges the RGB page's blink checkbox to RgbFragment.onBlinkChanged, comparing against the blink
 * state in MainActivity's shared model on each change. The model must be updated before the box is
 * set, or a programmatic set is forwarded as a user change.
 */
package cyrovio.jsdsp.py.fragment;

    /**
     * Forwards only when the box differs from isBlinkOn, so setting the box from model state
     * sends nothing.
     */
    class BlinkCheckListener implements android.widget.CompoundButton.OnCheckedChangeListener {
        final RgbFragment fragment;



        BlinkCheckListener(RgbFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onCheckedChanged(android.widget.CompoundButton buttonView, boolean isChecked) {
            boolean state = fragment.mainActivity.dspManager.isBlinkOn();
            if (state != isChecked) {
                fragment.onBlinkChanged(isChecked);
            }
        }
    }
