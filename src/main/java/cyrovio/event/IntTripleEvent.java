/*
 * Event holding three independent ints, each zero until its own setter runs. Nothing here bounds
 * them or relates one to another.
 */
package cyrovio.event;

public class IntTripleEvent {

    int first;
    int second;
    int third;

    public int getSecond() {
        return second;
    }

    public void setSecond(int second) {
        this.second = second;
    }

    public int getThird() {
        return third;
    }

    public void setThird(int third) {
        this.third = third;
    }


    public int getFirst() {
        return first;
    }

    public void setFirst(int first) {
        this.first = first;
    }
}
