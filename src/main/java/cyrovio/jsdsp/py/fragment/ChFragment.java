/*
 * Shows and edits per-channel DSP settings by binding a command executor and the activity's
 * EqDataSet into ChSetView and FilterSettingView, and mirroring the selected band's link state,
 * channel count and bass boost into ChSelectView and the buttons. EventBus subscription and
 * executor binding are switched on together in registerListeners and off together in
 * unregisterListeners, driven by onResume, onStop and onHiddenChanged. After each registration,
 * refreshChannel pulls current state from mainActivity.dspManager. Later changes arrive as events
 * on the main thread. Button clicks and channel selections go to ChFragmentClickListener and
 * ChFragmentSelectListener, which read the public cmdExecutor field at event time.
 */
package cyrovio.jsdsp.py.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import cyrovio.dsp.DspChannel;
import cyrovio.dsp.EqDataSet;
import cyrovio.dsp.ViewCmdExecutor;
import cyrovio.command.CmdExecutor;
import cyrovio.event.ChannelBassBoostEvent;
import cyrovio.event.ChannelEvent;
import cyrovio.event.ChannelIdEvent;
import cyrovio.event.ChannelNumEvent;
import cyrovio.event.ServiceConnectEvent;
import cyrovio.jsdsp.py.MainActivity;
import cyrovio.jsdsp.py.R;
import cyrovio.jsdsp.py.view.ChSelectView;
import cyrovio.jsdsp.py.view.ChSetView;
import cyrovio.jsdsp.py.view.FilterSettingView;

public class ChFragment extends Fragment
{

    private static final String TAG = "ChFragment";
    private String mParam1;
    private String mParam2;


    ChSetView chSetView;
    FilterSettingView filterSettingView;
    TextView bypassButton;
    TextView resetChButton;
    ChSelectView chSelectView;
    TextView saveButton;
    /**
     * Chooses between the two link-refresh paths. While true, refreshChannel and
     * onLinkRequestStateChanged redraw every pair's link check through updateChannelChecks. When
     * false, they only set bypassButton from the selected band.
     */
    boolean firstBind = true;

    MainActivity mainActivity;
    /**
     * Null while nothing is bound. The click and select listeners read it on every event and send
     * no command while it is null.
     */
    public CmdExecutor cmdExecutor;
    /**
     * Both listeners keep a back-reference to this fragment and read its fields when an event
     * fires, so they act on whatever executor is bound at that moment.
     */
    View.OnClickListener clickListener = new ChFragmentClickListener(this);
    ChSelectView.ChSelectListener chSelectListener = new ChFragmentSelectListener(this);


    /**
     * Forwards only after onCreateView has found chSelectView. Before that, the call is dropped.
     */
    private void setChannelChecked(int id, boolean checked)
    {
        if (null != chSelectView)
        {
            chSelectView.selectChannel(id, checked);
        }
    }

    /**
     * Stores the executor for the listeners and binds it, with the data set, into both setting
     * views. Passing null, null unbinds them. Precondition: mainActivity is set whenever
     * filterSettingView is, because mainActivity.handler is dereferenced directly.
     */
    private void setCommandExecutor(CmdExecutor cmdExecutor, EqDataSet dataSet)
    {
        Log.i(TAG, "setViewCmdExecutor,cmdExecutor is null:" + (cmdExecutor == null));
        this.cmdExecutor = cmdExecutor;

        if (filterSettingView != null)
        {
            filterSettingView.bind(cmdExecutor, dataSet);
            filterSettingView.setHandler(mainActivity.handler);
        }

        if (chSetView != null)
        {
            chSetView.bind(cmdExecutor, dataSet);
        }
    }

    /**
     * Reflects the selected band's link flag as the selected state of bypassButton. Returns
     * quietly when the activity, its dspManager or the button is missing.
     */
    private void updateBypass(DspChannel selBand)
    {
        if (mainActivity == null)
        {
            return;
        }

        EqDataSet dataSet = mainActivity.dspManager;
        if (dataSet == null)
        {
            return;
        }

        if (bypassButton == null)
        {
            return;
        }

        int chCount = EqDataSet.mNumbers;

        if (null != bypassButton)
        {
            boolean straightIn = selBand.isLinked();
            bypassButton.setSelected(straightIn);
        }
    }

    /**
     * The same isRegistered() check guards subscribing here and unsubscribing in
     * unregisterListeners, so the two stay paired. The executor is taken from dspService on the activity, not from the last
     * ServiceConnectEvent.
     */
    private void registerListeners()
    {
        Log.i(TAG, "registerDataSetListner");

        if (!EventBus.getDefault().isRegistered(this))
        {
            EventBus.getDefault().register(this);
        }

        if (mainActivity != null)
        {
            setCommandExecutor(mainActivity.dspService, mainActivity.dspManager);
        }
    }


