/*
 * Exposes stored emphasis targets to JavaScript in the web view as a JSON array, through a
 * two-step exchange. The first call starts a background query and returns null. When the query
 * finishes, the result is cached and the page's homeView.loadEmphasisTarget() is invoked, so a
 * following call can collect it. The cache is cleared once returned, and init clears it too.
 */
package com.mitetia.analyzer.service;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.webkit.JavascriptInterface;

import com.mitetia.analyzer.android.AnalyzerApplication;
import com.mitetia.analyzer.android.WebViewer;
import com.mitetia.analyzer.db.DatabaseHelper;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EmphasisTargetService {
    private WebViewer webViewer;
    /**
     * JSON from the last finished query, held until the next loadEmphasisTarget call takes it;
     * null means nothing is waiting.
     */
    private String emphasisTarget;
    
    public EmphasisTargetService(WebViewer webViewer) {
        this.webViewer = webViewer;
    }
    
    @JavascriptInterface
    public void init() {
    	this.emphasisTarget = null;
    }

    @JavascriptInterface
    public String loadEmphasisTarget(int timeout) {
        String result = null;
        if (this.emphasisTarget != null) {
        	result = this.emphasisTarget;
        	this.emphasisTarget = null;
        } else {
	        AsyncTask<String, Void, String> asyncTask  = new AsyncTask<String, Void, String>() {
	            @Override
	            protected String doInBackground(String... params) {
	                DatabaseHelper databaseHelper = ((AnalyzerApplication) EmphasisTargetService.this.webViewer.getApplication())
	                        .getDatabaseHelper();
	                SQLiteDatabase database = databaseHelper.getReadableDatabase();
	                // Rows come newest MODIFY_DATE first, giving an array like
	                // [{"targetId":…,"targetName":…,"targetValue":…}].
	                Cursor cursor = database.query("RBBMIS_EMPHASIS_TARGET", new String[] { "EMPHASIS_TARGET_ID",
	                        "TARGET_NAME", "TARGET_VALUE" }, null, null, null, null, "MODIFY_DATE DESC");
	                JSONArray jsonArray = new JSONArray();
	                while (cursor.moveToNext()) {
	                    JSONObject jsonObject = new JSONObject();
	                    String targetId = cursor.getString(cursor.getColumnIndex("EMPHASIS_TARGET_ID"));
	                    String targetName = cursor.getString(cursor.getColumnIndex("TARGET_NAME"));
	                    String targetValue = cursor.getString(cursor.getColumnIndex("TARGET_VALUE"));
	                    try {
	                        jsonObject.put("targetId", targetId);
	                        jsonObject.put("targetName", targetName);
	                        jsonObject.put("targetValue", targetValue);
	                    } catch (JSONException e) {
	                        e.printStackTrace();
	                    }
	                    jsonArray.put(jsonObject);
	                }
	                cursor.close();
	                return jsonArray.toString();
	            }
	
	            @Override
	            protected void onPostExecute(String result) {
	                EmphasisTargetService.this.emphasisTarget = result;
	                EmphasisTargetService.this.webViewer.loadUrl("javascript:homeView.loadEmphasisTarget();");
	            }
	        }.execute();
	        if (timeout > 0) {
		        // A daemon timer, so it does not keep the process alive; cancel has no effect once
		        // the task has completed.
		        Timer timer = new Timer(true);
		        timer.schedule(new TimerTask() {
					@Override
					public void run() {
						if (asyncTask != null) {
							asyncTask.cancel(true);
						}
					}
				}, timeout);
	        }
        }
        return result;
    }
}
