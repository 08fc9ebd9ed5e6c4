/*
 * Displays and edits the device's RGB light state. onCreateView inflates the layout, binds the
 * checkboxes, buttons, color picker and seven shortcut views to listener objects, and sets
 * mainActivity. onResume, and onHiddenChanged when the fragment is shown, then register with the
 * default EventBus, take mainActivity.dspService as executor, and copy dspManager's state into the
 * views. EventBus handlers update the views when device state changes, and the send methods turn
 * user actions into setLightParams calls. onStop and hiding unregister and set the executor to
 * null, after which the send methods skip their command.
 */
package cyrovio.jsdsp.py.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import android.support.v4.app.Fragment;

import cyrovio.command.CmdExecutor;
import cyrovio.dsp.EqDataSet;
import cyrovio.dsp.ViewCmdExecutor;
import cyrovio.event.ProfileEvent;
import cyrovio.jsdsp.event.RgbColorModeEvent;
import cyrovio.jsdsp.event.RgbColorValueEvent;
import cyrovio.event.BoolFlagEvent;
import cyrovio.event.ServiceConnectEvent;
import cyrovio.jsdsp.py.MainActivity;
import cyrovio.jsdsp.py.R;
import cyrovio.jsdsp.py.view.ColorView;

/**
 * Shows the RGB light state held in dspManager and sends changes through cmdExecutor. Every send
 * passes the full seven-value set to setLightParams and rebuilds the values it is not changing
 * from dspManager. The send methods dereference mainActivity, so onCreateView must have run first.
 */
public class RgbFragment extends Fragment {
    ColorView colorView;
    TextView rhythmButton;
    TextView colorButton;
    CheckBox blinkCheckBox;
    CheckBox colorRandomCheckBox;
    CheckBox switchCheckBox;
    TextView[] shortCutViews;
    /**
     * These listeners are built when the fragment is constructed, before any view exists, and
     * onCreateView attaches them to views.
     */
    ColorView.OnColorViewListener colorViewListener=new ColorPickListener(this);
    View.OnClickListener clickListener = new RgbClickListener(this);
    /**
     * Holds packed 0xRRGGBB values at the same indexes as shortCutViews and the ColorView markers.
     * It is filled in onCreateView and compared against in applyColor.
     */
    int[] shortCutColors;

    /**
     * Null until registerListeners or a connect event sets it, and set back to null on unregister
     * or disconnect. Every send method checks it and drops the command when it is null.
     */
    public CmdExecutor cmdExecutor;
    MainActivity mainActivity;

    /**
     * Sends the stored switch, flag and color values with a new blink mode. Slot 2 takes
     * isColorMode, slot 3 takes isColorRandom.
     */
    void sendBlinkMode(byte mode) {
        int red = mainActivity.dspManager.getRed();
        int green = mainActivity.dspManager.getGreen();
        int blue = mainActivity.dspManager.getBlue();
        boolean isSwitchChecked = mainActivity.dspManager.isLightOn();
        boolean colorMode = mainActivity.dspManager.isColorMode();
        boolean colorRandom = mainActivity.dspManager.isColorRandom();
        if (cmdExecutor != null) {
            cmdExecutor.setLightParams(isSwitchChecked, colorMode, colorRandom, mode, red, green, blue);
        }
    }


    /**
     * Selects the marker whose shortcut color equals the given color and clears every other
     * marker. It then shows the same channels in the picker.
     */
    private void applyColor(byte profileType, int red, int green, int blue) {
        boolean colorRandom = mainActivity.dspManager.isColorRandom();
        boolean bShortcut = false;
        // The channels are packed as 0xRRGGBB. For example, red 255, green 128 and blue 0 give
        // 0xFF8000, which equals shortCutColors[1].
        int color = (red << 16) | (green << 8) | blue;
        // mark the shortcut whose color matches the current one
        for (int i = 0; i < shortCutColors.length; i++) {
            if (color==shortCutColors[i]) {
                // In random mode no marker is lit, even on an exact match.
                if (colorRandom)
                    colorView.setMarkerSelected(i,false);
                else
                    colorView.setMarkerSelected(i,true);
                bShortcut = true;
            } else {
                colorView.setMarkerSelected(i,false);
            }
        }

        Log.i("RGBFragment","bShortcut:"+bShortcut);
        // The picker shows as checked only outside random mode and only when no shortcut matched.
        boolean pickerChecked=(colorRandom?false:!bShortcut);
        colorView.showColor(pickerChecked,red,green,blue);
    }

    /**
     * Replaces the executor. Passing null makes every send method skip its command.
     */
    private void setCmdExecutor(CmdExecutor cmdExecutor,EqDataSet dspManager)
    {
        Log.i("RGBFragment","setViewCmdExecutor,cmdExecutor is null:"+(cmdExecutor==null));
        this.cmdExecutor=cmdExecutor;
    }

