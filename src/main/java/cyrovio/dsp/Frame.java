/*
 * Holds one protocol frame. Header and payload are stored as copies, getCode reads the first
 * header byte as unsigned, and isFlagSet reads bit 0 of flags unless forced overrides it.
 */
package cyrovio.dsp;

public class Frame
{
    public byte code;
    public int sequence;
    int offset;
    byte flags;
    byte[] header;
    byte checksum;
    byte state;
    public byte[] payload;
    byte status;
    public boolean forcedValue;
    public boolean active = true;
    public boolean forced = false;

    public int getCode()
    {
        // A missing or empty header gives -1, which no unsigned byte can equal; 0xFF in header[0]
        // gives 255.
        if ((this.header == null) || (this.header.length == 0)) {
            return -1;
        }
        return this.header[0] & 0xFF;
    }

    public void setState(byte data)
    {
        this.state = data;
    }

    public void setPayload(byte[] payload)
    {
        if (payload == null)
        {
            this.payload = null;
        }
        else
        {
            this.payload = new byte[payload.length];
            // Copying keeps later changes to the caller's array out of the frame; null clears the
            // field.
            System.arraycopy(payload, 0, this.payload, 0, payload.length);
        }
    }

    public byte getState()
    {
        return this.state;
    }

    public void setHeader(byte[] header)
    {
        if (header == null)
        {
            this.header = null;
        }
        else
        {
            this.header = new byte[header.length];
            System.arraycopy(header, 0, this.header, 0, header.length);
        }
    }

    public byte getChecksum()
    {
        return this.checksum;
    }

    public boolean isFlagSet()
    {
        // When forced is true, forcedValue is returned and flags is ignored.
        if (this.forced) {
            return this.forcedValue;
        }
        return (this.flags & 0x1) == 1;
    }
}
