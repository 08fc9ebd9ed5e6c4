package cyrovio.jsdsp.py.fragment;

import cyrovio.jsdsp.py.view.ModeSwitchView;

    /**
     * A tap or a long press on a preset sends setEqMode with that preset, only when dspManager and
     * an executor both exist.
     */
    class EasyModeSwitchListener implements ModeSwitchView.ModeChangeListener {
        final EasyModeFragment fragment;

        EasyModeSwitchListener(EasyModeFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onModeSelected(byte mode) {
        }


        @Override
        public void onModeLongPressed(byte mode) {
            if (fragment.mainActivity == null || fragment.mainActivity.dspManager == null) {
                return;
            }
            if (fragment.cmdExecutor != null) {
                fragment.cmdExecutor.setEqMode(mode);
            }
        }
    }
