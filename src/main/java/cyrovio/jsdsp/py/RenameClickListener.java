/*
 * Click handler for the action-bar rename label; all the work, including the no-device check,
 * happens in showModifyNameDialog.
 */
package cyrovio.jsdsp.py;

import android.view.View;

class RenameClickListener implements View.OnClickListener {

	final MainActivity activity;

	RenameClickListener(MainActivity activity) {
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
