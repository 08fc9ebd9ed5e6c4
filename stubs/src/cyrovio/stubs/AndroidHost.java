package cyrovio.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import cyrovio.dsp.DspService;

/**
 * Stand-in for the part of Android that Robolectric does not play: binding a service does not create
 * it there. This creates DspService and hands its binder to whoever binds it, as the system would.
 * The service is never destroyed: its onDestroy ends the process.
 */
public final class AndroidHost {

    private AndroidHost() {
    }

    public static DspService startDspService(boolean autoReconnect) {
        ServiceController<DspService> controller = Robolectric.buildService(DspService.class);
        DspService service = controller.get();
        service.autoReconnect = autoReconnect;
        controller.create();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DspService.class),
                service.onBind(new Intent(app, DspService.class)));
        return service;
    }
}
