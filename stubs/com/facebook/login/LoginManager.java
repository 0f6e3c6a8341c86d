// Stand-in of the Facebook SDK.
// The login screen's result (through the host's onActivityResult) signs in the user whose id it carries.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.ArrayList;
import java.util.Collection;

public class LoginManager {

	public static final int REQUEST_CODE = 0xFB01;
	public static final String ACTION_LOGIN = "com.facebook.LOGIN";
	public static final String EXTRA_PERMISSIONS = "permissions";
	public static final String EXTRA_USER_ID = "user_id";

	private static final LoginManager instance = new LoginManager();

	public static LoginManager getInstance() {
		return instance;
	}

	public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
		callbackManager.registerCallback(REQUEST_CODE, new CallbackManager.ResultCallback<LoginResult>(callback) {
			@Override
			protected LoginResult read(Intent data) {
				String userId = data.getStringExtra(EXTRA_USER_ID);
				if (userId == null)
					return null;
				AccessToken.setCurrentAccessToken(new AccessToken(userId));
				return new LoginResult(AccessToken.getCurrentAccessToken());
			}
		});
	}

	/**
	 * Starts one plain Intent for result; the SDK picks among app, browser and web login.
	 */
	public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
		Intent intent = new Intent(ACTION_LOGIN);
		intent.putStringArrayListExtra(EXTRA_PERMISSIONS, new ArrayList<String>(permissions));
		activity.startActivityForResult(intent, REQUEST_CODE);
	}

	/**
	 * Only clears the token; the SDK also clears the current Profile.
	 */
	public void logOut() {
		AccessToken.setCurrentAccessToken(null);
	}
}
