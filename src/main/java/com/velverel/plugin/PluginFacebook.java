/*
 * Connects a host plugin interface to the Facebook Android SDK for link sharing, login with a
 * profile lookup, logout and friend-list fetches. sendCommand stores the caller's request code in
 * curRequestCode and picks an action by func. Each action reports back through
 * PluginUtils.onPluginResultAsync with status 0 on success, 2 on cancel or 4 on error, then resets
 * the code to -1. The Create lifecycle event must come first: it initialises the SDK and creates
 * the callbackManager. The share and login callbacks register with that manager, and
 * onActivityResult forwards activity results to it.
 */
package com.velverel.plugin;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.velverel.lib.AlphaProgressDialog;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.internal.WebDialog;
import com.facebook.login.LoginFragment;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PluginFacebook implements InterfacePlugin {

	private static final String LOG_TAG = "SocialFacebook";
	/**
	 * Static, so setDebugMode affects every instance; LogD writes only while it is true.
	 */
	protected static boolean bDebug = false;

	/**
	 * Share parameters built by sendCommand for func 1 and read by shareToFacebook; set to null
	 * for func 4.
	 */
	private Bundle requestInfos = null;
	ShareDialog shareDialog;
	/**
	 * Makes the login callback register on the first login of this instance only, not on every
	 * login.
	 */
	private boolean m_loginInited = false;
	private boolean m_shareInited = false;
	private boolean inited = false;

	/**
	 * Request code of the command in progress, passed with its result; reset to -1 once a result
	 * is sent.
	 */
	private int curRequestCode;
	private Activity mContext;
	private ProgressDialog mSpinner;
	/**
	 * Set through changeConfigs; when true, the web share dialog reports success only if a post_id
	 * comes back.
	 */
	private boolean m_bNeedPublish = false;
	/**
	 * Set when friends are requested without a token, so a successful login fetches friends
	 * instead of the profile; cleared on login cancel or error and after the friends fetch.
	 */
	private boolean isGetFriends;
	LoginFragment uiHelper;
	private CallbackManager callbackManager;
	private int curRequestType;

	public PluginFacebook()
	{
		requestInfos = null;
		mSpinner = null;
		curRequestCode = -1;
		m_bNeedPublish = false;
		// The main activity is captured once and used for dialogs, UI-thread posting and package
		// lookups.
		mContext = PluginUtils.getInstance().getMainActivity();
	}

	protected static void LogE(String msg, Exception e) {
		Log.e(LOG_TAG, msg, e);
		e.printStackTrace();
	}

	protected static void LogD(String msg)
	{
		if(bDebug)
			Log.d(LOG_TAG, msg);
	}


	@Override
	public void setDebugMode(boolean debug)
	{
		bDebug = debug;
	}

	/**
	 * Runs on the UI thread and builds a fresh ShareDialog with its callback on each call. It
	 * shows the native link share when the SDK can show ShareLinkContent, else a web share dialog
	 * fed the whole requestInfos Bundle.
	 */
	private void shareToFacebook()
	{
		mContext.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				shareDialog = new ShareDialog(mContext);
				shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
					@Override
					public void onSuccess(Sharer.Result result) {
						PluginUtils.onPluginResultAsync(curRequestCode, 0, null);
						curRequestCode = -1;
					}

					@Override
					public void onCancel() {
						PluginUtils.onPluginResultAsync(curRequestCode, 2, null);
						curRequestCode = -1;
					}

					@Override
					public void onError(FacebookException exception) {
						LogE(exception.toString(), exception);
						PluginUtils.onPluginResultAsync(curRequestCode, 4, exception.toString());
						curRequestCode = -1;
					}
				});
				if(ShareDialog.canShow(ShareLinkContent.class))
				{
					// Only caption, description and link are mapped here, so name and picture
					// reach a share only through the web dialog path.
					ShareLinkContent linkContent = new ShareLinkContent.Builder()
							.setContentTitle(requestInfos.getString("caption"))
							.setContentDescription(requestInfos.getString("description"))
							.setContentUrl(Uri.parse(requestInfos.getString("link")))
							.build();
					shareDialog.show(linkContent);
				}
				else{
					// Fall back to the web share dialog when the native one is unavailable
					WebDialog.Builder wbuilder = new WebDialog.Builder(mContext, "share", requestInfos);
					wbuilder.setOnCompleteListener(new WebDialog.OnCompleteListener() {
						@Override
						public void onComplete(Bundle values,FacebookException error) {
							if (error == null) {
								// With needPublish set, a completion without post_id is reported
								// as status 2, and a post_id is sent as the result data.
								if (m_bNeedPublish) {
									final String postId = values.getString("post_id");
									if (postId != null) {
										PluginUtils.onPluginResultAsync(curRequestCode, 0, postId);
									} else {
										PluginUtils.onPluginResultAsync(curRequestCode, 2, null);
									}
								} else {
									PluginUtils.onPluginResultAsync(curRequestCode, 0, null);
								}

							} else if (error instanceof FacebookOperationCanceledException)
								PluginUtils.onPluginResultAsync(curRequestCode, 2, null);
							else
								PluginUtils.onPluginResultAsync(curRequestCode, 4, null);
							curRequestCode = -1;
						}
					});

					wbuilder.build().show();
				}
			}
		});
	}


	/**
	 * Shared by every spinner: cancelling the loading dialog ends the pending request with status
	 * 2 and drops the spinner so showLoading can create a new one.
	 */
	private DialogInterface.OnCancelListener mCancelListener = new DialogInterface.OnCancelListener() {

		@Override
		public void onCancel(DialogInterface dialog) {
			PluginUtils.onPluginResultAsync(curRequestCode, 2, null);
			curRequestCode = -1;
			mSpinner = null;
		}
	};

	/**
	 * Keeps at most one spinner; calls while one is showing do nothing.
	 */
	private void showLoading() {
		if ( mSpinner == null ) {
			mSpinner = new AlphaProgressDialog(mContext);
			mSpinner.show();
			mSpinner.setOnCancelListener( mCancelListener );
			mSpinner.setCancelable(true);
		}
	}

	private void closeLoading() {
		if ( mSpinner != null ) {
			mSpinner.dismiss();
			mSpinner = null;
		}
	}


	private void loginToFacebook(){
		mContext.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Read permissions asked for at every login; the Set removes duplicates before it
				// reaches LoginManager.
				List<String> permissionsList = new ArrayList<String>();
				permissionsList.add("public_profile");
				permissionsList.add("user_friends");
				permissionsList.add("email");

				Set<String> permissions = Collections.unmodifiableSet(
                        new HashSet<String>(permissionsList));

				AccessToken accesstoken = AccessToken.getCurrentAccessToken();
				Log.e("PluginFacebook","loginToFacebook()");
				// Registration has to happen before the login call below so the SDK result reaches
				// these callbacks through callbackManager.
				if (m_loginInited == false) {
					m_loginInited = true;
					LoginManager.getInstance().registerCallback(callbackManager,
							new FacebookCallback<LoginResult>() {
								@Override
								public void onSuccess(LoginResult loginResult) {
									// A login started by PluginFacebookGetFriends goes on to the
									// friends fetch; any other login fetches the user's own
									// profile.
									if(isGetFriends)
									{
										PluginFacebookGetFriends();
									}else {
										// The spinner stays up until the profile request
										// completes; closeLoading runs in its callback after the
										// result is sent.
										showLoading();
										GraphRequest request = GraphRequest.newMeRequest(
												loginResult.getAccessToken(),
												new GraphRequest.GraphJSONObjectCallback() {
													@Override
													public void onCompleted(JSONObject me,
																			GraphResponse response) {
														if (response.getError() != null) {
															Log.e("PluginFacebook", "loginToFacebook getError");
															PluginUtils.onPluginResultAsync(curRequestCode, 4, response.getError().toString());
														} else {
															Log.e("PluginFacebook", "loginToFacebook" + me.toString());
															PluginUtils.onPluginResultAsync(curRequestCode, 0, me.toString());
														}
														curRequestCode = -1;
														closeLoading();
													}
												});
										// Limits the returned profile JSON to id, name, email and
										// picture.
										request.getParameters().putString("fields", "id,name,email,picture");
										request.executeAsync();
									}
								}

								@Override
								public void onCancel() {
									isGetFriends = false;
									PluginUtils.onPluginResultAsync(curRequestCode, 2, null);
									curRequestCode = -1;
								}

								@Override
								public void onError(FacebookException exception) {
									LogE(exception.toString(),exception);
									isGetFriends = false;
									PluginUtils.onPluginResultAsync(curRequestCode, 4, exception.toString());
									curRequestCode = -1;
								}
							});
				}
				// With a current token, log out first, then log in again.
				if (accesstoken == null) {
					Log.e("PluginFacebook","logInWithReadPermissions(mContext, permissions)");
					LoginManager.getInstance().logInWithReadPermissions(mContext, permissions);
				} else {
					Log.e("PluginFacebook","LoginManager.getInstance().logOut()");
					LoginManager.getInstance().logOut();
					LoginManager.getInstance().logInWithReadPermissions(mContext, permissions);
				}
			}
		});
	}

	/**
	 * Logout is reported as success at once, with no callback from the SDK.
	 */
	private void logoutFacebook(){
		mContext.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				LoginManager.getInstance().logOut();
				PluginUtils.onPluginResultAsync(curRequestCode, 0, null);
				curRequestCode = -1;
			}
		});
	}

	@Override
	public int getPluginFunc() {
		return 18;
	}

	@Override
	public String getPluginInfo() {
		String info = "Brief:Android Facebook Plugin; ";
		info += "PluginVersion:0.1; ";
		info += "SDK Version:1.0; ";
		info += "Platform:Android; ";
		info += "Programmer:plugin_dev";
		return info;
	}

	/**
	 * Only needPublish is read; when the key is absent, the previous value is kept.
	 */
	@Override
	public void changeConfigs(JSONObject params)
	{

		if(params.has("needPublish"))
		{
			m_bNeedPublish = params.optBoolean("needPublish");
		}
	}

	// func 1 shares a link; func 4 logs in, logs out or fetches friends
	@Override
	public void sendCommand(int requestCode, int func, JSONObject params) {

		Log.e("PluginFacebook","PluginFacebook sendCommand ");
		curRequestCode = requestCode;
		// Share request: defaults come from the package name and app label, then optional text,
		// url, image and caption keys override them.
		if(func == 1)
		{
			String link = "https://play.google.com/store/apps/details?id="
					+ mContext.getPackageName();
			String name = "";
			String caption = null;
			String description = "";
			String picture = null;
			// A missing package or a bad JSON value stops the reads at that point. Fields not yet
			// read keep their defaults, and the share still goes ahead.
			try {
				PackageManager packageManager = mContext.getApplicationContext().getPackageManager();
				ApplicationInfo applicationInfo = packageManager.getApplicationInfo( mContext.getPackageName(), 0);
				name = (String)packageManager.getApplicationLabel(applicationInfo);
				// Without "text", description stays "".
				description = params.optString("text");

				if (params.has("url"))
					link = params.getString("url");

				if (params.has("image"))
				{
					String image = params.getString("image");
					// Only image values starting with http become the picture; any other value is
					// dropped.
					if(image.startsWith("http"))
						picture = image;
				}

				if (params.has("caption"))
					caption = params.getString("caption");

			} catch (PackageManager.NameNotFoundException e1) {
				e1.printStackTrace();
			} catch (JSONException e1) {
				e1.printStackTrace();
			}



			// A new Bundle is built for every share.
			requestInfos = new Bundle();
			requestInfos.putString("link",link);
			requestInfos.putString("name", name);
			// Caption and picture keys are put only when a value was found, so the Bundle lacks
			// them otherwise.
			if(caption != null)
				requestInfos.putString("caption", caption);
			requestInfos.putString("description", description);
			if(picture != null)
				requestInfos.putString("picture", picture);
			shareToFacebook();
		}else if(func == 4){
			// Order of checks: logout wins over getFriends, which wins over login. rtype is only
			// stored in curRequestType, and null params go straight to login.
			requestInfos = null;
			curRequestType = 0;
			if(params != null)
			{
				try {
					if(params.has("logout") && params.getBoolean("logout")){
						Log.e("PluginFacebook","logoutFacebook()");
						logoutFacebook();
						return;
					}
					if(params.has("getFriends") && params.getBoolean("getFriends")){
						Log.e("PluginFacebook","PluginFacebookGetFriends()");
						PluginFacebookGetFriends();
						return;
					}
					if(params.has("rtype"))
						curRequestType = params.getInt("rtype");
				}catch (JSONException e) {
					e.printStackTrace();
				}
			}
			loginToFacebook();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Must be called from the host activity so share and login dialogs deliver their results;
		// callbackManager exists only after PluginFacebookInit.
		callbackManager.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onLifeCycle(ActivityLifeCycle lifeCycle, Bundle otherParam) {
		// Only Create is handled; every other lifecycle event is ignored.
		switch(lifeCycle)
		{
			case Create:
				PluginFacebookInit();
				break;
			default:
				break;
		}
	}


	public void PluginFacebookInit(){
		// The inited flag keeps a repeated Create from initialising the SDK again or replacing
		// callbackManager, which would drop registered callbacks.
		if(inited == false) {
			inited = true;
			Log.e("PluginFacebook","PluginFacebookInit()");
			FacebookSdk.sdkInitialize(mContext);
			callbackManager = CallbackManager.Factory.create();
		}
	}

	/**
	 * With a current token, requests the friend list limited to id, name and picture and sends the
	 * JSON array as status 0. Without a token it logs in first, and the login success callback
	 * calls back here.
	 */
	public void PluginFacebookGetFriends(){
		AccessToken accesstoken = AccessToken.getCurrentAccessToken();
		if(accesstoken != null){
			GraphRequest request = GraphRequest.newMyFriendsRequest(
					accesstoken,
					new GraphRequest.GraphJSONArrayCallback() {
						@Override
						public void onCompleted(JSONArray jsonArray, GraphResponse response) {
							if (response.getError() != null) {
								Log.e("PluginFacebook","PluginFacebookGetFriends getError");
								PluginUtils.onPluginResultAsync(curRequestCode, 4, response.getError().toString());
							} else {
								Log.e("PluginFacebook","PluginFacebookGetFriends success" + jsonArray.toString());
								PluginUtils.onPluginResultAsync(curRequestCode, 0, jsonArray.toString());
							}
							// Cleared here so a later login fetches the profile again instead of
							// friends.
							isGetFriends = false;
							curRequestCode =  -1;
						}
					});
			request.getParameters().putString("fields", "id,name,picture");
			request.executeAsync();
		}else{
			// Not logged in yet: log in first, then fetch friends from the login callback
			isGetFriends = true;
			loginToFacebook();
		}

	}
}
