/*
 * A row of six mode buttons that shows a given set of modes in a fixed display order, highlights
 * the selected one and can be dimmed as a whole. setModes fills each visible button's text, icon
 * and tag, and hides the slots it doesn't need. selectMode reads those tags, so setModes must run
 * before it. Taps and long presses on every button go to listener objects built with this view.
 */
package cyrovio.jsdsp.py.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import cyrovio.jsdsp.py.ModeItem;
import cyrovio.jsdsp.py.R;

/**
 * 模式切换与自定义的界面
 */
public class ModeSwitchView extends LinearLayout {

    /**
     * Keyed by sortKey rather than by mode, because SparseArray keeps its keys in ascending order,
     * so keyAt(i) walks the modes in display order; a repeated mode overwrites its own entry.
     */
    private SparseArray<ModeItem> modeItems = new SparseArray<>();
    Context context;
    /**
     * When false, selectMode leaves every button unselected.
     */
    boolean modeEnabled = true;
    /**
     * Must match the six button ids looked up in initViews.
     */
    int modeCount = 6;
    TextView[] modeViews;

    /**
     * Values 1 to 6 get their own names; any other value, including 0, gets the Unkwown string.
     */
    private int getModeNameRes(Byte mode) {
        if (mode.byteValue() == 6) {
            return R.string.User;
        }
        if (mode.byteValue() == 5) {
            return R.string.Classic;
        }
        if (mode.byteValue() == 4) {
            return R.string.Jazz;
        }
        if (mode.byteValue() == 3) {
            return R.string.Village;
        }
        if (mode.byteValue() == 2) {
            return R.string.Rock;
        }
        if (mode.byteValue() == 1) {
            return R.string.Pop;
        }
        return R.string.Unkwown;
    }

    /**
     * Any value outside 1 to 6 falls back to the User icon.
     */
    private int getModeDrawableRes(Byte mode) {
        if (mode.byteValue() == 6) {
            return R.drawable.mode_user_btn;
        }
        if (mode.byteValue() == 5) {
            return R.drawable.mode_classic_btn;
        }
        if (mode.byteValue() == 4) {
            return R.drawable.mode_jazz_btn;
        }
        if (mode.byteValue() == 3) {
            return R.drawable.mode_village_btn;
        }
        if (mode.byteValue() == 2) {
            return R.drawable.mode_rock_btn;
        }
        if (mode.byteValue() == 1) {
            return R.drawable.mode_pop_btn;
        }
        return R.drawable.mode_user_btn;
    }

    /**
     * Callbacks that receive the raw mode byte for a tap or a long press.
     */
    public interface ModeChangeListener {
        void onModeSelected(byte mode);

        void onModeLongPressed(byte mode);
    }

    OnClickListener clickListener = new ModeClickListener(this);

    ModeChangeListener modeChangeListener;

    View.OnLongClickListener longClickListener = new ModeLongClickListener(this);

    public ModeSwitchView(Context context) {
        this(context, null);
    }

