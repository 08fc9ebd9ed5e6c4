/*
 * Forwards changes of the bleChecked toggle to the view's command executor by calling initialize
 * with the new checked state; other buttons, or a null executor, are ignored.
 */
package cyrovio.jsdsp.py.view;

import android.widget.CompoundButton;

import cyrovio.command.CmdExecutor;
import cyrovio.jsdsp.py.R;

class BtDevicesCheckListener implements CompoundButton.OnCheckedChangeListener
{
    final BtDevicesView d;


    BtDevicesCheckListener(BtDevicesView d) {
        this.d = d;
    }


    @Override
    public void onCheckedChanged(CompoundButton v, boolean checked) {
        int id = v.getId();
        if (id == R.id.bleChecked){
            CmdExecutor cmdExecutor = d.cmdExecutor;
            if (cmdExecutor != null) {
                cmdExecutor.initialize(checked);
            }
        }

    }
}
