/*
 * Event carrying output settings in two separate forms, a boolean array and a byte array. Each
 * setter stores the given array reference, and both fields start null.
 */
package cyrovio.event;

public class ChannelOutputEvent {

    boolean[] outputFlags;

    public void setOutputFlags(boolean[] outputFlags) {
        this.outputFlags = outputFlags;
    }

    public boolean[] getOutputFlags() {
        return outputFlags;
    }

    public void setOutputBytes(byte[] outputBytes) {
        this.outputBytes = outputBytes;
    }

    public byte[] getOutputBytes() {
        return outputBytes;
    }

    byte[] outputBytes;


}
