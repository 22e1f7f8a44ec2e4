package com.zalratra.drawforkids;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Shows a rate dialog once launch conditions are met. Counters live in the "apprater" preferences.
 */
public class AppRater {
	/**
	 * Checks if the appropriate conditions are met to show the rate prompt. If
	 * it is appropriate, it will create the dialog and update the appropriate
	 * update values on the shared preferences of the app.
	 */
	public static void maybeShowRatePrompt(final Context context) {
		// Load preferences first
		SharedPreferences savedPrefs = context.getSharedPreferences(
			"apprater", Context.MODE_PRIVATE);

		// Check if user already opted-out
		if (savedPrefs.getBoolean("dontshowagain", false)) { return; }

		// Update preferences
		final SharedPreferences.Editor savedPrefsEditor = savedPrefs.edit();
		// The count rises on every call until the user opts out, because opt-out returns earlier.
		long launchCount = savedPrefs.getLong("launch_count", 0);
		launchCount++;
		savedPrefsEditor.putLong("launch_count", launchCount);

		// Save the first date of the app launch
		Long firstLaunch = savedPrefs.getLong("date_firstlaunch", 0);
		// 0 means no date recorded yet, so the first call stores the current time.
		if (firstLaunch == 0) {
			firstLaunch = System.currentTimeMillis();
			savedPrefsEditor.putLong("date_firstlaunch", firstLaunch);
		}

		// Check if it should show the prompt, with the conditions:
		// 1. The app has been launched at least two times.
		// 2. The app was first launched at least 24 hours ago.
		if (launchCount >= 2
			&& System.currentTimeMillis() >= (firstLaunch + (1000 * 60 * 60 * 24))) {
			// One day is 86,400,000 ms, which fits in int. The prompt returns on every qualifying
			// launch until "No, thanks".
			showRatePrompt(context, savedPrefsEditor);
		}

		// The dialog does not block, so the count and date are committed right away. The same
		// editor may be committed again from "No, thanks".
		savedPrefsEditor.commit();
	}

	public static void showRatePrompt(final Context context,
		final SharedPreferences.Editor editor) {
		final Dialog dialog = new Dialog(context);
		dialog.setTitle(R.string.rate_app_title);

		LinearLayout linearLayout = new LinearLayout(context);
		linearLayout.setOrientation(LinearLayout.VERTICAL);

		// TextView
		TextView description = new TextView(context);
		description.setText(R.string.rate_description);
		description.setWidth(240);
		description.setPadding(4, 0, 4, 10);
		linearLayout.addView(description);

		// Rate button
		Button rateButton = new Button(context);
		rateButton.setText(R.string.rate);
		rateButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					context.startActivity(new Intent(Intent.ACTION_VIEW, Uri
						.parse("market://details?id=com.zalratra.drawforkids")));
				} catch (ActivityNotFoundException e) {
					// No app store is installed to open the link.
				}
				dialog.dismiss();
			}
		});
		linearLayout.addView(rateButton);

		// Remind me later button
		Button laterButton = new Button(context);
		laterButton.setText(R.string.remind);
		laterButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		linearLayout.addView(laterButton);

		// No, thanks button
		Button noThanksButton = new Button(context);
		noThanksButton.setText(R.string.no_thanks);
		noThanksButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// With a null editor the dialog still shows, but the opt-out cannot be stored.
				if (editor != null) {
					editor.putBoolean("dontshowagain", true);
					editor.commit();
				}
				dialog.dismiss();
			}
		});
		linearLayout.addView(noThanksButton);

		// Assign the views to the dialog and show
		dialog.setContentView(linearLayout);
		dialog.show();
	}
}
