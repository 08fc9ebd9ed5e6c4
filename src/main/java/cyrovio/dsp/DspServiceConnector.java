/*
 * Process-wide holder for the DSP service binding. registerActivity either binds DspService or,
 * when an executor is already held, reports that executor at once. ManagerConnection stores the
 * executor on connect and calls notifyServiceConnected, which posts a ServiceConnectEvent on the
 * default EventBus. release stops the executor, unbinds, and clears the singleton so that the next
 * getInstance builds a new one.
 */
package cyrovio.dsp;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.util.Log;

import org.greenrobot.eventbus.EventBus;

import cyrovio.event.ServiceConnectEvent;
import cyrovio.jsdsp.py.MainActivity;

public class DspServiceConnector
{
  private final ServiceConnection connection = new ManagerConnection(this);
  MainActivity activity;
  Context context;
  public ViewCmdExecutor executor;
  private static DspServiceConnector instance;

  private DspServiceConnector(Context context) {
    this.context = context;
  }

  /**
   * The context passed here is used only when the instance is first created; later calls return
   * the existing instance and ignore it.
   */
  public static DspServiceConnector getInstance(Context context) {
    if (instance == null) {
      synchronized (DspServiceConnector.class) {
        if (instance == null) {
          instance = new DspServiceConnector(context);
        }
      }
    }
    return instance;
  }

  /**
   * This reads activity.dspManager, so registerActivity must have set the activity before this
   * runs.
   */
  final void notifyServiceConnected() {
    Log.i("JLPresent", "notifyServiceConnected");
    ServiceConnectEvent event = new ServiceConnectEvent();
    event.setConnected(true);
    event.setExecutor(this.executor);
    event.setDataSet(this.activity.dspManager);
    EventBus.getDefault().post(event);
  }

  void bindDspService() {
    Log.i("JLPresent", "bindDspService");
    Intent intent = new Intent(this.activity, DspService.class);
    this.context.bindService(intent, this.connection, Context.BIND_AUTO_CREATE);
  }

  public void registerActivity(MainActivity packageManager) {
    this.activity = packageManager;
    this.context = packageManager;
    Log.i("JLPresent", "registerActivity,mViewCmdExecutor == null:" + (this.executor == null));
    if (this.executor == null) {
      bindDspService();
    } else {
      notifyServiceConnected();
    }
  }

  public void release() {
    Log.i("JLPresent", "onDestroy");
    this.activity = null;
    // The binding started by registerActivity is always undone, so no late connect reaches the
    // released activity. stop runs before the binder is dropped.
    if (this.executor != null) {
      this.executor.stop();
      this.executor = null;
    }
    this.context.unbindService(this.connection);
    synchronized (DspServiceConnector.class)
    {
      instance = null;
    }
  }
}
