/*
 * Hosts the EQ screen for the selected DSP channel, made of chSelectView, chartView and
 * freqBandView. refreshView reads the selected DspChannel from mainActivity.dspManager, hands that
 * one object to both chartView and freqBandView, then marks the selected channel and its link
 * state. EventBus events on the main thread keep the selector and save button current afterwards.
 * setCmdExecutor pushes the executor into chartView and freqBandView as well. The fragment
 * registers and redraws in onResume and when shown, and drops events and the executor in onPause,
 * onDetach and when hidden.
 */
package cyrovio.jsdsp.py.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import cyrovio.dsp.DspChannel;
import cyrovio.dsp.EqDataSet;
import cyrovio.command.CmdExecutor;
import cyrovio.event.ChannelEvent;
import cyrovio.event.ChannelIdEvent;
import cyrovio.event.ChannelNumEvent;
import cyrovio.event.ServiceConnectEvent;
import cyrovio.jsdsp.py.MainActivity;
import cyrovio.jsdsp.py.R;
import cyrovio.jsdsp.py.view.ChSelectView;
import cyrovio.jsdsp.py.view.ChartView.ChartView;
import cyrovio.jsdsp.py.view.ScrollFreqBandSetGroupView;

public class EqFragment extends android.support.v4.app.Fragment {

    /**
     * Kept in step with freqBandView and chartView by setCmdExecutor; null while unregistered.
     */
    public CmdExecutor cmdExecutor;
    /**
     * Chooses the straight-in button label in updateStraightInText.
     */
    public boolean straightIn;
    /**
     * When true, link marks come from syncChannelSelection over all channel pairs. When false,
     * refreshView uses updateLinkState for the selected channel only, and
     * onLinkRequestStateChanged filters events by scene.
     */
    boolean syncMode = true;

    MainActivity mainActivity;
    ChSelectView chSelectView;
    ChartView chartView;
    ScrollFreqBandSetGroupView freqBandView;
    TextView saveButton;
    TextView resetPeqButton;
    TextView straightInButton;
    TextView linkIndicator;


    /**
     * Both listeners keep this fragment and read its fields when invoked.
     */
    View.OnClickListener clickListener = new PeqClickListener(this);

    ChSelectView.ChSelectListener chSelectListener = new PeqSelectListener(this) ;

    private void updateLinkState(DspChannel curDspChannel){
        if (mainActivity == null || mainActivity.dspManager == null || linkIndicator == null) {
            return;
        }
        if (linkIndicator != null) {
            // Any nonzero eqLinkState counts as linked here, unlike syncChannelSelection, which
            // marks only state 2.
            boolean hasLink = curDspChannel.eqLinkState != 0;
            linkIndicator.setSelected(hasLink);
        }
    }


    private void updateSaveVisibility(){
        if (saveButton != null && mainActivity != null) {
            int cc = mainActivity.dspManager.getChannelCount();
            // The save button shows only for exactly four channels; INVISIBLE keeps its layout
            // space otherwise.
            if (cc == 4) {
                saveButton.setVisibility(View.VISIBLE);
            } else {
                saveButton.setVisibility(View.INVISIBLE);
            }
        }
    }



    /**
     * Marks the link buttons from eqLinkState; the link listener reads that mark to choose link or
     * unlink. It reads the static EqDataSet.mNumbers, not
     * the instance count used elsewhere, and steps by two: a count of 6 visits 0, 2 and 4.
     */
    private void syncChannelSelection() {
        if(mainActivity == null || mainActivity.dspManager == null) {
            return;
        }
        int cc = EqDataSet.mNumbers;
        for(int i = 0; i< cc; i+=2){
           DspChannel dspChannel = mainActivity.dspManager.getBandByIndex(i);
           // 链接状态为2时标记为已选
           boolean hasChanged = dspChannel.eqLinkState == 2;
            // Each mark goes to the even index of a pair, the same index that was read from
            // dspManager.
            chSelectView.setLinkSelected(i, hasChanged);
        }
    }

    private void setChannelSelected(int index,boolean hasChanged) {
        if (chSelectView != null) {
            chSelectView.selectChannel(index, hasChanged);
        }
    }

    private void setCmdExecutor(CmdExecutor executor) {
        Log.i("EqFragment","setViewCmdExecutor,cmdExecutor is null:" + (executor == null));
        cmdExecutor = executor;
        // Null is passed on too, so the child views lose the executor whenever the fragment
        // unregisters.
        if (freqBandView != null) {
            freqBandView.setCmdExecutor(executor);
        }
        if(chartView != null){
            chartView.setCmdExecutor(executor);
        }
    }

    final void updateStraightInText() {
        if (straightInButton == null) {
            return;
        }
        int textId = straightIn ? R.string.UnStraightIn : R.string.StraightInAll;
        straightInButton.setText(textId);
    }



