/*
 * Shows a welcome page and a warning page from one inflated layout and swaps between them with
 * showWarnPage. The skip button's clicks go to a WarnSkipClickListener, which reaches back through
 * this fragment's activity field to the host.
 */
package cyrovio.jsdsp.py.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cyrovio.jsdsp.py.MainActivity;
import cyrovio.jsdsp.py.R;

public class WarnFragment extends Fragment {

    View welcomePage;
    View warnPage;
    /**
     * Created by a field initializer, so it already exists when onCreateView attaches it to the
     * skip button.
     */
    View.OnClickListener skipListener = new WarnSkipClickListener(this);

    MainActivity activity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_warn, container, false);
        welcomePage = rootView.findViewById(R.id.welcome_page);
        warnPage = rootView.findViewById(R.id.warn_page);
        View skipButton = rootView.findViewById(R.id.skipwarn);
        skipButton.setOnClickListener(skipListener);
        // Assumes the host is MainActivity, since any other host fails this cast. The skip
        // listener reads this field when the button is clicked.
        activity = (MainActivity) this.getActivity();
        return rootView;
    }

    /**
     * Needs onCreateView to have run first, because both page fields are null until then.
     */
    public void showWarnPage() {
        warnPage.setVisibility(View.VISIBLE);
        welcomePage.setVisibility(View.INVISIBLE);
    }

}
