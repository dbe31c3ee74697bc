/*
 * Feeds database content to JavaScript in a WebView through a two-call handshake used by all three
 * query methods. On the first call the method finds its cache field null, starts an AsyncTask that
 * reads SQLite on a background thread, and returns null. When the task finishes, onPostExecute
 * stores the JSON array string in the field and runs a JavaScript callback. The page then calls
 * the same method again, which returns the cached string and clears the field. An optional timeout
 * cancels a slow task, and initColumns and init discard cached results that have not been picked
 * up.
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
import org.json.JSONObject;

/**
 * 栏目
 */
public class ColumnService {

    /**
     * JSON array text produced by loadColumns; it is non-null only between a finished query and
     * the next loadColumns call that takes it.
     */
    private String columnList;

    /**
     * JSON array text produced by listThemes, held until the page calls listThemes again.
     */
    private String data;

    /**
     * JSON array text produced by listCharts, held until the page calls listCharts again.
     */
    private String chartList;

    /**
     * Gives access to the application's DatabaseHelper and runs the JavaScript callbacks.
     */
    private WebViewer webViewer;

    public ColumnService(WebViewer webViewer) {
        super();
        this.webViewer = webViewer;
    }

    @JavascriptInterface
	/**
     * 初始化栏目
     */
    public void initColumns() {
        // Drops a list that was not yet picked up, so the next loadColumns call starts a fresh
        // query instead of returning an old result.
        columnList = null;
    }

