/*
 * Holds an output gain with its max and min, each set by its own setter. The three are stored
 * unchecked and start at zero.
 */
package cyrovio.jsdsp.event;

public class TotalOutputEvent {

    int max;
    int min;
    int gain;

    public void setMax(int max) {
        this.max = max;
    }

    public void setMin(int min) {
        this.min = min;
    }

    public void setGain(int gain) {
        this.gain = gain;
    }

    public int getMax() {
        return max;
    }

    public int getMin() {
        return min;
    }

    public int getGain() {
        return gain;
    }
}