    /**
     * Sends the new color with the stored switch state and blink mode, passing true in slot 2 and
     * false in slot 3. Choosing a color therefore also asks for color mode and turns random mode
     * off. Returns the result of setLightParams, or false when there is no executor.
     */
    boolean sendColor(int red, int green, int blue) {

        boolean isSwitchChecked = mainActivity.dspManager.isLightOn();
        mainActivity.dspManager.isColorMode();
        byte mode = mainActivity.dspManager.getBlinkMode();
        mainActivity.dspManager.isColorRandom();

        if (cmdExecutor != null) {
            return cmdExecutor.setLightParams(isSwitchChecked, true, false, mode, red, green, blue);
        }

        return false;
    }

    /**
     * Mode 0 unchecks the box and mode 1 checks it. Any other value leaves the box as it is.
     */
    private void setBlinkChecked(byte mode) {

        if (blinkCheckBox != null) {
             if (mode==0){
                 blinkCheckBox.setChecked(false);
             }else if (mode==1){
                 blinkCheckBox.setChecked(true);
             }
        }
    }

    /**
     * Each channel is shifted down and masked to 8 bits. For example, 0x00FFFF gives 0, 255 and
     * 255. The boolean result of sendColor is not used.
     */
    void setColor(int color) {
        int red = (color >> 16) & 0xFF;
        int green = (color >> 8) & 0xFF;
        int blue = color & 0xFF;
        sendColor(red, green, blue);
    }

    /**
     * The isRegistered check stops a second call from onResume or onHiddenChanged from registering
     * again, which EventBus rejects with an exception.
     */
    private void registerListeners() {
        Log.i("RGBFragment","registerDataSetListner");
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        if (mainActivity!=null) {
            // When mainActivity is null, which it is before onCreateView, the executor is left
            // unchanged.
            setCmdExecutor(mainActivity.dspService,mainActivity.dspManager);
        }
    }

