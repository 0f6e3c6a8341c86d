// Stand-in of the Facebook SDK.
package com.facebook;

public final class AccessToken {

	private static AccessToken currentAccessToken;
	private final String userId;

	public AccessToken(String userId) {
		this.userId = userId;
	}

	public String getUserId() {
		return userId;
	}

	public static AccessToken getCurrentAccessToken() {
		return currentAccessToken;
	}

	/**
	 * Unlike the SDK, this stub persists nothing.
	 */
	public static void setCurrentAccessToken(AccessToken accessToken) {
		currentAccessToken = accessToken;
	}
}
