/*
 * Hosts all seven screens as fragments in one container and switches between them by hiding and
 * showing, never by replacing. Start-up is timed by handler messages sent from onCreate;
 * skipToMain cancels the delayed ones and sends 5 at once. EventBus events drive four modal
 * dialogs: search, auto-connect, sync and offline. Each dialog is kept in a field that doubles as
 * an is-showing flag, so a repeated event does not stack a second dialog, and the cancel listener
 * classes clear these fields. The dspService executor arrives later through ServiceConnectEvent,
 * so it may still be null when dialogs or tabs use it.
 */
package cyrovio.jsdsp.py;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import cyrovio.dsp.DspApplication;
import cyrovio.dsp.DspServiceConnector;
import cyrovio.dsp.EqDataSet;
import cyrovio.dsp.ViewCmdExecutor;
import cyrovio.event.DeviceStateEvent;
import cyrovio.event.DisconnectedEvent;
import cyrovio.event.ModeEvent;
import cyrovio.event.ScanStateEvent;
import cyrovio.event.ServiceConnectEvent;
import cyrovio.jsdsp.py.fragment.ChFragment;
import cyrovio.jsdsp.py.fragment.DeviceFragment;
import cyrovio.jsdsp.py.fragment.EasyModeFragment;
import cyrovio.jsdsp.py.fragment.EqFragment;
import cyrovio.jsdsp.py.fragment.RgbFragment;
import cyrovio.jsdsp.py.fragment.TestFragment;
import cyrovio.jsdsp.py.fragment.WarnFragment;
import cyrovio.jsdsp.py.view.VersionView;

