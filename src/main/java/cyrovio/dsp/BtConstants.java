/*
 * Holds the UUID strings naming the BLE services, the write and indicate characteristics and the
 * client-config descriptor, and turns a link-state byte into a log label.
 */
package cyrovio.dsp;

public class BtConstants {

    public static String SERVICE_UUID="0000180d-0000-1000-8000-00805f9b34fb";
    public static  String DSP_SERVICE_UUID="0000ae00-0000-1000-8000-00805f9b34fb";
    public static String INDICATE_CHAR_UUID="0000ae02-0000-1000-8000-00805f9b34fb";
    public static String CLIENT_CONFIG_UUID="00002902-0000-1000-8000-00805f9b34fb";
    public static String WRITE_CHAR_UUID="0000ae01-0000-1000-8000-00805f9b34fb";


    /**
     * States 0 to 4 map to fixed labels; any other byte comes back as its decimal text, so 7 gives
     * "7".
     */
    public static String stateToString(byte state) {
        if (state == 0) {
            return "DISCONNECTED";
        } else if (state == 1) {
            return "BONDING";
        } else if (state == 2) {
            return "CONNECTTING";
        } else if (state == 3) {
            return "CONNECTTED";
        } else if (state == 4) {
            return "DISCONNECTTING";
        } else {
            return "" + state;
        }
    }
}
