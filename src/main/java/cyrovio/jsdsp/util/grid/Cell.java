/*
 * Holds one integer value and one integer tag, both starting at zero.
 */
package cyrovio.jsdsp.util.grid;

public class Cell {

    int value;

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    int tag;

    public int getTag() {
        return tag;
    }

    public void setTag(int value) {
        tag = value;
    }
}
