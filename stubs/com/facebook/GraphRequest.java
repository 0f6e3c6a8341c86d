// Stand-in of the Facebook SDK.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

public class GraphRequest {

	public interface GraphJSONObjectCallback {
		void onCompleted(JSONObject object, GraphResponse response);
	}

	public interface GraphJSONArrayCallback {
		void onCompleted(JSONArray objects, GraphResponse response);
	}

	private final AccessToken accessToken;
	private final Object callback;
	private final Bundle parameters = new Bundle();

	private GraphRequest(AccessToken accessToken, Object callback) {
		this.accessToken = accessToken;
		this.callback = callback;
	}

	public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
		return new GraphRequest(accessToken, callback);
	}

	public static GraphRequest newMyFriendsRequest(AccessToken accessToken, GraphJSONArrayCallback callback) {
		return new GraphRequest(accessToken, callback);
	}

	public Bundle getParameters() {
		return parameters;
	}

	/**
	 * This stub runs the request on the main looper; the SDK sends it in the background.
	 */
	public void executeAsync() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				execute();
			}
		});
	}

	/**
	 * Answers from the local JSON file named by the graph.file property, not the Graph API:
	 * accounts keyed by user id, each holding a friends list of ids.
	 */
	private void execute() {
		Object result = null;
		GraphResponse response = new GraphResponse(null);
		try {
			JSONObject accounts = new JSONObject(new String(Files.readAllBytes(
					Paths.get(System.getProperty("graph.file", "stubs/graph.json"))), StandardCharsets.UTF_8));
			String fields = parameters.getString("fields", "id,name");
			String userId = accessToken.getUserId();
			if (callback instanceof GraphJSONObjectCallback) {
				result = cut(accounts, userId, fields);
			} else {
				JSONArray friendIds = accounts.getJSONObject(userId).getJSONArray("friends");
				JSONArray friends = new JSONArray();
				for (int i = 0; i < friendIds.length(); i++)
					friends.put(cut(accounts, friendIds.getString(i), fields));
				result = friends;
			}
		} catch (IOException | JSONException e) {
			response = new GraphResponse(new FacebookException(e.toString()));
		}
		if (callback instanceof GraphJSONObjectCallback)
			((GraphJSONObjectCallback) callback).onCompleted((JSONObject) result, response);
		else
			((GraphJSONArrayCallback) callback).onCompleted((JSONArray) result, response);
	}

	private static JSONObject cut(JSONObject accounts, String userId, String fields) throws JSONException {
		JSONObject account = accounts.getJSONObject(userId);
		JSONObject object = new JSONObject();
		for (String field : fields.split(","))
			object.putOpt(field, field.equals("id") ? userId : account.opt(field));
		return object;
	}
}
