/*
 * Robolectric tests of login through the page. An online login stores the server's data and passes
 * on the server's messages. An offline login checks against the user stored by an earlier online
 * login. The remembered name, password and auto-login flag are read, set, and cleared by logout.
 */
package com.mitetia.analyzer.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.DatabaseUtils;

import org.json.JSONObject;
import org.junit.Test;

import server.CoreServiceStub;

public class LoginTest extends WebViewerTestBase {

    private long count(String table) {
        return DatabaseUtils.queryNumEntries(db(), table);
    }

    @Test
    public void onlineLoginStoresTheServersData() throws Exception {
        JSONObject result = new JSONObject(login("admin", "admin123"));
        assertEquals("1", result.getString("loginCode"));
        assertEquals("1", result.getString("downloadDataCode"));
        assertEquals(2, count("RBBMIS_ANALYSIS_COLUMN"));
        assertEquals(5, count("RBBMIS_ANALYSIS_THEME"));
        assertEquals(1, count("DOWNLOAD_UPDATE_DATA"));

        // the stand-in sends its data once: a second login adds no rows
        assertEquals(1, new JSONObject(login("admin", "admin123")).getInt("loginCode"));
        assertEquals(5, count("RBBMIS_ANALYSIS_THEME"));
    }

    @Test
    public void onlineLoginWithAWrongPasswordGivesTheServersMessage() throws Exception {
        JSONObject result = new JSONObject(login("admin", "wrong"));
        assertEquals("0", result.getString("loginCode"));
        assertEquals("密码错误", result.getString("loginMessage"));
        // A rejected login stores no themes and passes the server's wrong-password message
        // through.
        assertEquals(0, count("RBBMIS_ANALYSIS_THEME"));
    }

    @Test
    public void offlineLoginChecksTheStoredUser() throws Exception {
        stopServer();
        // With no server and no earlier login there is no stored user, so the message says the
        // server cannot be reached.
        assertEquals("无法访问服务器", new JSONObject(login("admin", "admin123")).getString("loginMessage"));

        // One online login stores the user, and the server is then stopped again. A wrong password
        // now gives a generic name-or-password error, and the right one gives an offline-success
        // message.
        server = CoreServiceStub.start(6188, DATA);
        login("admin", "admin123");
        stopServer();
        JSONObject result = new JSONObject(login("admin", "wrong"));
        assertEquals("0", result.getString("loginCode"));
        assertEquals("用户名或密码错误", result.getString("loginMessage"));
        result = new JSONObject(login("admin", "admin123"));
        assertEquals("1", result.getString("loginCode"));
        assertEquals("离线登录成功", result.getString("loginMessage"));
    }

    @Test
    public void rememberedLogin() throws Exception {
        login("admin", "admin123");
        JSONObject info = new JSONObject(call("userService", "javascript:onInfo();", "getLoginInfo", "onInfo", 0));
        assertEquals("admin", info.getString("loginName"));
        assertEquals("admin123", info.getString("loginPwd"));
        // Auto login stays off after a plain login until setAutoLogin turns it on.
        assertFalse(info.getBoolean("autoLogin"));

        info = new JSONObject(call("userService", "javascript:onInfo();", "setAutoLogin", true, "onInfo", 0));
        assertTrue(info.getBoolean("autoLogin"));

        // The page is moved off index.html first so the wait can see the load that logout
        // triggers. Logout then stores AUTO_LOGIN as the text false.
        webViewer.loadUrl("about:blank");
        ((com.mitetia.analyzer.service.UserService) webView.getJavascriptInterface("userService")).logout();
        waitFor("file:///android_asset/index.html");
        assertEquals("false", DatabaseUtils.stringForQuery(db(), "select AUTO_LOGIN from RBBMIS_USER_LOGIN_INFO", null));
    }
}
