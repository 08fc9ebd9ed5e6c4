package cyrovio.jsdsp.py;

import android.content.DialogInterface;

class ResetDialogListener implements DialogInterface.OnClickListener {

	final MainActivity activity;

	ResetDialogListener(MainActivity activity) {
		this.activity = activity;
	}

	/**
	 * Drops the activity's offline dialog reference, whichever button was pressed.
	 */
	@Override
	public void onClick(DialogInterface dialog,
			int prressed) {

		activity.offlineDialog = null;
	}
}
