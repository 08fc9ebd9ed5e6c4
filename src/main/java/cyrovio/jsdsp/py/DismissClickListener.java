/*
 * Click listener that cancels the dialog it was built with whenever its view is clicked.
 */
package cyrovio.jsdsp.py;

import android.view.View;

class DismissClickListener implements View.OnClickListener {

	final MainActivity activity;

	final android.support.v7.app.AlertDialog dialog;

	DismissClickListener(MainActivity activity, android.support.v7.app.AlertDialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {

		// cancel, unlike dismiss, also runs any cancel listener set on the dialog before the
		// dialog closes.
		dialog.cancel();
	}
}
