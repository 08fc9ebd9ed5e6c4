/*
 * Handles clicks on the warning fragment's skip button: a click on the view with the skipwarn id
 * asks the fragment's host activity to skip to the main screen.
 */
package cyrovio.jsdsp.py.fragment;

import android.view.View;

import cyrovio.jsdsp.py.R;

class WarnSkipClickListener implements View.OnClickListener {

    final WarnFragment fragment;

    WarnSkipClickListener(WarnFragment fragment){
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.skipwarn) {
            fragment.activity.skipToMain();
        }
    }
}
