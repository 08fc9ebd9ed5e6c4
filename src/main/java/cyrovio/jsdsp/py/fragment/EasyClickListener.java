/*
 * Routes taps on the easy-mode buttons by view id. The plus and minus buttons change the volume by
 * one step, the mute button toggles mute, and the tab button asks MainActivity to select tab 0.
 */
package cyrovio.jsdsp.py.fragment;

import android.util.Log;

import cyrovio.jsdsp.py.R;

class EasyClickListener implements android.view.View.OnClickListener {
    final EasyModeFragment fragment;


    EasyClickListener(EasyModeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(android.view.View view) {
        int id = view.getId();
        // The default case may come first; Java still matches the listed ids, and any other id
        // does nothing.
        switch (id) {
            default: {
                break;
            }
            case R.id.vol_add: {
                // cmdExecutor is set to null by unregisterListeners and on a service disconnect,
                // so the tap is then dropped.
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
            case R.id.total_mute: {
                Log.i("EasyModeFragment", "total_mute,click,mIViewCmd!=null:" + (fragment.cmdExecutor != null));
                if (fragment.cmdExecutor != null) {
                    fragment.cmdExecutor.toggleMute();
                }
                break;
            }
            case R.id.bt_tab: {
                if (fragment.mainActivity != null) {
                    fragment.mainActivity.selectTab(0);
                }
                break;
            }
        }
    }
}
