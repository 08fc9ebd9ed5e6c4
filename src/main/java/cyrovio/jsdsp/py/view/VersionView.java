/*
 * Shows the app's own version name from the package manager and the version text delivered in a
 * VersionEvent. attach ties EventBus registration to having a command executor, so version events
 * arrive only while an executor is attached. Taps on the update button go to VersionClickListener.
 */
package cyrovio.jsdsp.py.view;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import cyrovio.command.CmdExecutor;
import cyrovio.event.VersionEvent;
import cyrovio.jsdsp.py.MainActivity;
import cyrovio.jsdsp.py.R;

public class VersionView extends LinearLayout {

    TextView updateButton;
    TextView  dspVersionText;
    TextView appVersionText;
    TextView filePathText;

    Context context;
    CmdExecutor cmdExecutor;
    MainActivity mainActivity;
    boolean registered;
    View.OnClickListener clickListener = new VersionClickListener(this);

    public VersionView(Context context)
    {
        this(context, null);
    }

    public VersionView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    private void initViews()
    {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_versionview, this);
        this.updateButton = (TextView) view.findViewById(R.id.Update);
        updateButton.setOnClickListener(this.clickListener);
        this.dspVersionText = (TextView) view.findViewById(R.id.DSPV);
        this.filePathText = (TextView) view.findViewById(R.id.filepath);
        this.appVersionText = (TextView) view.findViewById(R.id.AppV);
        showAppVersion();
    }

    private void showAppVersion()
    {
        String version = "";
        PackageManager manager = this.context.getPackageManager();
        try
        {
            // If the lookup throws, version stays empty and the label is cleared.
            version = manager.getPackageInfo(this.context.getPackageName(), 0).versionName;
        } catch(Exception e)
        {
            e.printStackTrace();
        }
        this.appVersionText.setText(version);
    }

    public void attach(CmdExecutor exe, MainActivity mainActivity)
    {
        // Registers with EventBus when given an executor and unregisters when given null, checking
        // isRegistered first so repeated calls do not fail; the activity reference is stored
        // either way.
        this.cmdExecutor = exe;
        if (cmdExecutor != null)
        {
            if (!EventBus.getDefault().isRegistered(this))
            {
                EventBus.getDefault().register(this);
                registered = true;
            }
        }
        else if (EventBus.getDefault().isRegistered(this))
        {
            EventBus.getDefault().unregister(this);
            registered = false;
        }
        this.mainActivity = mainActivity;
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent)
    {
        // Delegates to LinearLayout unchanged.
        return super.onTouchEvent(motionEvent);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVersionReceived(VersionEvent versionEvent)
    {
        // The two parts are joined with no separator. A part not received yet is left out, and
        // with neither received the placeholder stays.
        String dspPart = versionEvent.getDspVersion();
        String appPart = versionEvent.getAppVersion();
        if (dspPart == null && appPart == null)
        {
            return;
        }
        // Example: "V1.0" and "A2" give "V1.0A2". The result goes into the DSP version label, not
        // appVersionText.
        String version = (dspPart == null ? "" : dspPart) + (appPart == null ? "" : appPart);
        this.dspVersionText.setText(version);
    }
}
