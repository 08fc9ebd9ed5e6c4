/*
 * Shows the DSP's master volume, mute, preset EQ mode and connection state, and lets the user
 * change them. refreshView pulls the current state from mainActivity.dspManager, and later changes
 * arrive as EventBus events on the main thread. Commands go out through cmdExecutor, which
 * EasyArcListener, EasyClickListener, EasyModeSwitchListener and VolumeTouchListener read through
 * package-private fields. Registration follows visibility: onResume and becoming shown call
 * registerDataSetListener then refreshView, while onStop and becoming hidden call
 * unregisterListeners, which also clears the executor. Views exist only after onCreateView, which
 * also sets mainActivity.
 */
package cyrovio.jsdsp.py.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import java.text.DecimalFormat;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import cyrovio.command.CmdExecutor;
import cyrovio.event.ChannelNumEvent;
import cyrovio.event.DeviceStateEvent;
import cyrovio.jsdsp.event.EqCfgListEvent;
import cyrovio.event.ChannelModeEvent;
import cyrovio.event.ServiceConnectEvent;
import cyrovio.jsdsp.event.TotalMuteEvent;
import cyrovio.jsdsp.event.TotalOutputEvent;
import cyrovio.jsdsp.py.MainActivity;
import cyrovio.jsdsp.py.R;
import cyrovio.jsdsp.py.view.ArcView;
import cyrovio.jsdsp.py.view.ModeSwitchView;
import cyrovio.jsdsp.util.LongPressHelper;

public class EasyModeFragment extends android.support.v4.app.Fragment {

    /**
     * Set from getActivity() in onCreateView and null until then; onStop and onHiddenChanged skip
     * their work while it is null.
     */
    MainActivity mainActivity;
    TextView totalVolText;
    ArcView volArcView;
    TextView tabButton;

    ImageButton volAddButton;
    ImageButton volSubButton;
    ImageButton muteButton;
    TextView presetLabel;
    TextView connectStateText;
    ModeSwitchView modeSwitchView;

    LongPressHelper addRepeater;
    LongPressHelper subRepeater;


    /**
     * Null while unregistered or after a service disconnect; every sender in this fragment and its
     * listeners checks it first.
     */
    CmdExecutor cmdExecutor;

    DecimalFormat volumeFormat = new DecimalFormat("0.0");

    /**
     * Each listener keeps this fragment and reads its fields at call time, so it sees the current
     * cmdExecutor and views rather than the values at construction.
     */
    ArcView.ArcSeekBarChangeListener arcListener = new EasyArcListener(this);
    ModeSwitchView.ModeChangeListener modeListener = new EasyModeSwitchListener(this);
    View.OnClickListener clickListener = new EasyClickListener(this);
    LongPressHelper.Listener repeatListener = new VolumeTouchListener(this);

    private void updateConnectState(byte connectState) {
        if (connectStateText == null) {
            return;
        }
        int textId;
        // 3: 已连接, 2: 隐藏状态文字, 其它: 未连接
        if (connectState == 3) {
            textId = R.string.Connected;
        } else if (connectState == 2) {
            // State 2 returns here without setting text, so the previous text stays but is hidden.
            connectStateText.setVisibility(View.INVISIBLE);
            return;
        } else {
            textId = R.string.Disconnected;
        }
        connectStateText.setText(textId);
        // Needed because an earlier state 2 may have left the text invisible.
        connectStateText.setVisibility(View.VISIBLE);

    }

    /**
     * The range must be set before valueToProgress so the progress maps into the new min and
     * max. The thumb moves only when its current position rounds to a different value, so an
     * update matching the user's drag does not make it jump.
     */
    private void updateOutput(int total, int min, int max) {
        showTotalVolume(total);
        // The arguments go max first, then min.
        volArcView.setRange(max, min);
        int progress = volArcView.valueToProgress(total);
        int uiProgress = volArcView.getProgress();
        // Reads the value under the current thumb, such as where the user last dragged it, to
        // compare with the incoming total.
        double uiGain = volArcView.progressToValue(uiProgress, 1);
        int uiDestgain = (int) Math.round(uiGain);

        Log.i("EasyModeFragment", "updateOutput, progress:" + progress + " gain:" + total + " uiProgress:" + uiProgress + " uiDestgain:" + uiDestgain);
        // Example: if the thumb rounds to 12 and the device reports 12, nothing moves; a report of
        // 13 sets the thumb to valueToProgress(13).
        if (uiDestgain != total) {
            volArcView.setProgress(progress);
        }
    }

