/*
 * An edit text that ends editing when the back key is released, before the input method handles
 * the key. On release it hides the soft keyboard and the cursor, clears the public freqEditState
 * flag, and then calls any registered OnPreImeActionListener.onBack. Every constructor calls
 * initListeners, so the click, editor-action and focus listeners built around this view are
 * attached however the view is created.
 */
package cyrovio.jsdsp.py.view;

import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

public class EditTextPreIme extends AppCompatEditText {
    public boolean freqEditState;
    Context context;
    Handler handler = new ImeDelayHandler(this);
    String keepString;
    OnPreImeActionListener preImeListener;

    public interface OnPreImeActionListener {
        void onBack();

        boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent);
    }

    public EditTextPreIme(Context context) {
        super(context);
        this.context = context;
        initListeners();
    }

    public EditTextPreIme(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initListeners();
    }

    public EditTextPreIme(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initListeners();
    }

    /**
     * Asks the input method service to show the soft keyboard for this view, with no extra flags.
     */
    final void showKeyboard() {
        ((InputMethodManager) this.context.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(this, 0);
    }

    final void setFreqEditState(boolean state) {
        this.freqEditState = state;
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) this.context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard only while this view is the active input target, so dismissing an
        // edit that never opened the keyboard does nothing here.
        if (imm.isActive(this)) {
            imm.hideSoftInputFromWindow(getWindowToken(), 0);
        }
    }

    /**
     * Hides the keyboard first, then the cursor, then clears freqEditState, which
     * FilterSettingView reads to decide whether a channel change must end editing.
     */
    public void dismissEditing() {
        hideKeyboard();
        setCursorVisible(false);
        setFreqEditState(false);
    }

    /**
     * Each listener gets this view as its owner, so callbacks can reach the keyboard and state
     * methods here.
     */
    private void initListeners() {
        setOnClickListener(new EditTextShowImeListener(this));
        setOnEditorActionListener(new EditTextEditorActionListener(this));
        setOnFocusChangeListener(new EditTextFocusListener(this));
    }

    // Intercepts the back key before the IME consumes it so editing can be ended.
    @Override
    public boolean dispatchKeyEventPreIme(KeyEvent event) {
        int keyCode = event.getKeyCode();
        Log.i("aaa", "mKeyCode:" + keyCode);
        // This runs once per back press, on release, and before onBack.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            dismissEditing();
            if (this.preImeListener != null) {
                this.preImeListener.onBack();
            }
        }
        // The event still goes to the superclass, so this method observes the back key but does
        // not consume it.
        return super.dispatchKeyEventPreIme(event);
    }

    public void setKeepString(String keepString2) {
        this.keepString = keepString2;
    }

    /**
     * Only one listener is held; a later call replaces the earlier one, and passing null stops the
     * onBack callback.
     */
    public void setOnPreImeKeyListener(OnPreImeActionListener l) {
        this.preImeListener = l;
    }
}
