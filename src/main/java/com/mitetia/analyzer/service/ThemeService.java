/*
 * Hands chart, table and HTML content for a theme to JavaScript in the WebView, producing each
 * through a FusionChartService created per request on a background thread. Every load method
 * follows the same handshake. With nothing stored, it starts a task and returns null;
 * onPostExecute then stores the result and calls a JavaScript loader through loadUrl, and the next
 * call returns the stored value and clears it. Charts are stored per theme code in a map, while
 * table and HTML each use a single slot, so a waiting table or HTML result is returned whatever
 * theme code the later call passes.
 */
package com.mitetia.analyzer.service;

import android.os.AsyncTask;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.mitetia.analyzer.android.WebViewer;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class ThemeService {
    /**
     * Keyed by theme code, so chart results for different themes wait side by side; since
     * containsKey is checked, an entry is handed out and removed once even if its value is null.
     */
    private Map<String,String> chartMap = new HashMap<String,String>();
    private String tableResult;
    private String htmlResult;

    private WebViewer webViewer;

    public ThemeService(WebViewer webViewer) {
        this.webViewer = webViewer;
    }

    @JavascriptInterface
    public String loadChart(final String themeCode, int timeout) {
        String result = null;
        if (chartMap.containsKey(themeCode)) {
            result = chartMap.get(themeCode);
            chartMap.remove(themeCode);
        } else {
            final AsyncTask<String, Void, String> asyncTask = new AsyncTask<String, Void, String>() {
                @Override
                protected String doInBackground(String... params) {
                    FusionChartService fusionChartService = new FusionChartService(webViewer);
                    String themeCode = params[0];
                    return fusionChartService.getChartxml(themeCode,"").toString();
                }
                @Override
                protected void onPostExecute(String result) {
                    // Stores under the outer themeCode, the same key the next loadChart call for
                    // that theme looks up.
                    chartMap.put(themeCode, result);
                    webViewer.loadUrl("javascript:window.chartView.loadData();");
                };
            }.execute(themeCode);
            // A positive timeout cancels the task after that many milliseconds; if it has not
            // finished by then, onPostExecute is skipped and the chart view is not notified.
            if(timeout > 0) {
                Timer timer = new Timer(true);
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        if(asyncTask != null)
                            asyncTask.cancel(true);
                    }
                }, timeout);
            }
        }
        return result;
    }


    @JavascriptInterface
    public void initTable() {
        tableResult = null;
    }

    @JavascriptInterface
    public String loadTable(final String themeCode, int timeout) {

        String result = null;
        if (tableResult != null) {
            result = tableResult;
            tableResult = null;
        } else {
            final AsyncTask<String, Void, String> asyncTask = new AsyncTask<String, Void, String>() {

                @Override
                protected String doInBackground(String... params) {
                    String result = null;
                    FusionChartService fusionChartService = new FusionChartService(webViewer);
                    String themeCode = params[0];
                    System.out.println("themeCode" + themeCode);
                    // An exception from the data lookup is logged and leaves result null. The
                    // JavaScript loader is still called, and since the slot stays null the next
                    // loadTable call starts a new task.
                    try {
                        result = fusionChartService.getDataXmlByThemeCode(themeCode);
                    } catch (Exception e) {
                        Log.e("Error", e.getMessage(), e);
                    }
                    return result;
                }

                @Override
                protected void onPostExecute(String result) {
                    tableResult =  result;
                    webViewer.loadUrl("javascript:window.tableView.loadTable();");
                }
            }.execute(themeCode);
            if(timeout > 0) {
                Timer timer = new Timer(true);
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        if(asyncTask != null)
                            asyncTask.cancel(true);
                    }
                }, timeout);
            }
        }
        return result;
    }


    /*-----------html--------*/
    @JavascriptInterface
    public void initHtml() {
        htmlResult = null;
    }

    @JavascriptInterface
    public String loadHtml(final String themeCode, int timeout) {

        String result = null;
        if (htmlResult != null) {
            result = htmlResult;
            htmlResult = null;
        } else {
            AsyncTask<String, Void, String> asyncTask = new AsyncTask<String, Void, String>() {



                @Override
                protected String doInBackground(String... params) {
                    String result = null;
                    FusionChartService fusionChartService = new FusionChartService(webViewer);
                    String themeCode = params[0];
                    try {
                        result = fusionChartService.decodeDataFileByThemeCode(themeCode);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    System.out.println("html:" + result);
                    return result;
                }

                @Override
                protected void onPostExecute(String result) {
                    htmlResult =  result;
                    // Unlike the chart and table paths, a null result, including one left by a
                    // caught exception, triggers no JavaScript call, so the page is not told to
                    // read an empty slot.
                    if (result != null) {
                        Log.i("Theme Service", "result:" + result);
                        webViewer.loadUrl("javascript:window.htmlView.loadHtml();");
                    }
                }
            }.execute(themeCode);
            if(timeout > 0) {
                Timer timer = new Timer(true);
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        if(asyncTask != null)
                            asyncTask.cancel(true);
                    }
                }, timeout);
            }
        }
        return result;
    }
}