    /**
     * Resyncs the whole screen after (re)registration. It pushes the selected band into the
     * selector check and both setting views, and the channel count into ChSelectView. Then it
     * updates the link indicators, bass boost and save button. Expects getSelectedBand() to return
     * a non-null band.
     */
    private void refreshChannel()
    {
        if (mainActivity == null)
        {
            return;
        }

        EqDataSet dataSet = mainActivity.dspManager;
        if (dataSet != null)
        {
            DspChannel selBand = dataSet.getSelectedBand();
            boolean checked = selBand.isLinked();
            setChannelChecked(selBand.getChannelId(), checked);

            if (filterSettingView != null)
            {
                filterSettingView.setChannelData(selBand);
            }
            if (null != chSelectView)
            {
                chSelectView.setChannelCount(mainActivity.dspManager.getChannelCount());

            }

            if (chSetView != null)
            {
                chSetView.setChannelData(selBand);
            }

            if (firstBind)
            {
                updateChannelChecks();
            }
            else
            {
                updateBypass(selBand);
            }

            // Both reread getChannelCount() from dspManager, so they use the same count just given
            // to chSelectView.
            updateChannelNum();
            updateSaveVisibility();
        }
    }

    /**
     * Counterpart of registerListeners. It also unbinds both setting views, so the listeners find
     * cmdExecutor null and send nothing while the fragment is stopped or hidden.
     */
    private void unregisterListeners()
    {
        if (EventBus.getDefault().isRegistered(this))
        {
            EventBus.getDefault().unregister(this);
        }
        setCommandExecutor(null, null);
    }

    /**
     * Steps through even indexes below EqDataSet.mNumbers and takes each pair's link flag from its
     * even band. For example, with mNumbers 6 it reads bands 0, 2 and 4; odd bands are never
     * consulted.
     */
    private void updateChannelChecks()
    {
        if (mainActivity == null)
        {
            return;
        }

        EqDataSet dataSet = mainActivity.dspManager;
        if (dataSet == null)
        {
            return;
        }

        if (chSelectView == null)
        {
            return;
        }

        int chCount = EqDataSet.mNumbers;

        // link state is kept per channel pair
        for (int i = 0; i < chCount; i += 2)
        {
            DspChannel band = mainActivity.dspManager.getBandByIndex(i);
            boolean straightIn = band.isLinked();
            chSelectView.setLinkSelected(i, straightIn);
        }

    }


