package com.velverel.plugin;

// The host Activity's lifecycle events, forwarded to a plug-in's onLifeCycle.
public enum ActivityLifeCycle {
	Create, Start, Restart, Resume, Pause, Stop, Destroy
}
