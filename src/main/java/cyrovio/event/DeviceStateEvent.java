/*
 * Carries a connection-state byte plus a name and a device string. Only the state has a getter,
 * and MainActivity bases its connecting dialog on it.
 */
package cyrovio.event;

public class DeviceStateEvent {

    byte connectState;
    String name;
    String device;

    public DeviceStateEvent(byte connectState, String name, String device) {
        this.connectState = connectState;
        this.name = name;
        this.device = device;
    }

    public byte getConnectState() {
        return connectState;
    }
}