    /**
     * Shows the save button only when dspManager reports exactly four channels. Any other count,
     * including 0, uses INVISIBLE, so the layout keeps the button's space.
     */
    private void updateSaveVisibility()
    {
        if (saveButton == null)
        {
            return;
        }

        MainActivity activity = mainActivity;

        if (activity == null)
        {
            return;
        }

        int channelNum = activity.dspManager.getChannelCount();
        if (channelNum == 4)
        {
            saveButton.setVisibility(View.VISIBLE);
        }
        else
        {
            saveButton.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * Asks chSetView to show or hide the bass-boost control for the current channel count and
     * scene. Only when that returns 0 is the control's selected state loaded from
     * isBandEnabledSaved for the scene. Precondition: mainActivity and its dspManager are
     * non-null.
     */
    private void updateChannelNum()
    {
        if (chSetView == null)
        {
            return;
        }
        int channelCount = mainActivity.dspManager.getChannelCount();
        int selScene = mainActivity.dspManager.getSelectedScene();
        int result = chSetView.showBassBoost(channelCount, selScene);
        if (0 == result)
        {
            boolean hasValue = mainActivity.dspManager.isBandEnabledSaved(selScene);
            chSetView.setBassBoostSelected(hasValue);
        }
    }

    public ChFragment()
    {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Reads "param1" and "param2" only when getArguments() is non-null. Otherwise both stay null.
        if (getArguments() != null)
        {
            mParam1 = getArguments().getString("param1");
            mParam2 = getArguments().getString("param2");
        }
    }

    /**
     * The cast throws ClassCastException if the host is not a MainActivity. Click handlers are
     * attached only when getActivity() returned non-null.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_ch, container, false);

        chSetView = view.findViewById(R.id.ChannelSet);
        filterSettingView = view.findViewById(R.id.filtersetting);
        resetChButton = view.findViewById(R.id.btnResetCh);
        saveButton = view.findViewById(R.id.channel_Save);

        chSelectView = view.findViewById(R.id.ChSelView);
        chSelectView.setListener(chSelectListener, 2);

        mainActivity = (MainActivity) getActivity();
        if (mainActivity != null)
        {
            resetChButton.setOnClickListener(clickListener);
            saveButton.setOnClickListener(clickListener);
        }

        return view;
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
        }
        else
        {
        }
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
    }

    @Override
    public void onResume()
    {
        // Registration and refresh run only when isHidden() is false, the same pair as the shown branch
        // of onHiddenChanged(boolean).
        if (!isHidden())
        {
            registerListeners();
            refreshChannel();
        }
        super.onResume();
    }

    /**
     * Unbinds and unsubscribes. Events posted while stopped are not delivered here, and onResume
     * relies on refreshChannel to recompute the state.
     */
    @Override
    public void onStop()
    {
        Log.i(TAG, "onStop");
        unregisterListeners();
        super.onStop();
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    /**
     * Toggles the same register/unregister pair as the lifecycle. A hidden fragment therefore
     * sends no commands and resyncs from dspManager when shown again.
     */
    @Override
    public void onHiddenChanged(boolean hidden)
    {
        super.onHiddenChanged(hidden);
        Log.i(TAG, "onHiddenChanged11,hidden:" + hidden);
        if (hidden)
        {
            unregisterListeners();
        }
        else
        {
            registerListeners();
            refreshChannel();
        }
    }

    /**
     * The event's contents are ignored. The new selection is read from
     * dspManager.getSelectedBand(), and only the selector check and the bass-boost control are
     * updated.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCurrentChannelIdChanged(ChannelIdEvent event)
    {
        if (mainActivity != null)
        {
            EqDataSet dataSet = mainActivity.dspManager;
            if (dataSet != null)
            {
                DspChannel selBand = dataSet.getSelectedBand();
                boolean checked = selBand.isLinked();
                setChannelChecked(selBand.getChannelId(), checked);
                updateChannelNum();
            }
        }

    }

    /**
     * Takes the count from the event for ChSelectView. updateChannelNum and updateSaveVisibility
     * read getChannelCount() from dspManager instead, so the two sources are expected to agree.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChannelNumChanged(ChannelNumEvent event)
    {
        int channelNum = event.getChannelNum();

        if (null != chSelectView)
        {
            chSelectView.setChannelCount(channelNum);
        }

        updateChannelNum();
        updateSaveVisibility();
    }

    /**
     * With firstBind true, redraws all pair link checks and the selected channel's check.
     * Otherwise it drops events whose channelIndex differs from the selected scene (for example,
     * channelIndex 2 while scene 0 is selected) and updates only bypassButton.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLinkRequestStateChanged(ChannelEvent event)
    {
        if (mainActivity != null)
        {
            EqDataSet eqDataSet = mainActivity.dspManager;
            if (eqDataSet != null)
            {
                if (firstBind)
                {
                    updateChannelChecks();
                    DspChannel selBand = mainActivity.dspManager.getSelectedBand();
                    boolean checked = selBand.isLinked();
                    setChannelChecked(selBand.getChannelId(), checked);
                }
                else
                {
                    if (event.channelIndex != eqDataSet.getSelectedScene())
                    {
                        return;
                    }
                    updateBypass(mainActivity.dspManager.getSelectedBand());
                }
            }
        }

    }

    /**
     * Rereads the saved bass-boost flag for the selected scene from dspManager rather than from
     * the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChannelBassBoostChanged(ChannelBassBoostEvent event)
    {
        if (mainActivity != null)
        {
            EqDataSet eqDataSet = mainActivity.dspManager;
            if (eqDataSet != null)
            {
                if (chSetView != null)
                {
                    int selScene = eqDataSet.getSelectedScene();
                    boolean hasValue = mainActivity.dspManager.isBandEnabledSaved(selScene);
                    chSetView.setBassBoostSelected(hasValue);
                }

            }
        }

    }

    /**
     * On connect, binds the event's executor. On disconnect, binds null but still passes
     * event.getDataSet() to the views. Unlike registerListeners, the executor here comes from the
     * event, not from mainActivity.dspService.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onServiceConnectStateChanged(ServiceConnectEvent event)
    {
        boolean serviceConnect = event.isConnected();
        Log.i(TAG, "DeviceFragment,ServiceConnect:" + serviceConnect);
        ViewCmdExecutor viewCmdExecutor = null;
        if (serviceConnect)
        {
            if (this.cmdExecutor == null)
            {
                Log.i(TAG, "mViewCmdExecutor is null");
            }

            viewCmdExecutor = event.getExecutor();
        }

        setCommandExecutor(viewCmdExecutor, event.getDataSet());
    }
}
