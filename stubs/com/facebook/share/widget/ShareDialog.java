// Stand-in of the Facebook SDK.
// The Facebook app's share screen, where an installed app answers its Intent.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookSdk;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

public class ShareDialog {

	public static final int REQUEST_CODE = 0xFB02;
	public static final String ACTION_SHARE = "com.facebook.SHARE";

	private final Activity activity;

	public ShareDialog(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Ignores contentType and needs an app for the Intent; the SDK can fall back to a web dialog.
	 */
	public static boolean canShow(Class<?> contentType) {
		return new Intent(ACTION_SHARE).resolveActivity(FacebookSdk.getApplicationContext().getPackageManager()) != null;
	}

	public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
		callbackManager.registerCallback(REQUEST_CODE, new CallbackManager.ResultCallback<Sharer.Result>(callback) {
			@Override
			protected Sharer.Result read(Intent data) {
				return new Sharer.Result();
			}
		});
	}

	public void show(ShareLinkContent content) {
		activity.startActivityForResult(new Intent(ACTION_SHARE).putExtras(content.extras), REQUEST_CODE);
	}
}
