/*
 * Drives the device-list page (fragment slot 0) through the activity that ScreenTestBase builds.
 * scanWithBle opens the Bluetooth tab and scans, and tapFirst and the row helpers act on the first
 * row. The remaining helpers read back what a connection did: the manager's connect level, the
 * GATT objects Robolectric recorded for dsp.device, and the state broadcasts. A test installs its
 * connection answer with dspAnswers before it taps, because the interceptor answers the app's
 * connect call.
 */
package cyrovio.jsdsp.py;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.shadows.ShadowBluetoothDevice;

import java.util.ArrayList;
import java.util.List;

/** Steps shared by the device-list tests: open the list, switch BLE on and scan, tap the DSP's row. */
abstract class DeviceListTestBase extends ScreenTestBase {

    static final String MAC = "F1:AF:6D:65:3B:01";

    ListView scanWithBle() {
        activity.findViewById(R.id.bt_tab).performClick();
        activity.findViewById(R.id.scan).performClick();
        // 100 ms of looper time lets the results posted by the scan reach the list before it is
        // returned.
        idle(100);
        return activity.findViewById(R.id.devicelist);
    }

    static void tapFirst(ListView list) {
        // Position 0 and id 0 go with the first child, so the click reaches the top visible row;
        // on an empty list the view passed is null.
        list.performItemClick(list.getChildAt(0), 0, 0);
    }

    /** The first row as the list's adapter draws it now. */
    static View row(ListView list) {
        return list.getAdapter().getView(0, null, list);
    }

    static String rowText(ListView list) {
        return ((TextView) row(list).findViewById(R.id.devicename)).getText().toString();
    }

    byte level() {
        return activity.dspManager.getConnectState();
    }

    /** Replaces the stand-in's answer to a connection with the given one. */
    void dspAnswers(ShadowBluetoothDevice.BluetoothGattConnectionInterceptor answer) {
        shadowOf(dsp.device).setGattConnectionInterceptor(answer);
    }

    int gattsMade() {
        return shadowOf(dsp.device).getBluetoothGatts().size();
    }

    /** The states BleManager has broadcast with cyrovio.dsp.ACTION_GATT_STATE, in order. */
    List<Integer> gattStates() {
        List<Integer> states = new ArrayList<>();
        for (Intent i : shadowOf(activity.getApplication()).getBroadcastIntents()) {
            if ("cyrovio.dsp.ACTION_GATT_STATE".equals(i.getAction())) {
                // -1 stands for a broadcast that carries no state extra.
                states.add(i.getIntExtra("state", -1));
            }
        }
        return states;
    }

    /**
     * Queues r on the main looper instead of running it now. LinkRulesTest uses this so the
     * connection is reported only after the app's connect call has returned and the test idles.
     */
    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
