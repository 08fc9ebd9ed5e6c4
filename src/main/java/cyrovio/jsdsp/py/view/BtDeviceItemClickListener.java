/*
 * Handles a tap on a Bluetooth device row: it looks up the device at that position in the owning
 * view's adapter and passes its address to the view's sendCommand.
 */
package cyrovio.jsdsp.py.view;

import android.view.View;
import android.widget.AdapterView;

import cyrovio.dsp.BtDevice;

class BtDeviceItemClickListener implements AdapterView.OnItemClickListener
{
    final BtDevicesView d;

    BtDeviceItemClickListener(BtDevicesView d) {
        this.d = d;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View v, int position, long id) {
        BtDevice device = d.adapter.getDevice(position);
        if (device == null)
        {
            return;
        }
        d.sendCommand(device.address);
    }
}
