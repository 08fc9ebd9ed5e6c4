/*
 * OK handler of the rename dialog. It holds the text field, the device key and the dialog, all
 * captured when the dialog was built, and on click saves the text through the model before closing
 * the dialog.
 */
package cyrovio.jsdsp.py;

import android.text.Editable;
import android.view.View;
import android.widget.EditText;

class RenameOkListener implements View.OnClickListener {

	final MainActivity activity;
	final EditText editText;
	final String address;
	final android.support.v7.app.AlertDialog dialog;

	RenameOkListener(MainActivity activity, EditText editText, String address, android.support.v7.app.AlertDialog dialog) {
		this.activity = activity;
		this.editText = editText;
		this.address = address;
		this.dialog = dialog;
	}

	/**
	 * Stores the entered text as the remark for this address, then cancels the dialog. An empty
	 * entry is stored as an empty remark.
	 */
	@Override
	public void onClick(View v) {

		Editable text = editText.getText();
		// The text is passed exactly as typed, untrimmed.
		activity.dspManager.updateRemark(address, text.toString());
		dialog.cancel();
	}
}
