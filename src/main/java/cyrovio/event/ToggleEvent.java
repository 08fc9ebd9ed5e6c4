/*
 * Event carrying left and right flags. The two are independent, and each stays false until its
 * setter runs.
 */
package cyrovio.event;

public class ToggleEvent {


    public ToggleEvent() {

    }

    public void setRight(boolean right) {
        this.right = right;
    }

    public boolean isRight() {
        return right;
    }

    public void setLeft(boolean left) {
        this.left = left;
    }

    public boolean isLeft() {
        return left;
    }

    boolean left;
    boolean right;
}
