/*
 * One listener serves the scan and disconnect buttons of BtDevicesView, told apart by view id. The
 * scan button stays disabled while startScan returns true. Disconnect does nothing without an
 * executor.
 */
package cyrovio.jsdsp.py.view;

import android.view.View;

import cyrovio.jsdsp.py.R;

class BtDeviceViewClickListener implements View.OnClickListener
{
    final BtDevicesView d;

    BtDeviceViewClickListener(BtDevicesView d) {
        this.d = d;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.scan) {
            d.scanButton.setEnabled(!d.startScan());
        } else if (id == R.id.disconnect && d.cmdExecutor != null) {
            d.cmdExecutor.stop();
        }
    }
}
