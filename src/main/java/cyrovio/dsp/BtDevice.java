package cyrovio.dsp;

public class BtDevice {
    public String name, address, alias;
    public byte connectState;
    public int index;

    public BtDevice() {
    }

    public BtDevice(String name, String address, byte connectState) {
        this.name = name;
        this.address = address;
        this.connectState = connectState;
    }

    /**
     * A missing or empty name is replaced in the field itself by a placeholder. The alias wins
     * whenever it is set.
     */
    public String getDisplayName() {
        if (name == null || name.length() == 0)
            name = "unknown_device";
        return alias != null ? alias : name;
    }
}
