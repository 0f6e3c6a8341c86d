// Stand-in of the Facebook SDK.
// Hands each activity result to what registered on its request code.
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public class CallbackManager {

	public static final String EXTRA_ERROR = "error";

	private final Map<Integer, ResultCallback<?>> callbacks = new HashMap<Integer, ResultCallback<?>>();

	public static class Factory {
		public static CallbackManager create() {
			return new CallbackManager();
		}
	}

	// An error text calls onError; RESULT_OK calls onSuccess with read()'s non-null value; else onCancel.
	public static abstract class ResultCallback<RESULT> {

		private final FacebookCallback<RESULT> callback;

		public ResultCallback(FacebookCallback<RESULT> callback) {
			this.callback = callback;
		}

		protected abstract RESULT read(Intent data);

		void onActivityResult(int resultCode, Intent data) {
			if (data == null)
				data = new Intent();
			String error = data.getStringExtra(EXTRA_ERROR);
			RESULT result = resultCode == Activity.RESULT_OK && error == null ? read(data) : null;
			if (error != null)
				callback.onError(new FacebookException(error));
			else if (result != null)
				callback.onSuccess(result);
			else
				callback.onCancel();
		}
	}

	public void registerCallback(int requestCode, ResultCallback<?> callback) {
		callbacks.put(requestCode, callback);
	}

	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		ResultCallback<?> callback = callbacks.get(requestCode);
		if (callback != null)
			callback.onActivityResult(resultCode, data);
		// With no callback for the code this stub returns false; the SDK first tries its static
		// callbacks.
		return callback != null;
	}
}