    @JavascriptInterface
    /**
     * 查询出栏目列表
     */
    public String loadColumns(final String callback, int timeout) {

        // A null return tells the page that the data is on its way and that the callback will
        // announce it.
        String result = null;
        if (columnList != null) {
            result = columnList;
            // Clearing the field on read delivers each result once; a third call starts a new
            // query.
            columnList = null;
        } else {
            final AsyncTask<Void, Void, String> asyncTask = new AsyncTask<Void, Void, String>() {
                @Override
                protected String doInBackground(Void... params) {
                    DatabaseHelper databaseHelper = ((AnalyzerApplication) ColumnService.this.webViewer.getApplication())
                            .getDatabaseHelper();
                    SQLiteDatabase database = databaseHelper.getReadableDatabase();
                    // Reads every column with no filter, ordered by code ascending.
                    Cursor cursor = database.query("RBBMIS_ANALYSIS_COLUMN",
                            new String[]{"COLUMN_CODE", "COLUMN_NAME"}, null, null, null,
                            null, "COLUMN_CODE ASC");
                    JSONArray dataList = new JSONArray();
                    while (cursor.moveToNext()) {
                        JSONObject column = new JSONObject();
                        // If a put fails, the object keeps the fields set so far and is still
                        // appended.
                        try {
                            String columnCode = cursor.getString(cursor.getColumnIndex("COLUMN_CODE"));
                            column.put("columnCode", columnCode);

                            String columnName = cursor.getString(cursor.getColumnIndex("COLUMN_NAME"));
                            column.put("columnName", columnName);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        dataList.put(column);
                    }
                    cursor.close();
                    return dataList.toString();
                }

                @Override
                protected void onPostExecute(String result) {
                    // doInBackground always returns a string, so an empty table gives "[]" and the
                    // callback still fires. A task cancelled before it finishes never reaches this
                    // method, so the cache stays null.
                    columnList = result;
                    if (result != null) {
                        // The callback name is placed unchanged into a javascript: URL. The page
                        // must define it as a global function with no arguments that calls
                        // loadColumns again.
                        webViewer.loadUrl("javascript:" + callback + "();");
                    }
                }
            }.execute();

            // A daemon Timer calls cancel(true) after timeout milliseconds. The call has no effect
            // if the task has already completed, and a timeout of zero or less means no limit.
            if (timeout > 0) {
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

    @JavascriptInterface
    /**
     * 初始化栏目页面
     */
    public void init() {
        // Resets both caches used by the column page, so the next listThemes and listCharts calls
        // query again.
        data = null;
        chartList = null;
    }

    @JavascriptInterface
    /**
     *
     * 查询出该栏目下的表格数据
     */
    public String listThemes(final String columnCode, final String keyword, int timeout) {

        String result = null;
        if (data != null) {
            result = data;
            data = null;
        } else {
            final AsyncTask<String, Void, String> asyncTask = new AsyncTask<String, Void, String>() {
                @Override
                protected String doInBackground(String... params) {
                    String columnCode = params[0];
                    String keyword = params[1];
                    // A null keyword becomes empty, giving like '%%', which matches any non-null
                    // name; the keyword "sales" gives '%sales%'.
                    keyword = keyword == null ? "" : keyword;

                    DatabaseHelper databaseHelper = ((AnalyzerApplication) ColumnService.this.webViewer.getApplication())
                            .getDatabaseHelper();
                    SQLiteDatabase database = databaseHelper.getReadableDatabase();
                    // Both values are bound as arguments rather than joined into the SQL, and the
                    // newest modified themes come first. Any % or _ in the keyword still acts as a
                    // LIKE wildcard.
                    Cursor cursor = database.query("RBBMIS_ANALYSIS_THEME",
                            new String[]{"THEME_CODE", "THEME_NAME",
                                    "THEME_SOURCE", "THEME_DISPLAY_TYPE",}, "COLUMN_CODE"
                                    + " = ? and " + "THEME_NAME" + " like '%'||?||'%'",
                            new String[]{columnCode, keyword}, null, null, "MODIFY_TIME" + " DESC");
                    JSONArray dataList = new JSONArray();
                    while (cursor.moveToNext()) {
                        JSONObject theme = new JSONObject();
                        try {
                            String themeCode = cursor.getString(cursor.getColumnIndex("THEME_CODE"));
                            theme.put("themeCode", themeCode);

                            String themeName = cursor.getString(cursor.getColumnIndex("THEME_NAME"));
                            theme.put("themeName", themeName);

                            String themeSource = cursor.getString(cursor.getColumnIndex("THEME_SOURCE"));
                            theme.put("themeSource", themeSource);

                            String themeDisplayType = cursor.getString(cursor
                                    .getColumnIndex("THEME_DISPLAY_TYPE"));
                            theme.put("themeDisplayType", themeDisplayType);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        dataList.put(theme);
                    }
                    cursor.close();
                    return dataList.toString();
                }

                @Override
                protected void onPostExecute(String result) {
                    data = result;
                    if (result != null) {
                        // Unlike the other methods, this callback is fixed, so the page must
                        // define window.columnActivity.loadThemes and have it call listThemes
                        // again.
                        webViewer.loadUrl("javascript:window.columnActivity.loadThemes();");
                    }
                }

            }.execute(columnCode, keyword);

            // The same timeout rule as in loadColumns applies here.
            if (timeout > 0) {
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

    @JavascriptInterface
    /**
     * 查询栏目下的图表数据
     */
    public String listCharts(final String columnCode, final String size, final String callback, int timeout) {

        String result = null;
        if (chartList != null) {
            result = chartList;
            chartList = null;
        } else {
            final AsyncTask<String, Void, String> asyncTask = new AsyncTask<String, Void, String>() {
                @Override
                protected String doInBackground(String... params) {
                    String columnCode = params[0];
                    // size arrives as text and is parsed here, so it must be a decimal integer
                    // string.
                    int size = Integer.parseInt(params[1]);
                    DatabaseHelper databaseHelper = ((AnalyzerApplication) ColumnService.this.webViewer.getApplication())
                            .getDatabaseHelper();
                    SQLiteDatabase database = databaseHelper.getReadableDatabase();
                    // Keeps only themes of this column whose source is not '6' and whose display
                    // type is '3', newest first.
                    Cursor cursor = database.query("RBBMIS_ANALYSIS_THEME",
                            new String[]{"THEME_CODE", "THEME_NAME",
                                    "THEME_SOURCE",}, "THEME_SOURCE" + " <> '6' and "
                                    + "THEME_DISPLAY_TYPE" + " ='3' and " + "COLUMN_CODE"
                                    + " = ? ", new String[]{columnCode}, null, null, "MODIFY_TIME" + " DESC");
                    JSONArray dataList = new JSONArray();
                    // count is one more than the number of rows taken, and the loop stops once
                    // count exceeds size. With size 3, rows are read at counts 1, 2 and 3, and the
                    // loop ends at 4, giving at most three entries. A size of 0 or less gives
                    // "[]". moveToNext runs before the count test, so the cursor may step onto one
                    // extra row that is not read.
                    int count = 1;
                    // One chart service instance is reused for every row.
                    FusionChartService fusionChartService = new FusionChartService(ColumnService.this.webViewer);
                    while (cursor.moveToNext() && count <= size) {
                        count++;
                        JSONObject theme = new JSONObject();
                        try {
                            String themeCode = cursor.getString(cursor.getColumnIndex("THEME_CODE"));
                            theme.put("themeCode", themeCode);

                            String themeName = cursor.getString(cursor.getColumnIndex("THEME_NAME"));
                            theme.put("themeName", themeName);

                            String themeSource = cursor.getString(cursor.getColumnIndex("THEME_SOURCE"));
                            theme.put("themeSource", themeSource);

                            // 获取图表数据
                            JSONObject chartData = fusionChartService.getChartxml(themeCode, "");
                            theme.put("chartData", chartData);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        dataList.put(theme);
                    }
                    // The logged count is always one more than the number of entries returned.
                    System.out.println("size:" + size + ", count:" + count);
                    cursor.close();
                    return dataList.toString();
                }

                @Override
                protected void onPostExecute(String result) {
                    // This follows the same store-then-notify step as the other two methods, with
                    // the page-supplied callback name.
                    chartList = result;
                    if (result != null) {
                        webViewer.loadUrl("javascript:" + callback + "();");
                    }
                }
            }.execute(columnCode, size);

            // The timeout cancels only the background task, and a cancelled task never fills
            // chartList.
            if (timeout > 0) {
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
        // This is null on the first call of a pair, and the JSON text on the call that follows the
        // callback.
        return result;
    }
}
