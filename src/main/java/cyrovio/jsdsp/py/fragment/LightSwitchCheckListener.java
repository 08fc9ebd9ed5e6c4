/*
 * Bridges the RGB page's light switch to RgbFragment.sendLightSwitch, comparing against the
 * model's isLightOn on each change. The model must be updated before the switch is set, or a
 * programmatic set is forwarded as a user change.
 */
package cyrovio.jsdsp.py.fragment;

    /**
     * Forwards only when the box differs from isLightOn, so setting the box from model state sends
     * nothing.
     */
    class LightSwitchCheckListener implements android.widget.CompoundButton.OnCheckedChangeListener {
        final RgbFragment fragment;


        LightSwitchCheckListener(RgbFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onCheckedChanged(android.widget.CompoundButton buttonView, boolean isChecked) {
            boolean state = fragment.mainActivity.dspManager.isLightOn();
            if (state != isChecked) {
                fragment.sendLightSwitch(isChecked);
            }
        }
    }