/**
 * The one activity. It starts on the welcome page (slot 4), shows the warning page on message 7 and
 * enters the main screens on message 5, which binds DspService. Slots: 0 device list, 1 main page,
 * 2 channels, 3 PEQ, 4 welcome/warning, 5 RGB, 6 test page.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Milliseconds from start-up to message 7. MAIN_DELAY is the same for message 5, so unless
     * skipped the warning page gets the 4000 ms between them.
     */
    static final long WARN_DELAY = 2000;
    public static final long MAIN_DELAY = 6000;
    /**
     * Milliseconds that the sync dialog stays up after sync turns inactive, before ReadyRunnable
     * runs.
     */
    static final long SYNC_DELAY = 500;

    /**
     * Shared model taken from the Application object in onCreate; listeners and fragments reach it
     * through this field.
     */
    public EqDataSet dspManager;
    /**
     * Null until ServiceConnectEvent delivers an executor; each later event replaces it.
     */
    public ViewCmdExecutor dspService;
    public Handler handler;
    Context context;
    MainActivity activity;
    /**
     * Released in onDestroy only when it is non-null; SearchCancelListener reads its executor.
     */
    DspServiceConnector dspServiceHelper;
    /**
     * Indexed by the slot numbers listed in the class comment. The entries are null until
     * prepareFragments fills them, which is why selectTab skips nulls.
     */
    Fragment[] fragments = new Fragment[7];
    View tabArea;
    /**
     * Parallel to fragments: slots 0, 4 and 6 have no tab view and hold null.
     */
    View[] tabs;

    /**
     * Each dialog field is both the handle and the is-showing flag. A field is set when its dialog
     * is shown and cleared on dismiss or by that dialog's cancel listener.
     */
    AlertDialog syncDialog;
    Runnable syncRunnable;
    /**
     * Last isEnabled value from a ModeEvent, overwritten on every sync event.
     */
    boolean syncFinished;
    AlertDialog offlineDialog;
    AlertDialog connectDialog;
    /**
     * Last connection state, written directly by onDeviceState or through setAutoConnectState. The
     * value 2 is the one that shows the connecting dialog.
     */
    byte autoConnectState;
    AlertDialog searchDialog;
    AlertDialog aboutDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before anything reads dspManager. The model is held by the Application object,
        // so it outlives this activity instance.
        dspManager = ((DspApplication) getApplication()).dspState;
        context = this;
        activity = this;
        // Bound to the main looper, so start-up messages and delayed runnables run on the UI
        // thread.
        handler = new MainHandler(this, Looper.getMainLooper());
        setContentView(R.layout.activity_main);
        tabArea = findViewById(R.id.tab_area);
        // Array positions match the fragment slots; a null marks a slot that has no tab.
        tabs = new View[]{null, findViewById(R.id.tab_main), findViewById(R.id.tab_ch), findViewById(R.id.tab_eq),
                null, findViewById(R.id.tab_rgb), null};
        // One listener instance is shared by all four tab views.
        View.OnClickListener tabListener = new TabClickListener(this);
        for (View tab : tabs) {
            if (tab != null) {
                tab.setOnClickListener(tabListener);
            }
        }
        ActionBar actionBar = getSupportActionBar();
        // Built with the action bar's themed context, so the label matches the bar's styling.
        TextView renameView = new TextView(actionBar.getThemedContext());
        renameView.setText(R.string.rename);
        renameView.setOnClickListener(new RenameClickListener(this));
        actionBar.setCustomView(renameView);
        actionBar.setDisplayShowCustomEnabled(true);
        // Hidden here with the rename view already installed.
        actionBar.hide();
        // Paired with the unregister call that comes first in onDestroy.
        EventBus.getDefault().register(this);
        // Message 6 is handled at once, 7 after WARN_DELAY and 5 after MAIN_DELAY, that is at 0,
        // 2000 and 6000 ms from now.
        handler.sendEmptyMessage(6);
        handler.sendEmptyMessageDelayed(7, WARN_DELAY);
        handler.sendEmptyMessageDelayed(5, MAIN_DELAY);
    }

    @Override
    protected void onDestroy() {
        // Unregistered first, so no event reaches an activity that is being torn down.
        EventBus.getDefault().unregister(this);
        // A null token removes every pending message and runnable, including the start-up messages
        // and any pending ReadyRunnable.
        handler.removeCallbacksAndMessages(null);
        if (dspServiceHelper != null) {
            dspServiceHelper.release();
        }
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Item ids 1 and 2 are matched in onOptionsItemSelected; keep the two in step.
        menu.add(Menu.NONE, 1, Menu.NONE, R.string.about);
        menu.add(Menu.NONE, 2, Menu.NONE, R.string.test_page);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == 1) {
            showAboutDialog();
        } else if (item.getItemId() == 2) {
            selectTab(6);
        }
        // Returns true for any item, so unknown ids are swallowed and never passed to the
        // superclass.
        return true;
    }

    /**
     * Adds every fragment once, hidden but for the welcome page.
     */
    void prepareFragments() {
        fragments[0] = new DeviceFragment();
        fragments[1] = new EasyModeFragment();
        fragments[2] = new ChFragment();
        fragments[3] = new EqFragment();
        fragments[4] = new WarnFragment();
        fragments[5] = new RgbFragment();
        fragments[6] = new TestFragment();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < fragments.length; i++) {
            transaction.add(R.id.fragment_container, fragments[i]);
            // Slot 4 stays visible, so the welcome and warning page shows as soon as this
            // transaction commits.
            if (i != 4) {
                transaction.hide(fragments[i]);
            }
        }
        // commitNow applies the transaction synchronously, so selectTab can run right after
        // without racing it.
        transaction.commitNow();
    }

    /**
     * Shows slot n and hides the others; the fragments follow through onHiddenChanged.
     */
    public void selectTab(int n) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < fragments.length; i++) {
            if (fragments[i] == null) {
                continue;
            }
            // A slot index outside 0..6 matches nothing, so every fragment ends up hidden.
            if (i == n) {
                transaction.show(fragments[i]);
            } else {
                transaction.hide(fragments[i]);
            }
        }
        // Committed synchronously before the tab highlights change, so the visible page and the
        // selected tab always agree.
        transaction.commitNow();
        for (int i = 0; i < tabs.length; i++) {
            if (tabs[i] != null) {
                // Exactly one tab is marked selected, or none for slots 0, 4 and 6.
                tabs[i].setSelected(i == n);
            }
        }
    }

    /**
     * Skip on the warning page: the pending start-up messages go, and the main screens come now.
     */
    public void skipToMain() {
        // Message 5 is removed before it is re-sent, so it is handled once and not again when the
        // delayed copy fires.
        handler.removeMessages(7);
        handler.removeMessages(5);
        handler.sendEmptyMessage(5);
    }

    /**
     * Dismisses the sync dialog if it is shown, and always forgets syncRunnable, so a later cancel
     * has no stale runnable to remove.
     */
    void dismissSyncDialog() {
        if (syncDialog != null) {
            syncDialog.dismiss();
            syncDialog = null;
        }
        syncRunnable = null;
    }

    /**
     * Records the state. The value 0 also stops the service when one is bound; other values are
     * only recorded.
     */
    void setAutoConnectState(byte state) {
        autoConnectState = state;
        if (state == 0 && dspService != null) {
            dspService.stop();
        }
    }

    /**
     * Opens the rename dialog for the current device; when there is no device name it does
     * nothing.
     */
    void showModifyNameDialog() {
        // The device name is the key under which RenameOkListener stores the remark.
        String address = dspManager.getDeviceName();
        if (address == null) {
            return;
        }
        AlertDialog dialog = new AlertDialog.Builder(this).setTitle(R.string.rename)
                .setView(R.layout.dialog_rename).create();
        // Shown before findViewById, because the dialog's content views are installed only when it
        // is shown.
        dialog.show();
        EditText editText = dialog.findViewById(R.id.rename_text);
        // The OK listener gets the text field, the key and the dialog, so it can save and close in
        // one step.
        dialog.findViewById(R.id.rename_ok).setOnClickListener(new RenameOkListener(this, editText, address, dialog));
        dialog.findViewById(R.id.rename_cancel).setOnClickListener(new DismissClickListener(this, dialog));
    }

    /**
     * Builds a new about dialog on every call; AboutCancelListener undoes the attach and clears
     * the field.
     */
    void showAboutDialog() {
        aboutDialog = new AlertDialog.Builder(this).setTitle(R.string.about).setView(R.layout.dialog_about)
                .setOnCancelListener(new AboutCancelListener(this)).create();
        aboutDialog.show();
        ((VersionView) aboutDialog.findViewById(R.id.versionView)).attach(dspService, this);
        dspManager.postDeviceNames();
    }

    /**
     * Shows a message-only dialog with the given cancel listener and returns it for the caller to
     * keep.
     */
    private AlertDialog showDialog(int message, android.content.DialogInterface.OnCancelListener cancelListener) {
        AlertDialog dialog = new AlertDialog.Builder(this).setMessage(message).setOnCancelListener(cancelListener)
                .create();
        dialog.show();
        return dialog;
    }

    /**
     * Runs on the main thread because of ThreadMode.MAIN; any earlier executor is replaced.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onServiceConnected(ServiceConnectEvent event) {
        dspService = event.getExecutor();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDisconnected(DisconnectedEvent event) {
        // Only one offline dialog shows at a time. Both OK and cancel clear the field, so the next
        // disconnect can show the dialog again.
        if (offlineDialog == null) {
            offlineDialog = new AlertDialog.Builder(this).setMessage(R.string.offline)
                    .setPositiveButton(R.string.ok, new OfflineOkListener(this))
                    .setOnCancelListener(new OfflineCancelListener(this)).create();
            offlineDialog.show();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onScanState(ScanStateEvent event) {
        // The first scanning event shows the dialog and the first non-scanning event dismisses it;
        // repeats of either are ignored.
        if (event.isScanning() && searchDialog == null) {
            searchDialog = showDialog(R.string.searching, new SearchCancelListener(this));
        } else if (!event.isScanning() && searchDialog != null) {
            searchDialog.dismiss();
            searchDialog = null;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeviceState(DeviceStateEvent event) {
        // Assigned directly, bypassing setAutoConnectState, so no event state ever stops the
        // service here.
        autoConnectState = event.getConnectState();
        // Example: states 2, 2, 1 show the dialog once and dismiss it on the 1.
        if (autoConnectState == 2 && connectDialog == null) {
            connectDialog = showDialog(R.string.auto_connecting, new ConnectCancelListener(this));
        } else if (autoConnectState != 2 && connectDialog != null) {
            connectDialog.dismiss();
            connectDialog = null;
        }
    }

    /**
     * Active: the handshake runs and the sync dialog shows. Enabled: the data is in, and the dialog
     * goes shortly after, back on the main page.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSyncStateChanged(ModeEvent event) {
        // Recorded on every event, whatever its active flag.
        syncFinished = event.isEnabled();
        // An active event that arrives while the dialog is already showing is ignored.
        if (event.isActive() && syncDialog == null) {
            syncDialog = showDialog(R.string.syncing, new SyncCancelListener(this));
        } else if (!event.isActive() && syncDialog != null) {
            // Dismissal is deferred by SYNC_DELAY. The runnable is kept so that SyncCancelListener
            // can remove it if the user cancels first.
            syncRunnable = new ReadyRunnable(this);
            handler.postDelayed(syncRunnable, SYNC_DELAY);
        }
    }
}
