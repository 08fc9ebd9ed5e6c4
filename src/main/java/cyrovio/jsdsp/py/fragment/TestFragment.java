/*
 * A test screen that sends query, output and simulated device commands through the DSP executor
 * and shows the mode count and speaker mode names it gets back. onCreateView binds every button to
 * one TestClickListener, sets mainActivity and takes mainActivity.dspService as the executor.
 * onResume, and showing the fragment, register with the default EventBus; onPause and hiding
 * unregister. Service connect events replace cmdExecutor, and RemarkListEvent updates the count
 * text and the five speaker labels.
 */
package cyrovio.jsdsp.py.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.util.LinkedList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import android.support.v4.app.Fragment;

import cyrovio.command.CmdExecutor;
import cyrovio.event.RemarkListEvent;
import cyrovio.event.ServiceConnectEvent;
import cyrovio.jsdsp.py.MainActivity;
import cyrovio.jsdsp.py.R;

public class TestFragment extends Fragment {

    /**
     * Set in onCreateView, registerListeners and connect events. Only a disconnect event sets it
     * back to null; pausing and hiding leave it in place.
     */
    public CmdExecutor cmdExecutor;
    View.OnClickListener clickListener = new TestClickListener(this);
    /**
     * Holds the last simulated connect button that was marked selected. The disconnect click
     * clears its selected look.
     */
    View selectedButton;
    /**
     * Address of the last simulated connect, read by the disconnect button. It is null until a
     * connect button is pressed.
     */
    String deviceAddress;
    EditText dataIndexEdit;
    MainActivity mainActivity;
    TextView[] speakerModeViews;
    TextView modeNumText;
    /**
     * Taken from the position of the latest RemarkListEvent and shown by updateModeNum.
     */
    int modeTotal;

    private void setCmdExecutor(CmdExecutor cmdExecutor) {
        Log.i("TestFragment", "setViewCmdExecutor,cmdExecutor is null:" + (cmdExecutor == null));
        this.cmdExecutor = cmdExecutor;
    }

    /**
     * Passes the count to setChannelCount. cmdExecutor is dereferenced without a check here, as in
     * the three simulate helpers below.
     */
    void queryMode(int mode) {
        cmdExecutor.setChannelCount(mode);
    }

    void connectDevice(String deviceAddress) {
        // The address is stored first, so a later disconnect click targets this device.
        this.deviceAddress = deviceAddress;
        cmdExecutor.simulateConnect(deviceAddress);
    }

    void queryDevice(String deviceAddress) {
        cmdExecutor.simulateDisconnect(deviceAddress);
    }

    void scanDevice(String deviceAddress) {
        cmdExecutor.simulateScanResult(deviceAddress);
    }

    private void clearSpeakerModes() {
        // Blanks every speaker label text. The views keep their click listeners.
        for (int i = 0; i < speakerModeViews.length; i++) {
            speakerModeViews[i].setText("");
        }
    }

    private void registerListeners() {
        Log.i("TestFragment","registerDataSetListner");
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        if (mainActivity!=null) {
            setCmdExecutor(mainActivity.dspService);
        }
    }


    private void initHandler() {
        if (mainActivity != null) {
            Handler handler = mainActivity.handler;
        }
    }

    private void unregisterListeners() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    private void updateModeNum() {
        // Concatenating with an empty string turns the int into text. For example, 3 becomes "3".
        modeNumText.setText(modeTotal + "");
    }

    @Override
    public void onPause() {
        // Only EventBus delivery stops here; cmdExecutor is kept.
        Log.i("TestFragment", "onPause");
        unregisterListeners();
        super.onPause();
    }

