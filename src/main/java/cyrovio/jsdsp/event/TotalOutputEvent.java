package cyrovio.jsdsp.event;

public class TotalOutputEvent {

    int max;
    int min;
    int gain;

    public void setIndex_1(int max) {
        this.max = max;
    }

    public void setIndex_2(int min) {
        this.min = min;
    }

    public void setIndex(int gain) {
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
