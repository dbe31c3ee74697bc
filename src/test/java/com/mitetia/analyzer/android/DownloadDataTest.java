/*
 * Robolectric tests of the userService data download. One test checks the result codes of a
 * refresh with a page login, with the stored login, and with no server. Two tests feed the server
 * a generated SQL script and check how login trims the local tables, keeping the 20 newest themes
 * per column and the 20 newest emphasis targets.
 */
package com.mitetia.analyzer.android;

import static org.junit.Assert.assertEquals;

import android.database.DatabaseUtils;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Test;

import server.CoreServiceStub;

public class DownloadDataTest extends WebViewerTestBase {

    /**
     * Asks userService for a data download and returns the JSON text it reports.
     */
    private String refresh() throws Exception {
        return call("userService", "javascript:onDownload();", "downloadData", "onDownload", 0);
    }

    /**
     * Wraps a query whose single column is named x and returns its values joined by commas in
     * order of that column, for example A103,…,B124.
     */
    private String rows(String sql) {
        return DatabaseUtils.stringForQuery(db(), "select group_concat(x) from (" + sql + " order by 1)", null);
    }

    @Test
    public void refreshDownloadsForTheLoggedInUser() throws Exception {
        login("admin", "admin123");
        JSONObject result = new JSONObject(refresh());
        assertEquals("1", result.getString("code"));
        assertEquals("1", result.getString("downloadDataCode"));

        // with no user in the page, the stored login is used and kept
        invoke("userService", "initLogin");
        result = new JSONObject(refresh());
        // loginCode shows that the refresh logged in again with the stored credentials, which stay
        // in DOWNLOAD_UPDATE_DATA.
        assertEquals("1", result.getString("loginCode"));
        assertEquals("1", result.getString("downloadDataCode"));
        assertEquals("admin admin123", DatabaseUtils.stringForQuery(db(), "select LOGIN_NAME || ' ' || PASSWORD from DOWNLOAD_UPDATE_DATA", null));

        // With the server stopped, the download call itself fails and gives code -1 with a fixed
        // failure message.
        stopServer();
        result = new JSONObject(refresh());
        assertEquals("-1", result.getString("code"));
        assertEquals("调用下载更新服务接口失败", result.getString("message"));
    }

    /** Restarts the server stand-in with admin's download made of sql alone. */
    private void serve(String sql) throws Exception {
        // The temp folder holds empty themes and reports folders, one user line in users.txt and
        // the SQL as update.sql. CoreServiceStub is then restarted over it on port 6188.
        File dir = Files.createTempDirectory("trim").toFile();
        new File(dir, "themes").mkdir();
        new File(dir, "reports").mkdir();
        Files.write(new File(dir, "users.txt").toPath(), "admin admin123\n".getBytes());
        Files.write(new File(dir, "update.sql").toPath(), sql.getBytes(StandardCharsets.UTF_8));
        stopServer();
        server = CoreServiceStub.start(6188, dir.getPath());
    }

    @Test
    public void loginKeepsThe20LatestThemesOfAFullColumn() throws Exception {
        StringBuilder sql = new StringBuilder("insert into RBBMIS_ANALYSIS_COLUMN (COLUMN_CODE) values ('A');"
                + "insert into RBBMIS_ANALYSIS_COLUMN (COLUMN_CODE) values ('B');");
        // Themes 1 to 22 go to column A and themes 23 and 24 to column B. Each is deployed on day
        // i with one char set, one target and their ext rows keyed by its code, plus an emphasis
        // target modified the same day. In the format, %1$s is the code, the second %s is the
        // column letter and %3$02d is the day.
        for (int i = 1; i <= 24; i++) {
            String code = (i <= 22 ? "A" : "B") + (100 + i);
            sql.append(String.format("insert into RBBMIS_ANALYSIS_THEME (THEME_CODE, COLUMN_CODE, THEME_DEPLOY_TIME) values ('%s', '%s', '2025-01-%02d');"
                    + "insert into RBBMIS_ANALYSIS_CHAR_SET (CHAR_SET_ID, THEME_CODE) values ('S%1$s', '%1$s');"
                    + "insert into RBBMIS_ANALYSIS_CHAR_S_EXT values ('S%1$s', 'p', 'v');"
                    + "insert into RBBMIS_ANALYSIS_CHAR_TARGET (CHAR_TARGET_ID, CHAR_SET_ID) values ('T%1$s', 'S%1$s');"
                    + "insert into RBBMIS_ANALYSIS_CHAR_T_EXT values ('T%1$s', 'p', 'v');"
                    + "insert into RBBMIS_EMPHASIS_TARGET (EMPHASIS_TARGET_ID, MODIFY_DATE) values ('E%1$s', '2025-01-%3$02d');",
                    code, code.substring(0, 1), i));
        }
        serve(sql.toString());

        login("admin", "admin123");
        StringBuilder kept = new StringBuilder();
        // Column A has 22 themes, so its two oldest, A101 and A102, are dropped along with their
        // char sets, targets and ext rows. B's two themes are under the limit and stay, leaving
        // A103 to A122 plus B123 and B124.
        for (int i = 3; i <= 24; i++) {
            kept.append(i == 3 ? "" : ",").append(i <= 22 ? "A" : "B").append(100 + i);
        }
        assertEquals(kept.toString(), rows("select THEME_CODE x from RBBMIS_ANALYSIS_THEME"));
        assertEquals(kept.toString(), rows("select substr(CHAR_SET_ID, 2) x from RBBMIS_ANALYSIS_CHAR_SET"));
        assertEquals(kept.toString(), rows("select substr(CHAR_SET_ID, 2) x from RBBMIS_ANALYSIS_CHAR_S_EXT"));
        assertEquals(kept.toString(), rows("select substr(CHAR_SET_ID, 2) x from RBBMIS_ANALYSIS_CHAR_TARGET"));
        assertEquals(kept.toString(), rows("select substr(CHAR_TARGET_ID, 2) x from RBBMIS_ANALYSIS_CHAR_T_EXT"));
        // The 24 emphasis targets trim to 20 by removing the four oldest, days 1 to 4.
        assertEquals(20, DatabaseUtils.queryNumEntries(db(), "RBBMIS_EMPHASIS_TARGET", "MODIFY_DATE > '2025-01-04'"));
        assertEquals(20, DatabaseUtils.queryNumEntries(db(), "RBBMIS_EMPHASIS_TARGET"));
    }

    @Test
    public void loginKeepsThe20LatestEmphasisTargetsWithNoFullColumn() throws Exception {
        StringBuilder sql = new StringBuilder("insert into RBBMIS_ANALYSIS_COLUMN (COLUMN_CODE) values ('A');"
                + "insert into RBBMIS_ANALYSIS_THEME (THEME_CODE, COLUMN_CODE) values ('A101', 'A');");
        // No column exceeds 20 themes here, yet the 25 emphasis targets still trim to those of
        // days 6 to 25.
        for (int i = 1; i <= 25; i++) {
            sql.append(String.format("insert into RBBMIS_EMPHASIS_TARGET (EMPHASIS_TARGET_ID, MODIFY_DATE) values ('E%d', '2025-01-%02d');", i, i));
        }
        serve(sql.toString());

        login("admin", "admin123");
        assertEquals(20, DatabaseUtils.queryNumEntries(db(), "RBBMIS_EMPHASIS_TARGET", "MODIFY_DATE > '2025-01-05'"));
        assertEquals(20, DatabaseUtils.queryNumEntries(db(), "RBBMIS_EMPHASIS_TARGET"));
    }
}