    @Override
    public void onResume() {
        // A hidden fragment stays unregistered until onHiddenChanged shows it.
        if (!isHidden()) {
            registerListeners();
            initHandler();
        }
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The casts assume the layout holds these ids with these view types.
        View v = inflater.inflate(R.layout.fragment_test, container, false);

        ((Button) v.findViewById(R.id.queryModeNum)).setOnClickListener(clickListener);
        ((Button) v.findViewById(R.id.queryModeData)).setOnClickListener(clickListener);
        ((Button) v.findViewById(R.id.queryFirmCmd)).setOnClickListener(clickListener);
        dataIndexEdit = (EditText) v.findViewById(R.id.queryModeData_TargetIndex);
        modeNumText = (TextView) v.findViewById(R.id.ModeNum);

        // Index i sends output i through the click listener and shows remark i from
        // RemarkListEvent.
        speakerModeViews = new TextView[5];
        speakerModeViews [0] = (TextView) v.findViewById(R.id.speakerMode1);
        speakerModeViews [1] = (TextView) v.findViewById(R.id.speakerMode2);
        speakerModeViews [2] = (TextView) v.findViewById(R.id.speakerMode3);
        speakerModeViews [3] = (TextView) v.findViewById(R.id.speakerMode4);
        speakerModeViews [4] = (TextView) v.findViewById(R.id.speakerMode5);
        for (int i = 0; i < speakerModeViews .length; i++) {
            speakerModeViews [i].setOnClickListener(clickListener);
        }
        clearSpeakerModes();



        ((Button) v.findViewById(R.id.simScan_1CH)).setOnClickListener(clickListener);
        ((Button) v.findViewById(R.id.simScan_2CH)).setOnClickListener(clickListener);
        ((Button) v.findViewById(R.id.simScan_3CH)).setOnClickListener(clickListener);
        ((Button) v.findViewById(R.id.simScan_4CH)).setOnClickListener(clickListener);
        ((Button) v.findViewById(R.id.simScan_5CH)).setOnClickListener(clickListener);
        ((Button) v.findViewById(R.id.simScan_6CH)).setOnClickListener(clickListener);
        ((Button) v.findViewById(R.id.simConnected_1CH)).setOnClickListener(clickListener);
        ((Button) v.findViewById(R.id.simConnected_2CH)).setOnClickListener(clickListener);
        ((Button) v.findViewById(R.id.simConnected_3CH)).setOnClickListener(clickListener);
        ((Button) v.findViewById(R.id.simConnected_4CH)).setOnClickListener(clickListener);
        ((Button) v.findViewById(R.id.simConnected_5CH)).setOnClickListener(clickListener);
        ((Button) v.findViewById(R.id.simConnected_6CH)).setOnClickListener(clickListener);
        ((Button) v.findViewById(R.id.simRecv_1CH)).setOnClickListener(clickListener);
        ((Button) v.findViewById(R.id.simRecv_2CH)).setOnClickListener(clickListener);
        ((Button) v.findViewById(R.id.simRecv_3CH)).setOnClickListener(clickListener);
        ((Button) v.findViewById(R.id.simRecv_4CH)).setOnClickListener(clickListener);
        ((Button) v.findViewById(R.id.simDisconenct)).setOnClickListener(clickListener);

        // mainActivity must be set before the next line reads dspService, so the executor is ready
        // for clicks before onResume runs.
        mainActivity = (MainActivity) getActivity();

        setCmdExecutor(mainActivity.dspService);

        return v;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Log.i("TestFragment","onHiddenChanged11,hidden:"+hidden);
        if (hidden) {
            unregisterListeners();
        } else {
            registerListeners();
            initHandler();
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onModeTotalNumReceived(RemarkListEvent event) {
        modeTotal = event.getPosition();
        updateModeNum();
        LinkedList<String> speakerModes = event.getRemarks();
        // Remarks after the fifth are ignored. A list shorter than five leaves the remaining
        // labels with their earlier text, while a null list blanks all five.
        if (speakerModes != null) {
            for (int i = 0; i < speakerModes.size(); i++) {
                String speakerMode = speakerModes.get(i);
                if (i < speakerModeViews.length) {
                    speakerModeViews[i].setText(speakerMode);
                }
            }
        } else {
            clearSpeakerModes();
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onServiceConnectStateChanged(ServiceConnectEvent event) {
        boolean isConnected = event.isConnected();
        Log.i("TestFragment","DeviceFragment,ServiceConnect:"+isConnected);
        if (isConnected) {
            // Unlike onCreateView, this takes the executor from the event rather than from
            // mainActivity. The null check that follows logs the new value.
            cmdExecutor=event.getExecutor();
            if(this.cmdExecutor==null) {
                Log.i("TestFragment", "mViewCmdExecutor is null");
            }
        } else {
            cmdExecutor=null;
        }
    }

}