    /**
     * Does nothing when mainActivity or its dspManager is null. CheckBox.setChecked notifies the
     * box's change listener whenever the checked state actually changes.
     */
    private void syncViews() {
        if (mainActivity != null) {
            if (mainActivity.dspManager != null) {
                setSwitchChecked(mainActivity.dspManager.isLightOn());
                // isColorMode drives the color button, and isColorRandom drives the random
                // checkbox.
                setColorModeSelected(mainActivity.dspManager.isColorMode());
                setColorRandomChecked(mainActivity.dspManager.isColorRandom());
                setBlinkChecked(mainActivity.dspManager.getBlinkMode());
                applyColor(mainActivity.dspManager.getRgbMode(), mainActivity.dspManager.getRed(), mainActivity.dspManager.getGreen(), mainActivity.dspManager.getBlue());
            }
        }
    }
    /**
     * The isRegistered check turns a repeated unregister, for example onStop after hiding, into a
     * no-op.
     */
    private void unregisterListeners() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        setCmdExecutor(null,null);
    }

    /**
     * colorMode fills slot 2. The other slots come from the stored state.
     */
    void sendColorMode(boolean colorMode) {
        int red = mainActivity.dspManager.getRed();
        int green = mainActivity.dspManager.getGreen();
        int blue = mainActivity.dspManager.getBlue();
        boolean isSwitchChecked = mainActivity.dspManager.isLightOn();
        byte mode = mainActivity.dspManager.getBlinkMode();
        boolean colorRandom = mainActivity.dspManager.isColorRandom();
        if (cmdExecutor != null) {
            cmdExecutor.setLightParams(isSwitchChecked, colorMode, colorRandom, mode, red, green, blue);
        }
    }

    /**
     * on fills slot 1. The other six values come from dspManager, as in the other send methods.
     */
    void sendLightSwitch(boolean on) {
        int red = mainActivity.dspManager.getRed();
        int green = mainActivity.dspManager.getGreen();
        int blue = mainActivity.dspManager.getBlue();
        boolean colorMode = mainActivity.dspManager.isColorMode();
        byte mode =mainActivity.dspManager.getBlinkMode();
        boolean colorRandom = mainActivity.dspManager.isColorRandom();
        if (cmdExecutor != null) {
            cmdExecutor.setLightParams(on, colorMode, colorRandom, mode, red, green, blue);
        }
    }

    /**
     * on fills slot 3, the random flag. The other values are read from dspManager.
     */
    void sendColorRandom(boolean on) {
        int red = mainActivity.dspManager.getRed();
        int green = mainActivity.dspManager.getGreen();
        int blue = mainActivity.dspManager.getBlue();
        boolean isSwitchChecked = mainActivity.dspManager.isLightOn();
        boolean colorMode = mainActivity.dspManager.isColorMode();
        byte mode =mainActivity.dspManager.getBlinkMode();
        if (cmdExecutor != null) {
            cmdExecutor.setLightParams(isSwitchChecked, colorMode, on, mode, red, green, blue);
        }
    }

    private void setColorModeSelected(boolean checked) {

        if (colorButton != null) {
            colorButton.setSelected(checked);
        }
    }
    private void setColorRandomChecked(boolean checked) {

        if (colorRandomCheckBox != null) {
            colorRandomCheckBox.setChecked(checked);
        }
    }


    private void setSwitchChecked(boolean checked) {

        if (switchCheckBox != null) {
              switchCheckBox.setChecked(checked);
        }
    }

    /**
     * true sends blink mode 1 and false sends 0, the same mapping that setBlinkChecked reads back.
     */
    void onBlinkChanged(boolean selected) {
        byte mode = (byte)(selected?1:0);
        sendBlinkMode(mode);
    }



    /**
     * A hidden fragment stays unregistered until onHiddenChanged shows it.
     */
    @Override
    public void onResume() {
        if (!isHidden()) {
            registerListeners();
            syncViews();
        }
        super.onResume();
    }
    @Override
    public void onStop() {
        // Stopping also clears cmdExecutor through unregisterListeners.
        Log.i("RGBFragment","onStop");
        unregisterListeners();
        super.onStop();
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // This must run before any send method or event handler, because it sets mainActivity. The
        // casts assume the layout holds these ids with these view types.
        View v = inflater.inflate(R.layout.fragment_rgb, container, false);
        colorView = (ColorView) v.findViewById(R.id.colorView);
        colorView.setOnColorViewListener(colorViewListener);

        blinkCheckBox = (CheckBox) v.findViewById(R.id.rgb_btn_blink);
        blinkCheckBox.setOnCheckedChangeListener(new BlinkCheckListener(this));
        colorRandomCheckBox=(CheckBox)v.findViewById(R.id.rgb_btn_colorRandom);
        colorRandomCheckBox.setOnCheckedChangeListener(new ColorRandomCheckListener(this));
        rhythmButton = (TextView) v.findViewById(R.id.rgb_btn_rhythm);
        rhythmButton.setOnClickListener(clickListener);
        colorButton = (TextView) v.findViewById(R.id.rgb_btn_color);
        colorButton.setOnClickListener(clickListener);
        switchCheckBox = (CheckBox) v.findViewById(R.id.rgb_btn_switch);
        switchCheckBox.setOnCheckedChangeListener(new LightSwitchCheckListener(this));

        // The order here must match shortCutColors and the shortcut cases in RgbClickListener,
        // because applyColor uses the index to pick a marker.
        shortCutViews = new TextView[7];
        shortCutViews[0] = (TextView) v.findViewById(R.id.shortCut_red);
        shortCutViews[1] = (TextView) v.findViewById(R.id.shortCut_orange);
        shortCutViews[2] = (TextView) v.findViewById(R.id.shortCut_yellow);
        shortCutViews[3] = (TextView) v.findViewById(R.id.shortCut_green);
        shortCutViews[4] = (TextView) v.findViewById(R.id.shortCut_cyan);
        shortCutViews[5] = (TextView) v.findViewById(R.id.shortCut_blue);
        shortCutViews[6] = (TextView) v.findViewById(R.id.shortCut_purple);

        for (TextView shortCutView : shortCutViews) {
            shortCutView.setOnClickListener(clickListener);
        }

        shortCutColors = new int[7];
        shortCutColors[0] = 0xFF0000;
        shortCutColors[1] = 0xFF8000;
        shortCutColors[2] = 0xFFFF00;
        shortCutColors[3] = 0x00FF00;
        shortCutColors[4] = 0x00FFFF;
        shortCutColors[5] = 0x0000FF;
        shortCutColors[6] = 0xFF00FF;


        // In the fragment lifecycle onCreateView runs before onResume, so registerListeners sees
        // this value.
        mainActivity = (MainActivity) getActivity();
        return v;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Log.i("RGBFragment","onHiddenChanged11,hidden:"+hidden);
        if (hidden) {
            unregisterListeners();
        } else {
            registerListeners();
            syncViews();
        }
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRGBBlinkModeChanged(ProfileEvent event) {
        // The profile value goes through setBlinkChecked, so only 0 and 1 change the box.
        setBlinkChecked(event.getProfile());
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRGBColorModeChanged(RgbColorModeEvent event) {
        // The event's isRhythm flag sets the color button's selected state.
        setColorModeSelected(event.isRhythm());
        setColorRandomChecked(event.isColorRandom());
        // Re-applies the stored color so the marker reflects the new random flag.
        applyColor(mainActivity.dspManager.getRgbMode(), mainActivity.dspManager.getRed(), mainActivity.dspManager.getGreen(), mainActivity.dspManager.getBlue());
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRGBColorValueChanged(RgbColorValueEvent event) {
        // Takes the color from the event, not from dspManager.
        applyColor(event.getMode(), event.getRed(), event.getGreen(), event.getBlue());
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRGBLightSwitchChanged(BoolFlagEvent event) {
        setSwitchChecked(event.isOn());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onServiceConnectStateChanged(ServiceConnectEvent event) {
        boolean isConnected = event.isConnected();
        Log.i("RGBFragment","RGBFragment,ServiceConnect:"+isConnected);
        // A disconnect, or a connect event that carries a null executor, both leave cmdExecutor
        // null.
        ViewCmdExecutor cmdExecutor=null;
        if (isConnected) {
            // This check logs the executor that is being replaced, not the new one.
            if(this.cmdExecutor==null) {
                Log.i("RGBFragment", "mViewCmdExecutor is null");
            }
             cmdExecutor=event.getExecutor();
        }
        setCmdExecutor(cmdExecutor,event.getDataSet());
    }

}
