/*
 * Serves simple-report data from the local SQLite database to JavaScript in the WebView through a
 * two-call handshake. A call that finds no stored result starts a background query and returns
 * null. When the query finishes, the result is kept in a field and a JavaScript function is
 * invoked through loadUrl, and the next call returns that stored value and clears it. The list
 * path reads the newest deployed report for a stage, and the detail path reads target values for
 * one target as a JSON array.
 */
package com.mitetia.analyzer.service;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.mitetia.analyzer.android.AnalyzerApplication;
import com.mitetia.analyzer.android.WebViewer;
import com.mitetia.analyzer.db.DatabaseHelper;

import java.text.DecimalFormat;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SimpleReportService {
    /**
     * Single-slot results, each filled by a background task's onPostExecute and emptied by the
     * next read or by its init method.
     */
    private String simpleReportList;
    private String simpleReportDetail;

    private WebViewer webViewer;

    public SimpleReportService(WebViewer webViewer) {
        this.webViewer = webViewer;
    }


    @JavascriptInterface
    public void initSimpleReportList() {
        simpleReportList = null;
    }

    /**
     * Returns null on the first call and the stored JSON on the call after the background query
     * completes. If the query finds no row, null is stored, so the following call sees an empty
     * slot and starts a new query instead of reporting the empty result.
     */
    @JavascriptInterface
    public String listSimpleReport(final String type, int timeout) {
        String result = null;
        if (simpleReportList != null) {
            result = simpleReportList;
            simpleReportList = null;
        } else {
            // doInBackground runs on a worker thread, while onPostExecute runs on the main thread,
            // where the WebView is driven.
            final AsyncTask<String, Void, String> asyncTask = new AsyncTask<String, Void, String>() {
                @Override
                protected String doInBackground(String... params) {
                    String type = params[0];
                    String result = null;
                    DatabaseHelper databaseHelper = ((AnalyzerApplication) webViewer.getApplication()).getDatabaseHelper();
                    SQLiteDatabase database = databaseHelper.getReadableDatabase();
                    // Sorting by year, then stage value, then modification date, all descending,
                    // puts the newest deployment first, and only that first row is read.
                    Cursor cursor = database.query("RBBMIS_SIMPLE_REPORT_DEPLOY",
                            new String[]{"SIMPLE_REPORT_NAME", "REPORT_CONTENT"},
                            "SIMPLE_REPORT_STAGE = ?",
                            new String[]{type}, null, null, "REPORT_YEAR DESC, STAGE_VALUE DESC, MODIFY_DATE DESC");
                    if (cursor.moveToNext()) {
                        String simpleReportName = cursor.getString(cursor.getColumnIndex("SIMPLE_REPORT_NAME"));
                        // The blob is decoded with the platform default charset, and both values
                        // go into one JSON object under the keys simpleReportName and
                        // simpleReportContent.
                        String reportContent = new String(cursor.getBlob(cursor.getColumnIndex("REPORT_CONTENT")));
                        JSONObject data = new JSONObject();
                        try {
                            data.put("simpleReportName", simpleReportName);
                            data.put("simpleReportContent", reportContent);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        result = data.toString();
                    }
                    cursor.close();
                    return result;
                }

                @Override
                protected void onPostExecute(String result) {
                    simpleReportList = result;
                    webViewer.loadUrl("javascript:window.simpleReportList.loadSimpleReportList();");
                };
            }.execute(type);
            // A positive timeout cancels the task after that many milliseconds. A task cancelled
            // before it finishes skips onPostExecute, so no result is stored and the JavaScript is
            // not called; cancelling a finished task has no effect. The timer runs on a daemon
            // thread.
            if (timeout > 0) {
                Timer timer = new Timer(true);
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        if (asyncTask != null)
                            asyncTask.cancel(true);
                    }
                }, timeout);
            }
        }
        return result;
    }

    @JavascriptInterface
    public void initSimpleReportDetail() {
        simpleReportDetail = null;
    }

    /**
     * Loads the data series for one target. With type "tb" it takes rows with the given stage
     * value across years; with "hb" it takes rows of the given year and keeps those whose stage
     * value matches the stage code. year is used only by "hb", stageValue only by "tb", and stage
     * must parse as an integer for "hb".
     */
    @JavascriptInterface
    public String checkSimpleReport(String id,final String type,final String year,final String stage,final String stageValue,int timeout) {
        String result = null;
        if (simpleReportDetail != null) {
            result = simpleReportDetail;
            simpleReportDetail = null;
        } else {
            final AsyncTask<String, Void, String> asyncTask = new AsyncTask<String, Void, String>() {
                @Override
                protected String doInBackground(String... params) {
                    String id = params[0];
                    Log.i("id", id);
                    String type = params[1];
                    String year = params[2];
                    String stage = params[3];
                    String stageValue = params[4];

                    DatabaseHelper databaseHelper = ((AnalyzerApplication) webViewer.getApplication()).getDatabaseHelper();
                    SQLiteDatabase database = databaseHelper.getReadableDatabase();
                    Cursor cursor = null;
                    if ("tb".equals(type)) {
                         cursor = database.query("RBBMIS_SIMPLE_REPORT_T_DATA",
                                new String[]{"STAGE_VALUE", "REPORT_YEAR","TARGET_VALUE"},
                                "TARGET_ID = ? and STAGE_VALUE = ?",
                                new String[]{id, stageValue}, null, null, "REPORT_YEAR ASC");
                    } else if ("hb".equals(type)) {
                        cursor = database.query("RBBMIS_SIMPLE_REPORT_T_DATA",
                                new String[]{"STAGE_VALUE", "REPORT_YEAR","REPORT_YEAR","TARGET_VALUE"},
                                "TARGET_ID = ? and REPORT_YEAR = ?",
                                new String[]{id, year}, null, null, "STAGE_VALUE ASC");
                    }

                    int count = 0;
                    JSONArray dataList = new JSONArray();
                    while (cursor.moveToNext()) {
                        if ("tb".equals(type)) {
                            // The check runs before the increment, so with "tb" at most five rows
                            // are taken: count goes from 0 through 4, and the sixth row breaks the
                            // loop. Because rows are sorted by ascending year, these are the five
                            // earliest years.
                            if (count > 4) {
                                break;
                            }
                        }
                        count ++;
                        String theStageValue = cursor.getString(cursor.getColumnIndex("STAGE_VALUE"));
                        String reportYear = cursor.getString(cursor.getColumnIndex("REPORT_YEAR"));
                        // Keeps at most one decimal digit and drops a trailing zero, so 12.34
                        // becomes "12.3" and 5.0 becomes "5".
                        String targetValue = new DecimalFormat("#.#").format(cursor.getDouble(cursor.getColumnIndex("TARGET_VALUE")));
                        Log.i("targetValue",""+targetValue);
                        boolean needLoadData = false;
                        if ("tb".equals(type)) {
                            needLoadData = true;
                        } else if ("hb".equals(type)) {
                            // Stages 1, 2 and 3 keep stage values starting with "Y", "B" and "J",
                            // and stage 4 keeps values starting with "0" or "1"; any other stage
                            // keeps no rows and yields an empty array.
                            switch (Integer.parseInt(stage)) {
                                case 1:
                                    if (theStageValue.startsWith("Y"))
                                        needLoadData = true;
                                    break;
                                case 2:
                                    if (theStageValue.startsWith("B"))
                                        needLoadData = true;
                                    break;
                                case 3:
                                    if (theStageValue.startsWith("J"))
                                        needLoadData = true;
                                    break;
                                case 4:
                                    if (theStageValue.startsWith("0") || theStageValue.startsWith("1"))
                                        needLoadData = true;
                                    break;
                            }
                        }
                        if (needLoadData) {
                            JSONObject data = new JSONObject();
                            try {
                                data.put("stageValue", theStageValue);
                                data.put("reportYear", reportYear);
                                data.put("targetValue", targetValue);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            dataList.put(data);
                        }
                    }
                    cursor.close();
                    // Always returns an array string, "[]" when nothing matched, so unlike the
                    // list path a finished query always leaves a non-null result for the next
                    // call.
                    return dataList.toString();
                }

                @Override
                protected void onPostExecute(String result) {
                    simpleReportDetail = result;
                    webViewer.loadUrl("javascript:window.simpleReportDetail.loadSimpleReportDetail();");
                }
            }.execute(id,type,year,stage,stageValue);
            if (timeout > 0) {
                Timer timer = new Timer(true);
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        if (asyncTask != null)
                            asyncTask.cancel(true);
                    }
                }, timeout);
            }
        }
        return result;
    }
}
