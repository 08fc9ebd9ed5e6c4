/*
 * Cancel handler for the about dialog. It detaches the VersionView that showAboutDialog attached
 * and clears MainActivity.aboutDialog, so the next About selection builds a new dialog.
 */
package cyrovio.jsdsp.py;

import android.content.DialogInterface;

import cyrovio.jsdsp.py.view.VersionView;

class AboutCancelListener implements DialogInterface.OnCancelListener {

	final MainActivity activity;

	AboutCancelListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCancel(DialogInterface dialog) {

		// Detaches the version view with nulls before the dialog reference is dropped.
		VersionView versionView = (VersionView) activity.aboutDialog.getWindow().findViewById(R.id.versionView);
		versionView.attach(null, null);
		activity.aboutDialog = null;
	}
}
