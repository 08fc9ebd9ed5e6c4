/*
 * Positive-button handler of the offline dialog. AlertDialog buttons close the dialog themselves,
 * so only the activity's reference needs clearing.
 */
package cyrovio.jsdsp.py;

import android.content.DialogInterface;

class OfflineOkListener implements DialogInterface.OnClickListener {

	final MainActivity activity;

	OfflineOkListener(MainActivity activity) {
		this.activity = activity;
	}

	/**
	 * Drops the activity's offline dialog reference, whichever button was pressed.
	 */
	@Override
	public void onClick(DialogInterface dialog,
			int which) {

		activity.offlineDialog = null;
	}
}
