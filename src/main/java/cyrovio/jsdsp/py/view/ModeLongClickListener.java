package cyrovio.jsdsp.py.view;

import android.view.View;

import cyrovio.jsdsp.py.R;

class ModeLongClickListener implements View.OnLongClickListener
{
    final ModeSwitchView modeView;

    ModeLongClickListener(ModeSwitchView mv) {
        modeView = mv;
    }

    @Override
    public boolean onLongClick(View v) {
        // Long-pressing mode1 to mode6 passes on the preset that button shows, held in its tag.
        // Other ids return false, so the event is not consumed.
        int id = v.getId();
        int mode = 0;
        switch (id) {
            case R.id.mode1:
                mode = 1;
                break;
            case R.id.mode2:
                mode = 2;
                break;
            case R.id.mode3:
                mode = 3;
                break;
            case R.id.mode4:
                mode = 4;
                break;
            case R.id.mode5:
                mode = 5;
                break;
            case R.id.mode6:
                mode = 6;
                break;
            default:
                return false;
        }
        if (modeView.modeChangeListener != null) {
            modeView.modeChangeListener.onModeLongPressed((Byte) v.getTag());
        }

        // Returns true even with no listener, which consumes the long press.
        return true;
    }
}
