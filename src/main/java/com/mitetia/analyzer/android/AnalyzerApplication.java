/*
 * Keeps process-wide state for the app's activities: a DatabaseHelper created on first request and
 * dropped by clearDatabaseHelper, and a flag recording that update checks were put off.
 */
package com.mitetia.analyzer.android;

import android.app.Application;

import com.mitetia.analyzer.db.DatabaseHelper;

public class AnalyzerApplication extends Application{
	
	private DatabaseHelper databaseHelper;
	/**
	 * Lives as long as the process, so once set, WebViewer.onResume skips update checks until the
	 * process restarts.
	 */
	private boolean upgradeDefferred = false;
	
	public DatabaseHelper getDatabaseHelper() {
		if (databaseHelper == null) {
			databaseHelper = new DatabaseHelper(getApplicationContext());
		}
		return databaseHelper;
	}
	
	public void clearDatabaseHelper() {
		databaseHelper.close();
		databaseHelper = null;
	}

	public boolean isUpgradeDefferred() {
		return upgradeDefferred;
	}

	public void setUpgradeDefferred(boolean upgradeDefferred) {
		this.upgradeDefferred = upgradeDefferred;
	}

	
	
	
}
