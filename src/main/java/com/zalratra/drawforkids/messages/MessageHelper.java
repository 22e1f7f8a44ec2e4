/*
 * Shows confirm dialogs and short toasts over the activity last passed to attach. attach must come
 * before either call, since both build on that activity.
 */
package com.zalratra.drawforkids.messages;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Toast;

import com.zalratra.drawforkids.R;

/**
 * Dialogs and toasts shown over the activity it is attached to.
 */
public class MessageHelper {
	/**
	 * Replaced on every attach, so the helper always shows over the most recently attached
	 * activity.
	 */
	private Activity activity;

	public void attach(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Asks with OK and Cancel; OK runs onConfirm and Cancel runs onDecline.
	 */
	public void showConfirmDialog(String message, final Runnable onConfirm, final Runnable onDecline) {
		// Both runnables must be non-null, since each button runs its own without a check. Closing
		// the dialog by back or by an outside tap runs neither.
		new AlertDialog.Builder(activity)
			.setMessage(message)
			.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					onConfirm.run();
				}
			})
			.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					onDecline.run();
				}
			})
			.show();
	}

	public void showToast(int resId) {
		Toast.makeText(activity, resId, Toast.LENGTH_SHORT).show();
	}
}
