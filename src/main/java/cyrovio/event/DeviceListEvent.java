/*
 * Event carrying the scanned device list, whether scanning is still running, and a selected index
 * that starts at zero.
 */
package cyrovio.event;

import java.util.ArrayList;

import cyrovio.dsp.BtDevice;

public class DeviceListEvent {

    ArrayList<BtDevice> devices;
    public boolean scanning;
    public int selectedIndex;


    public ArrayList<BtDevice> getDevices() {
        return devices;
    }

    public void setDevices(ArrayList<BtDevice> devices) {
        this.devices = devices;
    }
}
