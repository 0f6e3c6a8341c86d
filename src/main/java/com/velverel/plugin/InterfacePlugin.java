/*
 * Contract between a host app and a plug-in: the host sets debug mode and configs, sends numbered
 * commands with JSON parameters, and forwards activity results and lifecycle events.
 */
package com.velverel.plugin;

import android.content.Intent;
import android.os.Bundle;

import org.json.JSONObject;

public interface InterfacePlugin {

	void setDebugMode(boolean debug);

	int getPluginFunc();

	String getPluginInfo();

	void changeConfigs(JSONObject params);

	void sendCommand(int requestCode, int func, JSONObject params);

	void onActivityResult(int requestCode, int resultCode, Intent data);

	void onLifeCycle(ActivityLifeCycle lifeCycle, Bundle otherParam);
}
