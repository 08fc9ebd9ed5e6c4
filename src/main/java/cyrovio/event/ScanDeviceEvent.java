/*
 * Event describing one scan result: a found flag, plus the device name and address. The
 * constructor sets all three.
 */
package cyrovio.event;

public class ScanDeviceEvent {
    public boolean found;
    public String deviceName;
    public String deviceAddress;
    public ScanDeviceEvent(boolean found,String deviceName,String deviceAddress){
           this.found =found;
           this.deviceName = deviceName;
          this.deviceAddress = deviceAddress;
    }
}
