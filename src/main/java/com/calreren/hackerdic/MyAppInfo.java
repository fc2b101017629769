/*
 * Application class that loads the dictionary into Const.mWordData when the process starts. It
 * also hands out one analytics tracker per TrackerName, creating each on first request.
 */
package com.calreren.hackerdic;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.calreren.hackerdic.Config.Const;
import com.lorsaTro.dicdata.WordFind;

import java.util.HashMap;

public class MyAppInfo extends Application {
	private static final String PROPERTY_ID = "UA-hackerdic";

	public enum TrackerName {
		APP_TRACKER
	}

	private final HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();

	@Override
	public void onCreate() {
		super.onCreate();
		// Runs in Application.onCreate, before any of the app's activities or services are
		// created.
		Const.mWordData = new WordFind(this);
		Const.mWordData.loadDicData();
	}

	/**
	 * Synchronized so that concurrent callers share one tracker per key instead of each creating
	 * its own.
	 */
	public synchronized Tracker getTracker(TrackerName trackerId) {
		if (!mTrackers.containsKey(trackerId)) {
			mTrackers.put(trackerId, GoogleAnalytics.getInstance(this).newTracker(PROPERTY_ID));
		}
		return mTrackers.get(trackerId);
	}
}
