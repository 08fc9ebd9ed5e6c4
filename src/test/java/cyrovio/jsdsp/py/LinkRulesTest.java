/*
 * Checks two rules of the service handler. The first test makes the DSP offer its service with a
 * notify characteristic but no descriptor, then connects by tapping the first scanned row. It
 * expects an error toast, a GATT left disconnected, and 0 as the last broadcast state. The second
 * test queues a paced query and checks that the idle-timeout message leaves none of it in the
 * queue.
 */
package cyrovio.jsdsp.py;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.UUID;

import cyrovio.dsp.BtConstants;

/** Service-handler rules on the connect path: message 5 reports link errors, message 7 hurries message 8. */
@RunWith(RobolectricTestRunner.class)
public class LinkRulesTest extends DeviceListTestBase {

    @Test
    public void gattSetupFailureShowsItsErrorAndDropsTheLink() {
        dspAnswers(gatt -> {                           // a DSP whose notify characteristic lacks its descriptor
            BluetoothGattService svc = new BluetoothGattService(UUID.fromString(BtConstants.DSP_SERVICE_UUID),
                    BluetoothGattService.SERVICE_TYPE_PRIMARY);
            svc.addCharacteristic(new BluetoothGattCharacteristic(UUID.fromString(BtConstants.INDICATE_CHAR_UUID),
                    BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ));
            shadowOf(gatt).addDiscoverableService(svc);
            // Reporting from a posted task lets connectGatt return the GATT this interceptor was
            // handed before the connection callback runs.
            post(() -> shadowOf(gatt).notifyConnection(MAC));
        });
        tapFirst(scanWithBle());
        // A second of looper time lets service discovery, the failed setup and the disconnect all
        // finish.
        idle(1000);
        assertEquals("SET_GATT_ERRO", ShadowToast.getTextOfLatestToast());
        assertFalse(shadowOf(shadowOf(dsp.device).getBluetoothGatts().get(0)).isConnected());
        assertEquals(0, (int) gattStates().get(gattStates().size() - 1));
    }

    @Test
    public void parserIdleTimeoutRunsThePendingCommandQueryAtOnce() {
        service.handler.sendEmptyMessageDelayed(8, 500);  // MSG_QUERY_CMD, paced
        service.handler.sendEmptyMessage(7);              // MSG_IDLE_TIMEOUT
        idle(10);
        // Message 8 must be gone once message 7 is handled, so its 500 ms pacing no longer holds
        // it back.
        assertFalse(service.handler.hasMessages(8));
    }
}
