/*
 * Builds, shows and returns a two-button dialog whose buttons call the listener; with a null
 * listener both buttons only close the dialog.
 */
package com.drarono.lecargemproj.tools;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/** A confirm / cancel dialog that reports the choice to its listener. */
public class AlertTool {

	public interface OnAlertClickListener {
		void onConfirm();

		void onCancel();
	}

	public static AlertDialog showAlert(String title, String message, String confirm, String cancel,
			boolean cancelable, final OnAlertClickListener listener, Activity activity) {
		// When cancelable, the back key closes the dialog without calling either listener method,
		// since only the buttons report.
		AlertDialog dialog = new AlertDialog.Builder(activity).setTitle(title).setMessage(message)
				.setCancelable(cancelable)
				.setPositiveButton(confirm, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int which) {
						if (listener != null) {
							listener.onConfirm();
						}
					}
				}).setNegativeButton(cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int which) {
						if (listener != null) {
							listener.onCancel();
						}
					}
				}).create();
		// Shown before returning, so the caller gets a visible dialog it may dismiss itself.
		dialog.show();
		return dialog;
	}
}
