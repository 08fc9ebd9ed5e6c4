/*
 * Holds a mode byte and red, green and blue ints, always replaced together by setColor so they
 * stay consistent. The values are stored unchecked and start at zero.
 */
package cyrovio.jsdsp.event;

public class RgbColorValueEvent {

    byte mode;
    int red;
    int green;
    int blue;

    public void setColor(byte mode, int red, int green, int blue) {
        this.mode = mode;
        this.red = red;
        this.green = green;
        this.blue = blue;
    }

    public byte getMode() {
        return mode;
    }

    public int getRed() {
        return red;
    }

    public int getGreen() {
        return green;
    }

    public int getBlue() {
        return blue;
    }
}
