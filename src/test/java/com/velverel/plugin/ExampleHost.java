/*
 * Wires one plug-in into an Activity as a real host would. onCreate registers the Activity with
 * PluginUtils as both main activity and result listener, then builds the plug-in and passes it the
 * Create event. Activity results are forwarded to the plug-in, and results it reports are printed
 * and collected in order.
 */
package com.velverel.plugin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

// The start: a host app's main Activity, run under Robolectric. It sends one command, -Dfunc= with
// -Dparams= as JSON, and prints the results it receives and the screen or dialog that opened.
@RunWith(RobolectricTestRunner.class)
public class ExampleHost {

	/**
	 * Being a record, it compares by value, so tests can assertEquals whole lists of received
	 * results.
	 */
	public record Result(int requestCode, int ret, String msg) {
	}

	public static class HostActivity extends Activity implements PluginUtils.PluginResultListener {

		final List<Result> results = new ArrayList<Result>();
		PluginFacebook plugin;

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// Must run before any command: results arrive through PluginUtils' listener, and
			// onPluginResultAsync would throw a NullPointerException with none set.
			PluginUtils.getInstance().setMainActivity(this, this);
			plugin = new PluginFacebook();
			plugin.onLifeCycle(ActivityLifeCycle.Create, savedInstanceState);
		}

		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			// Lets the plug-in see the answers from screens it started, such as login or share.
			plugin.onActivityResult(requestCode, resultCode, data);
		}

		@Override
		public void onPluginResult(int requestCode, int ret, String msg) {
			System.out.println("received " + new Result(requestCode, ret, msg));
			results.add(new Result(requestCode, ret, msg));
		}
	}

	@Test
	public void run() throws Exception {
		HostActivity host = Robolectric.buildActivity(HostActivity.class).setup().get();
		// Defaults are func 4, the function the tests use for login, with empty params; the
		// request code is fixed at 1.
		host.plugin.sendCommand(1, Integer.parseInt(System.getProperty("func", "4")),
				new JSONObject(System.getProperty("params", "{}")));
		// Results are posted to the main looper, so nothing reaches results until it is idled.
		shadowOf(Looper.getMainLooper()).idle();
		Intent screen = shadowOf(host).getNextStartedActivity();
		if (screen != null)
			System.out.println("screen opened: " + screen.getAction() + " " + screen.getExtras());
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing())
			System.out.println("dialog opened: " + dialog.getClass().getSimpleName());
	}
}
