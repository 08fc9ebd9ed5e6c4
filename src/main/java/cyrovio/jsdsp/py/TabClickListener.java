/*
 * Maps each clicked tab view's id to a tab number for selectTab: tab_ch to 2, tab_eq to 3,
 * tab_main to 1, and tab_rgb to 5. Clicks on views with any other id are ignored.
 */
package cyrovio.jsdsp.py;

import android.view.View;

class TabClickListener implements View.OnClickListener {

	final MainActivity activity;

	TabClickListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View pressedView) {

		switch (pressedView.getId()) {
		case R.id.tab_ch:
			activity.selectTab(2);
			break;
		case R.id.tab_eq:
			activity.selectTab(3);
			break;
		case R.id.tab_main:
			activity.selectTab(1);
			break;
		case R.id.tab_rgb:
			activity.selectTab(5);
			break;
		}
	}
}
