package cyrovio.dsp;

public class BtDevice {
    public String address, name, alias;
    public byte type;
    public int index;

    public BtDevice() {
    }

    public BtDevice(String addr, String name, byte type) {
        this.address = addr;
        this.name = name;
        this.type = type;
    }

    /**
     * A missing or empty address is replaced in the field itself by a placeholder. The alias wins
     * whenever it is set.
     */
    public String getDisplayName() {
        if (address == null || address.length() == 0)
            address = "unknown_device";
        return alias != null ? alias : address;
    }
}
