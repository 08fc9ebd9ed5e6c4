/*
 * Receives the binding callbacks for DspServiceConnector. On connect it stores the binder, cast to
 * ViewCmdExecutor, as the connector's executor and posts the connected event; on disconnect it
 * clears the executor.
 */
package cyrovio.dsp;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

class ManagerConnection
        implements ServiceConnection
{
    final DspServiceConnector manager;

    ManagerConnection(DspServiceConnector manager)
    {
        this.manager = manager;
    }

    public void onServiceConnected(ComponentName name, IBinder binder)
    {
        this.manager.executor = ((ViewCmdExecutor)binder);
        Log.i("JLPresent", "onServiceConnected");
        this.manager.notifyServiceConnected();
    }

    public void onServiceDisconnected(ComponentName name)
    {
        manager.executor = null;
    }
}