    private void registerDataSetListener() {
        Log.i("EqFragment","registerDataSetListner");
        // The check avoids EventBus's exception on a second register, since onResume and
        // onHiddenChanged both reach here.
        if(!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        if (mainActivity != null) {
            // 为freqBandView和chartView设置cmdExecutor
            setCmdExecutor(mainActivity.dspService);
        }
    }

    private void refreshView(){
        if (mainActivity != null && mainActivity.dspManager != null) {
            EqDataSet dsManager = mainActivity.dspManager;
            // The same DspChannel object goes to freqBandView and chartView, so both work on one
            // model.
            DspChannel curDspChannel = dsManager.getSelectedBand();

            // 为freqBandView和chartView设置数据模型
            if (freqBandView != null) {
                freqBandView.setChannelData(curDspChannel);
            }
            if (chartView != null) {
                chartView.setChannelData(curDspChannel);
            }

            if (chSelectView != null) {
                // The channel count is set on the selector before selectChannel is called.
                chSelectView.setChannelCount(mainActivity.dspManager.getChannelCount());
            }

            boolean hasLink = curDspChannel.isLinked();
            setChannelSelected(curDspChannel.getChannelId(), hasLink);

            if (syncMode) {
                syncChannelSelection();
            } else {
                updateLinkState(curDspChannel);
            }

            // Runs only when dspManager exists; the label update after this block runs even
            // without it.
            updateSaveVisibility();
        }


        // 刷新界面显示
        updateStraightInText();
    }

    private void unregisterListeners(){
        if(EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().unregister(this);
        }
        // Also clears the executor from chartView and freqBandView.
        setCmdExecutor(null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Unregistering again after onPause does no harm, because the EventBus step is checked and
        // the executor is simply overwritten with null.
        unregisterListeners();
    }

    @Override
    public void onPause() {
        // This screen unregisters on pause, earlier than EasyModeFragment, which waits for onStop.
        Log.i("EqFragment","onPause");
        unregisterListeners();
        super.onPause();

    }

    @Override
    public void onResume() {
        // A hidden fragment is left unregistered here. onHiddenChanged(boolean) registers it and redraws once it
        // is shown.
        boolean isHide = isHidden();
        if(!isHide) {
            registerDataSetListener();
            refreshView();
        }
        super.onResume();
    }

    @Override
    public android.view.View onCreateView(android.view.LayoutInflater inflater, android.view.ViewGroup container, android.os.Bundle savedInstanceState) {
        android.view.View peqView = inflater.inflate(R.layout.fragment_eq, container, false);

        chartView = (ChartView) peqView.findViewById(R.id.ChartView);
        freqBandView =(ScrollFreqBandSetGroupView)peqView.findViewById(R.id.ScrollFreqBandSetGroup);


        resetPeqButton = (TextView) peqView.findViewById(R.id.btnResetPeq);
        saveButton = (TextView) peqView.findViewById(R.id.channel_Save);

        chSelectView = (ChSelectView)peqView.findViewById(R.id.ChSelView);
        chSelectView.setListener(chSelectListener, 3);

        mainActivity = (MainActivity) getActivity();
        // Click listeners, the executor and the handler are set only when getActivity() returned
        // non-null, so otherwise the buttons stay inert.
        if (mainActivity != null) {
            // 设置cmdExecutor
            setCmdExecutor(mainActivity.dspService);

            // 注册事件监听器
            resetPeqButton.setOnClickListener(clickListener);
            saveButton.setOnClickListener(clickListener);
            // freqBandView receives the activity's handler once per view creation.
            freqBandView.setHandler(mainActivity.handler);
        }

        return peqView;
    }



    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Log.i("EqFragment","onHiddenChanged11,hidden:" + hidden);
        // Hiding detaches events and the executor. Showing re-registers and redraws, the same
        // steps onResume() takes.
        if(hidden){
            unregisterListeners();
        }
        else{
            registerDataSetListener();
            refreshView();
        }
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /** EventBus消息处理方法 */

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChannelNumChanged(ChannelNumEvent channelNumEvent){
        int chcount = channelNumEvent.getChannelNum();
        if (chSelectView != null) {
            chSelectView.setChannelCount(chcount);
        }
        // The count from the event goes to the selector, while the save button is rechecked
        // against dspManager's own count.
        updateSaveVisibility();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCurrentChannelIdChanged(ChannelIdEvent channelIdEvent){

        if (mainActivity == null || mainActivity.dspManager == null) {
            // do not crash.
            return;
        }
        EqDataSet dsManager = mainActivity.dspManager;
        // The event payload is not read; the selection is re-read from dspManager.
        DspChannel curDspChannel = dsManager.getSelectedBand();
        boolean hasLink = curDspChannel.isLinked();
        setChannelSelected(curDspChannel.getChannelId(), hasLink);
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLinkRequestStateChanged(ChannelEvent eqLinkEvent){
        if (mainActivity == null || mainActivity.dspManager == null) {
            // do not crash.
            return;
        }
        EqDataSet dsManager = mainActivity.dspManager;
        // In sync mode every link mark is redrawn; otherwise an event for a scene other than the
        // selected one returns early.
        if (syncMode) {
            syncChannelSelection();
        } else {
            int eventScene = eqLinkEvent.channelIndex;
            int curScene = dsManager.getSelectedScene();
            if (eventScene != curScene) {
                return;
            }
            mainActivity.dspManager.getSelectedBand();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onServiceConnectStateChanged(ServiceConnectEvent connectionEvent) {
        boolean connected = connectionEvent.isConnected();
        Log.i("EqFragment","DeviceFragment,ServiceConnect:" + connected);
        // A disconnect clears the executor from this fragment and from both child views.
        if(connected) {
            setCmdExecutor(connectionEvent.getExecutor());
        } else {
            setCmdExecutor(null);
        }
    }


}
