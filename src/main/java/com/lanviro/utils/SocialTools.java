package com.lanviro.utils;

import android.app.Activity;
import android.content.Intent;

public class SocialTools {

	/**
	 * Opens the share chooser with the title as subject and the link as text.
	 */
	public static void shareItem(Activity activity, String title, String link) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, title);
		intent.putExtra(Intent.EXTRA_TEXT, link);
		activity.startActivity(Intent.createChooser(intent, "Share via"));
	}
}
