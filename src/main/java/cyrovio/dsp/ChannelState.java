/*
 * Holds the mutable settings for one DspChannel filter section. filterType and chainType pick the
 * design, count, q and gainDb feed it, and enabled gates its response. copyFrom and differsFrom
 * cover the same eight fields.
 */
package cyrovio.dsp;

public class ChannelState {


    public int count;
    public double q;
    public double gainDb;
    public byte linkState;
    public byte filterType;
    public boolean enabled;
    public int chainType;

    int flags;


    public ChannelState() {
        // Every DspChannel dispatcher accepts chainType 12, so a fresh instance builds filters for
        // filterTypes 0, 1 and 2.
        this.chainType = 12;
    }

    public void copyFrom(ChannelState source) {
        this.linkState = source.linkState;
        this.filterType = source.filterType;
        this.count = source.count;
        this.q = source.q;
        this.gainDb = source.gainDb;
        this.enabled = source.enabled;
        this.flags = source.flags;
        this.chainType = source.chainType;
    }


    /**
     * Returns true at the first mismatch. The doubles are compared exactly, so any tiny change in
     * gainDb or q counts.
     */
    public boolean differsFrom(ChannelState other) {
        if (this.chainType != other.chainType) {
            return true;
        }
        if (this.enabled != other.enabled) {
            return true;
        }
        if (this.count != other.count) {
            return true;
        }
        if (this.gainDb != other.gainDb) {
            return true;
        }
        if (this.q != other.q) {
            return true;
        }
        if (this.flags != other.flags) {
            return true;
        }
        if (this.linkState != other.linkState) {
            return true;
        }
        return this.filterType != other.filterType;
    }
}
