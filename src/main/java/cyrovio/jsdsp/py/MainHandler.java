/*
 * Runs on the given Looper and acts on MainActivity according to msg.what. Code 6 prepares the
 * fragments. Code 5 attaches the service connector, selects tab 1, and shows the tab area and the
 * action bar. Code 7 shows the warning page. Codes 2 and 4, and any other code, do nothing.
 */
package cyrovio.jsdsp.py;

import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;

import cyrovio.dsp.DspServiceConnector;
import cyrovio.jsdsp.py.fragment.WarnFragment;

class MainHandler extends android.os.Handler {

	final MainActivity activity;

	MainHandler(MainActivity activity, Looper looper) {
		super(looper);
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {

		switch (msg.what) {

		case 6:
			activity.prepareFragments();
			break;
		case 2:
		case 4:
			break;
		case 5:
			Log.i("MainActivity",
					"MSG_SWTICH_TO_MAIN");
			// The connector is stored on the activity before registration, so later code can reach
			// it through dspServiceHelper.
			activity.dspServiceHelper = DspServiceConnector.getInstance(activity.context);
			activity.dspServiceHelper.registerActivity(activity.activity);
			activity.selectTab(1);
			activity.tabArea.setVisibility(View.VISIBLE);
			android.support.v7.app.ActionBar actionBar = activity.getSupportActionBar();
			// getSupportActionBar returns null when the activity has no action bar, so show is
			// called only when one exists.
			if (actionBar != null) {
				actionBar.show();
			}
			break;
		case 7:
			Log.i("MainActivity",
					"MSG_SWTICH_TO_WARN_FROME_WLECOME");
			// Slot 4 of the fragments array is cast to WarnFragment. It may still be null, so
			// showWarnPage runs only when the slot is filled.
			WarnFragment warnPage = (WarnFragment) activity.fragments[4];
			if (warnPage != null) {
				warnPage.showWarnPage();
			}
			break;
		default:
		}
	}
}
