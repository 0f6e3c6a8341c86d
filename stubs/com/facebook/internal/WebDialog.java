// Stand-in of the Facebook SDK.
package com.facebook.internal;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;

public class WebDialog extends AlertDialog {

	public interface OnCompleteListener {
		void onComplete(Bundle values, FacebookException error);
	}

	private static int postCount = 0;
	private OnCompleteListener listener;

	private WebDialog(Context context, String action, Bundle parameters) {
		super(context);
		setTitle(parameters.getString("name"));
		setMessage(parameters.getString("description") + "\n" + parameters.getString("link"));
		// Shows its parameters as plain text with one button, not a web page; the button reports
		// success, with a post_id only when someone is signed in.
		setButton(BUTTON_POSITIVE, action, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Bundle values = new Bundle();
				AccessToken accessToken = AccessToken.getCurrentAccessToken();
				if (accessToken != null)
					values.putString("post_id", accessToken.getUserId() + "_" + ++postCount);
				listener.onComplete(values, null);
			}
		});
		setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				listener.onComplete(null, new FacebookOperationCanceledException("dialog closed"));
			}
		});
	}

	public static class Builder {

		private final WebDialog dialog;

		public Builder(Context context, String action, Bundle parameters) {
			dialog = new WebDialog(context, action, parameters);
		}

		public Builder setOnCompleteListener(OnCompleteListener listener) {
			dialog.listener = listener;
			return this;
		}

		public WebDialog build() {
			return dialog;
		}
	}
}
