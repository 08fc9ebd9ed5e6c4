package cyrovio.dsp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import org.greenrobot.eventbus.EventBus;

import cyrovio.event.ConnectTestEvent;

/**
 * Logs every action it receives. Only the test action makes a new ConnectTestEvent, which is
 * posted on the default EventBus.
 */
class TestEventReceiver extends BroadcastReceiver {
    final DspService service;

    TestEventReceiver(DspService service) {
        super();
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Log.i("DspService", "action:" + action);
        if ("cyrovio.dsp.btconnect_test".equals(action)) {
            ConnectTestEvent event = new ConnectTestEvent();
            EventBus.getDefault().post(event);
        }
    }
}
