/*
 * Handles login, remembered credentials, auto-login flags and data download for JavaScript in the
 * WebView. login uses an online check through DataService when the network and web service URL
 * respond, and otherwise an offline check against the last downloaded credentials. On success it
 * records the credentials in RBBMIS_USER_LOGIN_INFO. Each JavaScript entry point uses the same
 * handshake: with no result stored it starts a background task and returns null, onPostExecute
 * stores the result and calls the named JavaScript callback, and the next call returns the stored
 * value and clears it.
 */
package com.mitetia.analyzer.service;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.mitetia.analyzer.android.AnalyzerApplication;
import com.mitetia.analyzer.android.R;
import com.mitetia.analyzer.android.WebViewer;
import com.mitetia.analyzer.db.DatabaseHelper;
import com.google.common.base.Strings;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class UserService {
    /**
     * Result slots for the JavaScript handshake; loginInfo is shared by getLoginInfo and
     * setAutoLogin.
     */
    private String downloadResult;
    /**
     * Set only by a matched online or offline check, and read by the login task to decide whether
     * to save the credentials; initLogin clears it.
     */
    private boolean loginSuccess = false;
    /**
     * Credentials of the login in progress or last completed, used by downloadData and the
     * login-info lookups, and matched by a repeated login call to receive its stored result.
     */
    private String username;
    private String password;
    private String loginResult;
    private String loginInfo;
    private String url;
    private DataService dataService;

    private WebViewer webViewer;

    public UserService(WebViewer webViewer) {
        this.webViewer = webViewer;
        dataService = new DataService(webViewer);
        // The web service address comes from a string resource and is used by every download and
        // online login.
        this.url = webViewer.getString(R.string.webService_url);
    }

    private String onlineLogin(String username, String password) {
        // A key missing from resultMap gives null, and JSONObject.put with a null value leaves
        // that key out rather than writing null.
        Map<String,String> resultMap = dataService.downloadData(url,username,password);
        JSONObject returnObject = new JSONObject();
        try {
            returnObject.put("loginCode", resultMap.get("loginCode"));
            returnObject.put("loginMessage", resultMap.get("loginMessage"));
            returnObject.put("downloadDataCode", resultMap.get("downloadDataCode"));
            returnObject.put("downloadDataMessage", resultMap.get("downloadDataMessage"));
            //如果已经拿到用户名和密码，可以登录成功
            if("1".equals(resultMap.get("loginCode")))
                loginSuccess = true;
            // Runs after the four puts whatever the login code is; it is skipped only if one of
            // them throws.
            dataService.handleDownloadData();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return returnObject.toString();
    }

    /**
     * Downloads with the credentials stored by the last login call. callback is the name of a
     * JavaScript function, invoked with no arguments once the result is stored.
     */
    @JavascriptInterface
    public String downloadData(final String callback, int timeout) {
        String result = null;
        if (downloadResult != null){
            result = downloadResult;
            downloadResult = null;
        } else {
            AsyncTask<Void, Void, String> asyncTask = new AsyncTask<Void, Void, String>() {
                @Override
                protected String doInBackground(Void... params) {
                    return downloadData(username, password, false);
                }

                @Override
                protected void onPostExecute(String result) {
                    downloadResult = result;
                    webViewer.loadUrl("javascript:" + callback + "();");
                }
            }.execute();
            if(timeout >0) {
                Timer timer = new Timer(true);
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        asyncTask.cancel(true);
                    }
                }, timeout);
            }
        }

        return result;
    }


    /**
     * Runs a download on a background task and discards the result map; nothing is reported to
     * JavaScript.
     */
    public void downloadData(String username, String password){
        new AsyncTask<String,Void,Void>() {
            @Override
            protected Void doInBackground(String... params) {
                String username = params[0];
                String password = params[1];
                dataService.downloadData(url ,username,password);
                return null;
            }
        }.execute(username, password);
    }

    /**
     * Serialises the whole result map from DataService as one JSON object.
     */
    public String downloadData(String username, String password, boolean isLogin) {
        Map<String,String> resultMap = dataService.downloadData(url,username,password);
        return new JSONObject(resultMap).toString();
    }

    private String offlineLogin(String username, String password) {
        String code = null;
        String message = null;
        DatabaseHelper databaseHelper = ((AnalyzerApplication) webViewer.getApplication()).getDatabaseHelper();
        SQLiteDatabase database = databaseHelper.getReadableDatabase();
        // Only the most recently updated row is compared, so credentials from older downloads
        // never pass.
        Cursor cursor = database.query("DOWNLOAD_UPDATE_DATA", new String[]{"LOGIN_NAME","PASSWORD"}, null, null, null, null, "LAST_UPDATE_TIME DESC");
        if (cursor.moveToNext()) {
            String theUsername = cursor.getString(cursor.getColumnIndex("LOGIN_NAME"));
            String thePassword = cursor.getString(cursor.getColumnIndex("PASSWORD"));
            if (username.equals(theUsername) && password.equals(thePassword)) {
                code = "1";
                message = "离线登录成功";
                loginSuccess = true;
            }
        }
        // With no match, the message depends on whether any row exists: a wrong-credentials
        // message when one does, and a server-unreachable message when the table is empty, since
        // there is nothing to check against.
        if (code == null) {
            code = "0";
            if (cursor.getCount() > 0) {
                message = "用户名或密码错误";
            } else {
                message = "无法访问服务器";
            }
        }
        cursor.close();
        JSONObject resultObject = new JSONObject();
        try {
            resultObject.put("loginCode", code);
            resultObject.put("loginMessage", message);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return resultObject.toString();
    }

    private String getLoginInfo(String username) {
        //从数据库中取出记住密码和自动登录的登录用户名和登录密码
        DatabaseHelper databaseHelper = ((AnalyzerApplication) webViewer.getApplication()).getDatabaseHelper();
        SQLiteDatabase database = databaseHelper.getReadableDatabase();
        Cursor cursor;
        // A null or empty username selects the first row flagged as remembered, used when the app
        // opens; otherwise the row for that exact login name is read.
        if (Strings.isNullOrEmpty(username)) {
            //打开APP时根据是否记住用户名来判断是否填写用户名密码
            cursor = database.query("RBBMIS_USER_LOGIN_INFO",
                    null,
                    "REMENBER_PWD = ? ",
                    new String[]{"1"},
                    null, null, null
            );
        } else {
            //显示历史登录用户名时，用户名是固定的
            cursor = database.query(
                    "RBBMIS_USER_LOGIN_INFO",
                    null,
                    "LOGIN_NAME = ? ",
                    new String[]{username},
                    null, null, null
            );
        }
        // When no row matches, the result holds empty strings and autoLogin false. AUTO_LOGIN is
        // stored as the text "true" or "false", and parseBoolean reads null or any other text as
        // false.
        String theUsername = "";
        String thePassword = "";
        boolean autoLogin = false;
        if (cursor.moveToNext()) {
            theUsername = cursor.getString(cursor.getColumnIndex("LOGIN_NAME"));
            thePassword = cursor.getString(cursor.getColumnIndex("LOGIN_PWD"));
            autoLogin = Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("AUTO_LOGIN")));
        }
        cursor.close();
        JSONObject resultObject = new JSONObject();
        try {
            resultObject.put("loginName", theUsername);
            resultObject.put("loginPwd", thePassword);
            resultObject.put("autoLogin", autoLogin);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return resultObject.toString();
    }

    private void saveLoginPwd(String username, String password, boolean isRemberPwd, boolean isAutoLogin) {
        //登录成功
        DatabaseHelper databaseHelper = ((AnalyzerApplication) webViewer.getApplication()).getDatabaseHelper();
        SQLiteDatabase database = databaseHelper.getWritableDatabase();
        try {
            // The three writes share a transaction: if any step throws, setTransactionSuccessful
            // is skipped and endTransaction rolls all of them back.
            database.beginTransaction();
            ContentValues values = new ContentValues();
            //由于每次登录都要记住登录的用户名和密码，所以要先移除原有的用户名和密码记录
            values.put("REMENBER_PWD", "0");
            // Clearing every remembered flag before inserting leaves at most one remembered row
            // after this method, which is the row getLoginInfo finds when given no username.
            database.update("RBBMIS_USER_LOGIN_INFO", values, "REMENBER_PWD = ? ", new String[]{"1"});
            // Deleting the user's old row keeps one row per login name. The insert reuses values,
            // whose REMENBER_PWD entry is overwritten below.
            database.delete("RBBMIS_USER_LOGIN_INFO", "LOGIN_NAME = ? ", new String[]{username});
            values.put("LOGIN_NAME", username);
            values.put("LOGIN_PWD", password);
            if (isRemberPwd)
                values.put("REMENBER_PWD", "1");
            else
                values.put("REMENBER_PWD", "0");
            values.put("AUTO_LOGIN", Boolean.toString(isAutoLogin));
            database.insert("RBBMIS_USER_LOGIN_INFO", null, values);
            database.setTransactionSuccessful();
        } catch (Exception e) {
            Log.e("Error", "记住登陆密码出错:" + e.getMessage(), e);
        } finally {
            database.endTransaction();
        }
    }


    @JavascriptInterface
    public void initLogin() {
        username = null;
        password = null;
        loginResult = null;
        loginSuccess = false;
        loginInfo = null;
    }

    @JavascriptInterface
    public String login(final String username, final String password,
                        final boolean isRemberPwd, final boolean isAutoLogin,
                        final String callback, int timeout) {
        String result = null;

        // A repeated call with the same credentials picks up the stored result. A first call, or
        // one with other credentials, resets the login state and starts a new attempt. username
        // and password must not be null.
        if (username.equals(this.username) && password.equals(this.password) && loginResult != null) {
            result = loginResult;
            loginResult = null;
        } else{
            initLogin();
            this.username = username;
            this.password = password;
            AsyncTask<Void, Void, String> asyncTask = new AsyncTask<Void, Void, String>() {
                @Override
                protected String doInBackground(Void... params) {
                    boolean isOnline = false;
                    // The online path is used only when a network is available and the web service
                    // URL passes checkUrl, which is given 20000; otherwise the offline check runs.
                    if (NetworkService.checkNetwork(webViewer) && NetworkService.checkUrl(webViewer.getString(R.string.webService_url), 20000))
                        isOnline = true;
                    String result;
                    if (isOnline)
                        result = onlineLogin(username, password);
                    else
                        result = offlineLogin(username, password);
                    // loginSuccess was set by whichever check ran; only then are the credentials
                    // and the remember and auto-login choices saved.
                    if (loginSuccess) {
                        saveLoginPwd(username, password, isRemberPwd, isAutoLogin);
                        UserService.this.username = username;
                    }
                    return result;
                }

                @Override
                protected void onPostExecute(String result) {
                    loginResult = result;
                    // Both login paths return a JSON string, so the callback runs whenever the
                    // task completes without being cancelled.
                    if (loginResult != null) {
                        webViewer.loadUrl("javascript:" + callback + "();");
                    }
                }
            }.execute();
            // A positive timeout cancels the attempt after that many milliseconds. A task
            // cancelled before finishing stores nothing and makes no callback, so the next call
            // with the same credentials starts over.
            if(timeout >0) {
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
    public String getLoginInfo(final String callback, int timeout) {
        String result = null;
        if (loginInfo != null) {
            result = loginInfo;
            loginInfo = null;
        } else{
            loginInfo = null;
            AsyncTask<Void, Void, String> asyncTask = new AsyncTask<Void, Void, String>() {
                @Override
                protected String doInBackground(Void... params) {
                    // Uses the username field. After a login it returns that user's row, and after
                    // logout, which clears the field, it returns the remembered row.
                    String result = getLoginInfo(username);
                    return result;
                }

                @Override
                protected void onPostExecute(String result) {
                    loginInfo = result;
                    if (result != null) {
                        webViewer.loadUrl("javascript:" + callback + "();");
                    }
                }
            }.execute();
            if(timeout >0) {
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
    /**
     * If a login-info result is waiting, it is returned and the flag is not written. Otherwise the
     * task updates AUTO_LOGIN for the current username and then calls getLoginInfo. That call's
     * own task later fills loginInfo and invokes the callback, so the refreshed info arrives on
     * the next getLoginInfo or setAutoLogin call.
     */
    @JavascriptInterface
    public String setAutoLogin(final boolean autoLogin, final String callback, int timeout) {
        String result = null;
        if (loginInfo != null) {
            result = loginInfo;
            loginInfo = null;
        } else{
            loginInfo = null;
            AsyncTask<Void, Void, Void> asyncTask = new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    DatabaseHelper databaseHelper = ((AnalyzerApplication) webViewer.getApplication()).getDatabaseHelper();
                    SQLiteDatabase database = databaseHelper.getWritableDatabase();
                    ContentValues values = new ContentValues();
                    values.put("AUTO_LOGIN", Boolean.toString(autoLogin));
                    database.update("RBBMIS_USER_LOGIN_INFO", values, "LOGIN_NAME = ?",
                                    new String[]{username});
                    getLoginInfo(callback,timeout);
                    return null;
                }
            }.execute();
            if(timeout >0) {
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
    public void logout(){
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                AnalyzerApplication app = (AnalyzerApplication) webViewer.getApplication();
                SQLiteDatabase db = app.getDatabaseHelper().getWritableDatabase();
                ContentValues contentValues = new ContentValues();
                contentValues.put("AUTO_LOGIN", Boolean.toString(false));
                // With no where clause, auto-login is turned off for every stored user.
                db.update("RBBMIS_USER_LOGIN_INFO", contentValues, null, null);
                return null;
            }
            @Override
            protected void onPostExecute(Void aVoid) {
                // Runs on the main thread after the update, clearing the current user before the
                // page reloads.
                username = null;
                webViewer.reload();
            }
        }.execute();

    }
}
