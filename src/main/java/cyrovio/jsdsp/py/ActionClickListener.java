package cyrovio.jsdsp.py;

import android.view.View;

class ActionClickListener implements View.OnClickListener {

	final MainActivity activity;

	ActionClickListener(MainActivity activity) {
		this.activity = activity;
	}

	/**
	 * Any click on the bound view opens the modify-name dialog.
	 */
	@Override
	public void onClick(View arg0) {

		activity.showModifyNameDialog();
	}
}