    /**
     * Called by EasyArcListener when a drag ends. Only the volume arc sends, and nothing is sent
     * while cmdExecutor is null.
     */
    void onSeekStop(android.view.View seekBar, int progress) {
        int id = seekBar.getId();
        if (id == R.id.easymode_volSeekbar) {
            double gain = volArcView.progressToValue(progress, 1);
            int destgain = (int) Math.round(gain);
            Log.i("EasyModeFragment", "seekStop,progress:" + progress + " gain:" + gain + " destgain:" + destgain);
            if (cmdExecutor != null) {
                // The cast keeps the low eight bits, so a rounded value of 200 would go out as
                // -56.
                cmdExecutor.setVolume((byte) destgain);
            }
        }
    }

    private void setCmdExecutor(CmdExecutor executor) {
        Log.i("EasyModeFragment","setViewCmdExecutor,cmdExecutor is null:" + (executor == null));
        cmdExecutor = executor;
    }


    private void updateMuteButton(boolean isMute) {
        int resId = isMute ? R.drawable.mute_s : R.drawable.mute_n;
        // muteButton is used without a check, so this needs onCreateView to have run; events reach
        // it only after onResume registers.
        muteButton.setBackgroundResource(resId);
    }

    private void updateModeEnabled(int channelCount) {
        boolean enable = true;
        // Only a count of exactly 1 disables mode switching; 0 or any other count leaves it
        // enabled.
        if(channelCount == 1) {
            enable = false;
        }
        if (modeSwitchView != null) {
            modeSwitchView.setModeEnable(enable);
        }
        float alpha = enable?1.0f:0.5f;
        // The preset label is dimmed to half opacity while switching is disabled.
        presetLabel.setAlpha(alpha);
    }

