package com.velverel.lib;

import android.app.Activity;
import android.app.ProgressDialog;

// A spinner on a see-through window: only the spinner shows.
public class AlphaProgressDialog extends ProgressDialog {

	public AlphaProgressDialog(Activity activity) {
		super(activity);
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
	}
}
