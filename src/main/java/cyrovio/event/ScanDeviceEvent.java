package cyrovio.event;

public class ScanDeviceEvent {
    public boolean found;
    public String deviceAddress;
    public String deviceName;
    /**
     * All fields are set once here. The strings are stored as given, including null.
     */
    public ScanDeviceEvent(boolean found,String deviceAddress,String deviceName){
           this.found =found;
           this.deviceAddress = deviceAddress;
          this.deviceName = deviceName;
    }
}
