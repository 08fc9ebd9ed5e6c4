/*
 * Bridges the RGB page's random-colour checkbox to RgbFragment.sendColorRandom, comparing against
 * the model's isColorRandom on each change. The model must be updated before the box is set, or a
 * programmatic set is forwarded as a user change.
 */
package cyrovio.jsdsp.py.fragment;

    /**
     * Forwards only when the box differs from isColorRandom, so setting the box from model state
     * sends nothing.
     */
    class ColorRandomCheckListener implements android.widget.CompoundButton.OnCheckedChangeListener {
        final RgbFragment fragment;


        ColorRandomCheckListener(RgbFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onCheckedChanged(android.widget.CompoundButton buttonView, boolean isChecked) {
            boolean state = fragment.mainActivity.dspManager.isColorRandom();
            if (state != isChecked) {
                fragment.sendColorRandom(isChecked);
            }
        }
    }