    private void registerDataSetListener() {
        Log.i("EasyModeFragment","registerDataSetListner");
        // EventBus throws if the same subscriber registers twice, so this check lets onResume and
        // onHiddenChanged both call here.
        if(!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        if (mainActivity != null) {
            // Picks up the executor directly, because a ServiceConnectEvent posted while
            // unregistered was not delivered.
            setCmdExecutor(mainActivity.dspService);
        }
    }

    void showTotalVolume(int volume) {
        // Shows the whole number only, with no decimal places.
        String text = volume + "";
        totalVolText.setText(text);
    }

    private void refreshView() {
        // Pulls the full state in one pass because events fired while unregistered were missed.
        // Nothing is updated unless both mainActivity and dspManager exist.
        if (mainActivity != null && mainActivity.dspManager != null) {
            int volMax = mainActivity.dspManager.getOutputLevelMax();
            int volMin = mainActivity.dspManager.getOutputLevelMin();
            updateOutput(mainActivity.dspManager.getOutputLevel(), volMin, volMax);
            updateMuteButton(mainActivity.dspManager.isMasterMute());
            if (modeSwitchView != null) {
                // The mode list is set before selectMode, so the selection is made among the
                // current profiles.
                modeSwitchView.setModes(mainActivity.dspManager.getProfileIds());
                int channelCount = mainActivity.dspManager.getChannelCount();
                updateModeEnabled(channelCount);
                byte eqhope = mainActivity.dspManager.getEqMode();
                modeSwitchView.selectMode(eqhope);
            }
            updateConnectState(mainActivity.dspManager.getConnectState());
        }
    }

    private void unregisterListeners(){
        if(EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().unregister(this);
        }
        // Clearing the executor makes clicks, seeks and holds send nothing until the next
        // registration.
        setCmdExecutor(null);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onResume() {
        // A hidden fragment is left unregistered here until onHiddenChanged(boolean) shows it.
        boolean isHide = isHidden();
        if (!isHide) {
            registerDataSetListener();
            refreshView();
        }
        super.onResume();
    }

    @Override
    public void onStop() {

        // Pairs with the registration done in onResume.
        Log.i("EasyModeFragment","onStop");
        if(mainActivity != null) {
            unregisterListeners();
        }
        super.onStop();
    }

    @Override
    public android.view.View onCreateView(android.view.LayoutInflater inflater, android.view.ViewGroup container, android.os.Bundle savedInstanceState) {
        // The widget fields stay null until this runs, and the update methods above depend on
        // them.
        android.view.View easyView = inflater.inflate(R.layout.fragment_main, container, false);
        modeSwitchView = (ModeSwitchView) easyView.findViewById(R.id.easymode_switchmode);
        presetLabel = (TextView) easyView.findViewById(R.id.presetEqLable);
        totalVolText = (TextView) easyView.findViewById(R.id.easymode_totalVol);
        volArcView = (ArcView) easyView.findViewById(R.id.easymode_volSeekbar);
        volArcView.setOnIArcSeekBarChangeListener(arcListener);

        volAddButton = (ImageButton) easyView.findViewById(R.id.vol_add);
        volSubButton = (ImageButton) easyView.findViewById(R.id.vol_subtract);
        muteButton = (ImageButton) easyView.findViewById(R.id.total_mute);
        tabButton = (TextView) easyView.findViewById(R.id.bt_tab);
        connectStateText = (TextView) easyView.findViewById(R.id.bt_connect_state);


        // mainActivity is first assigned here, so lifecycle and event code that runs before this
        // point sees null.
        mainActivity = (MainActivity) getActivity();
        Log.i("EasyModeFragment","onCreateView,mMainActivity is null:" + (mainActivity == null));

        if (modeSwitchView != null) {
            modeSwitchView.setModeChangeListener(modeListener);
        }
        volAddButton.setOnClickListener(clickListener);
        volSubButton.setOnClickListener(clickListener);
        muteButton.setOnClickListener(clickListener);
        tabButton.setOnClickListener(clickListener);

        if (mainActivity != null) {
            // Both long-press helpers share the activity's handler and the single
            // VolumeTouchListener, which tells the buttons apart by view id.
            addRepeater = new LongPressHelper(volAddButton, mainActivity.handler, repeatListener);
            subRepeater = new LongPressHelper(volSubButton, mainActivity.handler, repeatListener);
        }
        return easyView;
    }

    @Override
    public void onAttach(android.app.Activity activity) {
        super.onAttach(activity);
        if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
        }
    }


    @Override
    public void onAttach(android.content.Context context) {
        super.onAttach(context);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Log.i("EasyModeFragment","onHiddenChanged11,hidden:" + hidden);
        // Hiding mirrors onStop and showing mirrors onResume; nothing happens before onCreateView
        // has set mainActivity.
        if(mainActivity != null) {
            if (hidden) {
                unregisterListeners();
            } else {
                registerDataSetListener();
                refreshView();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /** EventBus消息处理方法 */

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChannelNumChanged(ChannelNumEvent channelNumEvent){
        int channelCount = channelNumEvent.getChannelNum();
        updateModeEnabled(channelCount);
        // After switching is enabled or disabled, the selection is refreshed from dspManager's
        // current EQ mode.
        byte eqHope = mainActivity.dspManager.getEqMode();
        modeSwitchView.selectMode(eqHope);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeviceStateChanged(DeviceStateEvent deviceStateEvent) {
        byte state = deviceStateEvent.getConnectState();
        Log.i("EasyModeFragment","connectState:" + state);
        updateConnectState(state);

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEqCfgListChanged(EqCfgListEvent eqCfgListEvent){

        if (mainActivity == null || mainActivity.dspManager == null) {
            // do not crash.
            return;
        }
        if (modeSwitchView != null) {
            // Replaces the whole preset list; the selected mode is not re-applied here.
            modeSwitchView.setModes(mainActivity.dspManager.getProfileIds());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEqModeChanged(ChannelModeEvent eqCfgEvent){
        byte modeId = eqCfgEvent.getMode();
        if(modeSwitchView != null){
            // Takes the mode from the event itself rather than reading dspManager.
            modeSwitchView.selectMode(modeId);
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onServiceConnectStateChanged(ServiceConnectEvent connectionEvent) {
        boolean connected = connectionEvent.isConnected();
        Log.i("EasyModeFragment","DeviceFragment,ServiceConnect:" + connected);
        // Stays null on disconnect, and also when a connect event carries no executor, which is
        // only logged.
        CmdExecutor executor =  null;
        if(connected) {
            executor = connectionEvent.getExecutor();
            if(executor == null){
                Log.i("EasyModeFragment","mViewCmdExecutor is null");
            }
        } 
        setCmdExecutor(executor);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTotalMuteChanged(TotalMuteEvent totalMuteEvent) {
        boolean isMute = totalMuteEvent.isMute();
        updateMuteButton(isMute);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTotalOutputChanged(TotalOutputEvent totalOutputEvent){
        // The range comes with each event, so updateOutput can rescale the arc before placing the
        // thumb.
        int min = totalOutputEvent.getMin();
        int max = totalOutputEvent.getMax();
        int gain = totalOutputEvent.getGain();
        Log.i("EasyModeFragment","onTotalOutputChanged, gain:" + gain);
        updateOutput(gain, min, max);
    }


}
