/*
 * Applies a typed cutoff frequency when the Done action fires, and refreshes the filter display
 * when onBack is called. The text is cut down to its leading digits, parsed, clamped to the range
 * from 20 to the view's maxFreq, and passed to changeFreq. Other editor actions return false and
 * are not consumed.
 */
package cyrovio.jsdsp.py.view;

import android.util.Log;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

class FilterEditorActionListener implements EditTextPreIme.OnPreImeActionListener
{
    final FilterSettingView filterView;

    @Override
    public void onBack() {
        filterView.refreshFilter();
    }

    FilterEditorActionListener(FilterSettingView v) {
        filterView = v;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            String text = filterView.cutoffFreqEdit.getEditableText().toString();
            // 20 serves as both the fallback and the lower bound: empty text, text starting with a
            // non-digit, or digits too large for an int all end up as 20.
            int value = 20;
            if (text != null) {
                if (text.length() > 0) {
                    char[] charArr = text.toCharArray();
                    StringBuilder sbFreq = new StringBuilder();
                    int i = 0;
                    // Collects digits up to the first non-digit, so "1500Hz" gives 1500 and "1.5k"
                    // gives 1.
                    do {
                        if (i >= charArr.length) {
                            break;
                        }
                        char ch = charArr[i];
                        if (ch < '0' || ch > '9') {
                            break;
                        }
                        sbFreq.append(ch);
                        i++;
                    } while (true);
                    value = 20;
                    String freqstr = sbFreq.toString();
                    if (freqstr != null) {
                        if (freqstr.length() > 0) {
                            try {
                                value = Integer.parseInt(freqstr);
                            } catch (NumberFormatException e) {
                                value = 20;
                            }
                        }
                    }
                }
            }
            if (value < 20) {
                value = 20;
            }
            // For example, with maxFreq 20000, typing 25000 sends 20000.
            if (value > filterView.maxFreq) {
                value = filterView.maxFreq;
            }
            Log.i("FilterSettingView", "edit,value:" + value);
            filterView.changeFreq(value, true);
            return true;
        }
        return false;
    }
}
