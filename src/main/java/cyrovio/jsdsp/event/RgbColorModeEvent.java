/*
 * Mutable holder for two RGB lighting flags, rhythm and random colour. Both stay false until their
 * setters run.
 */
package cyrovio.jsdsp.event;

public class RgbColorModeEvent {

    boolean rhythm;
    boolean colorRandom;

    public void setRhythm(boolean rhythm) {
        this.rhythm = rhythm;
    }

    public void setColorRandom(boolean colorRandom) {
        this.colorRandom = colorRandom;
    }

    public boolean isRhythm() {
        return rhythm;
    }

    public boolean isColorRandom() {
        return colorRandom;
    }
}
