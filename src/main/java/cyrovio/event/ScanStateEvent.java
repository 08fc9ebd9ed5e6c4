/*
 * Event holding a scanning flag, false until setScanning is called.
 */
package cyrovio.event;

public class ScanStateEvent {


    boolean scanning;

    public void setScanning(boolean scanning) {
        this.scanning = scanning;
    }

    public boolean isScanning() {
        return scanning;
    }
}