    public ModeSwitchView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.context = context;
        initViews();
    }

    private void initViews() {
        // Passing this view as the root attaches the layout to it, so the returned view can be
        // searched for the buttons.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_modeswitch, this);
        this.modeViews = new TextView[this.modeCount];
        this.modeViews[0] = view.findViewById(R.id.mode1);
        this.modeViews[1] = view.findViewById(R.id.mode2);
        this.modeViews[2] = view.findViewById(R.id.mode3);
        this.modeViews[3] = view.findViewById(R.id.mode4);
        this.modeViews[4] = view.findViewById(R.id.mode5);
        this.modeViews[5] = view.findViewById(R.id.mode6);
        // Every button shares the same two listener instances.
        for (int i = 0; i < this.modeCount; i++) {
            this.modeViews[i].setOnClickListener(this.clickListener);
            this.modeViews[i].setOnLongClickListener(this.longClickListener);
        }
    }

    /**
     * Selects the button whose tag equals mode: after setModes([5, 1]), slots 0 and 1 carry tags 5
     * and 1, so selectMode(1) highlights slot 1 and resets slot 0 to the normal color.
     */
    public void selectMode(byte mode) {
        final int selectedTextColor = android.support.v4.content.ContextCompat.getColor(this.context, R.color.selected_text_color);
        final int mainTextColor = android.support.v4.content.ContextCompat.getColor(this.context, R.color.main_text_color);
        for (int i = 0; i < this.modeCount; i++) {
            // The unboxing cast needs a Byte tag on every slot, which only setModes assigns.
            if (((Byte) this.modeViews[i].getTag()).byteValue() == mode && this.modeEnabled) {
                this.modeViews[i].setSelected(true);
                this.modeViews[i].setTextColor(selectedTextColor);
            } else {
                this.modeViews[i].setSelected(false);
                this.modeViews[i].setTextColor(mainTextColor);
            }
        }
    }

    public void setModes(List<Byte> list) {
        int size = list.size();
        // Clearing first keeps modes from an earlier call out of the new layout.
        this.modeItems.clear();
        // Serves both as the sort key for mode 5 and as the tag for hidden slots.
        Byte zero = (byte) 0;
        for (int i = 0; i < size; i++) {
            Byte mode = list.get(i);
            byte modeValue = mode;
            // sortKey is the key inside modeItems, which decides the display order
            if (modeValue == 1) {
                ModeItem item = new ModeItem();
                item.mode = mode;
                item.sortKey = (byte) 1;
                item.nameRes = getModeNameRes(mode);
                item.iconRes = getModeDrawableRes(mode);
                this.modeItems.put(item.sortKey.byteValue(), item);
            } else if (modeValue == 2) {
                ModeItem item = new ModeItem();
                item.mode = mode;
                item.sortKey = (byte) 2;
                item.nameRes = getModeNameRes(mode);
                item.iconRes = getModeDrawableRes(mode);
                this.modeItems.put(item.sortKey.byteValue(), item);
            } else if (mode.byteValue() == 3) {
                ModeItem item = new ModeItem();
                item.mode = mode;
                item.sortKey = (byte) 4;
                item.nameRes = getModeNameRes(mode);
                item.iconRes = getModeDrawableRes(mode);
                item.enabled = true;
                this.modeItems.put(item.sortKey.byteValue(), item);
            } else if (mode.byteValue() == 4) {
                ModeItem item = new ModeItem();
                item.mode = mode;
                item.sortKey = (byte) 3;
                item.nameRes = getModeNameRes(mode);
                item.iconRes = getModeDrawableRes(mode);
                this.modeItems.put(item.sortKey.byteValue(), item);
            } else if (mode.byteValue() == 5) {
                ModeItem item = new ModeItem();
                item.mode = mode;
                // Key 0 puts Classic first. For the input [1, 3, 4, 5, 6, 0], the keys are 1, 4,
                // 3, 0, 6, 5, so the order becomes 5, 1, 4, 3, 0, 6.
                item.sortKey = zero;
                item.nameRes = getModeNameRes(mode);
                item.iconRes = getModeDrawableRes(mode);
                this.modeItems.put(item.sortKey.byteValue(), item);
            } else if (mode.byteValue() == 6) {
                ModeItem item = new ModeItem();
                item.mode = mode;
                item.sortKey = (byte) 6;
                item.nameRes = getModeNameRes(mode);
                item.iconRes = getModeDrawableRes(mode);
                this.modeItems.put(item.sortKey.byteValue(), item);
            } else if (mode.byteValue() == 0) {
                ModeItem item = new ModeItem();
                item.mode = mode;
                item.sortKey = (byte) 5;
                item.nameRes = getModeNameRes(mode);
                item.iconRes = getModeDrawableRes(mode);
                this.modeItems.put(item.sortKey.byteValue(), item);
            }
        }
        // Modes 0 to 6 can fill seven keys but there are only six slots, so if all seven are
        // present, key 6 (User) gets no button.
        int itemCount = this.modeItems.size();
        for (int i = 0; i < this.modeCount; i++) {
            if (i < itemCount) {
                ModeItem item = this.modeItems.get(this.modeItems.keyAt(i));
                this.modeViews[i].setText(item.nameRes);
                Drawable drawable = getResources().getDrawable(item.iconRes);
                this.modeViews[i].setCompoundDrawablesRelativeWithIntrinsicBounds(null, drawable, null, null);
                // The mode byte stored here is what selectMode compares against.
                this.modeViews[i].setTag(item.mode);
                this.modeViews[i].setVisibility(View.VISIBLE);
            } else {
                this.modeViews[i].setVisibility(View.GONE);
                // Hidden slots still get a non-null tag, so the cast in selectMode works for them
                // too.
                this.modeViews[i].setTag(zero);
            }
        }
    }

    public void setModeChangeListener(ModeChangeListener listener) {
        this.modeChangeListener = listener;
    }

    /**
     * Besides blocking input, this fades buttons to half opacity; the current highlight stays
     * until selectMode is called again, which then clears it while disabled.
     */
    public void setModeEnable(boolean enabled) {
        this.modeEnabled = enabled;
        for (int i = 0; i < this.modeCount; i++) {
            this.modeViews[i].setEnabled(enabled);
            this.modeViews[i].setAlpha(enabled ? 1.0f : 0.5f);
        }
    }
}
