/*
 * Event storing a boolean array reference for boost states, null until set.
 */
package cyrovio.event;

public class ChannelBassBoostEvent {

    boolean boostStates[];

    public void setBoostStates(boolean[] boostStates) {
        this.boostStates = boostStates;
    }
}
