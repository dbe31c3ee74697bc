/*
 * Robolectric tests of the browsing bridges after an admin login. Each test drives a named bridge
 * through the inherited call or invoke helpers and compares the returned JSON, XML or text with
 * fixed expected values. They cover columns and their themes, mobile lists with cached images,
 * chart XML built from chart settings and targets, tables and HTML bulletins, emphasis targets,
 * simple reports, cache handling and the exit prompt on the back key.
 */
package com.mitetia.analyzer.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.DatabaseUtils;
import android.os.Looper;
import android.view.KeyEvent;

import com.mitetia.analyzer.service.FusionChartService;
import com.mitetia.analyzer.util.MD5;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

public class BrowseTest extends WebViewerTestBase {

    /**
     * Every test here runs logged in as admin, and the login stores the server's data in the
     * database the bridges read.
     */
    @Before
    public void logIn() throws Exception {
        login("admin", "admin123");
    }

    /**
     * Joins one field of every object in a JSON array with commas. For example,
     * [{a:'x'},{},{a:'y'}] with field a gives x,,y, because optString yields an empty string for a
     * missing field.
     */
    private static String field(String json, String field) throws Exception {
        JSONArray array = new JSONArray(json);
        StringBuilder values = new StringBuilder();
        for (int i = 0; i < array.length(); i++) {
            values.append(i == 0 ? "" : ",").append(array.getJSONObject(i).optString(field));
        }
        return values.toString();
    }

    /**
     * Loads a theme's chart through themeService and parses the result as one JSON object holding
     * width, height, flashName, data and id.
     */
    private JSONObject chart(String themeCode) throws Exception {
        return new JSONObject(call("themeService", "javascript:window.chartView.loadData();", "loadChart", themeCode, 0));
    }

    /**
     * Sums the lengths of all regular files anywhere under dir, giving the expected figure for
     * getCacheSize.
     */
    private static long size(File dir) throws IOException {
        return Files.walk(dir.toPath()).filter(Files::isRegularFile).mapToLong(p -> p.toFile().length()).sum();
    }

    @Test
    public void columns() throws Exception {
        // Both columns are expected in code order, each with its name.
        String columns = call("columnService", "javascript:onColumns();", "loadColumns", "onColumns", 0);
        assertEquals("C01,C02", field(columns, "columnCode"));
        assertEquals("经济运行,社会发展", field(columns, "columnName"));

        String themes = "javascript:window.columnActivity.loadThemes();";
        // A null filter lists all three themes of C02, while the filter text 公报 narrows the list
        // to T004.
        assertEquals("T003,T004,T005", field(call("columnService", themes, "listThemes", "C02", null, 0), "themeCode"));
        assertEquals("T004", field(call("columnService", themes, "listThemes", "C02", "公报", 0), "themeCode"));

        // The second argument acts as a count: 1 returns only T001, while 5 returns both charts of
        // C01.
        String charts = call("columnService", "javascript:onCharts();", "listCharts", "C01", "1", "onCharts", 0);
        assertEquals("T001", field(charts, "themeCode"));
        assertEquals("MSColumn2D", new JSONArray(charts).getJSONObject(0).getJSONObject("chartData").getString("flashName"));
        assertEquals("T001,T002", field(call("columnService", "javascript:onCharts();", "listCharts", "C01", "5", "onCharts", 0), "themeCode"));
    }

    @Test
    public void mobileColumns() throws Exception {
        String home = call("mobileColumnService", "javascript:window.homeView.loadThemes();", "listThemes", "001", null, "1", 0);
        assertEquals("T001", field(home, "themeCode"));
        assertEquals("600", new JSONArray(home).getJSONObject(0).getJSONObject("chartData").getString("width"));
        // An empty filter for column 002 still lists T002 and T003, with display types 3 and 1.
        String column = call("mobileColumnService", "javascript:window.columnActivity.loadThemes();", "listThemes", "002", "", "1", 0);
        assertEquals("T002,T003", field(column, "themeCode"));
        assertEquals("3,1", field(column, "themeDisplayType"));

        assertEquals("T001", field(call("mobileColumnService", "javascript:onCharts();", "listCharts", "001", "5", "onCharts", 0), "themeCode"));
        // loadNewReport returns a bare theme code rather than JSON.
        assertEquals("T004", call("mobileColumnService", "javascript:window.mainView.loadNewReport();", "loadNewReport", 0));

        String images = call("mobileColumnService", "javascript:onImages();", "loadImages", "001", "5", "onImages", 0);
        assertEquals("T001", field(images, "themeCode"));
        byte[] image = Files.readAllBytes(new File(DATA, "themes/T001.jpg").toPath());
        String md5 = "cda5497773d99610635c0299460dce51"; // md5sum of T001.jpg
        File file = new File(webViewer.getCacheDir(), "WebResource/" + md5 + "/" + md5 + ".jpg");
        assertEquals("file://" + file.getAbsolutePath(), field(images, "imageUrl"));
        assertArrayEquals(image, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void multiSeriesChart() throws Exception {
        // T001 has two series. The first is drawn as red columns and the second as a line on the
        // secondary axis, and the axis unit is written as the primary axis name.
        JSONObject chart = chart("T001");
        assertEquals("600", chart.getString("width"));
        assertEquals("400", chart.getString("height"));
        assertEquals("MSColumn2D", chart.getString("flashName"));
        String data = chart.getString("data");
        assertEquals(MD5.md5(data), chart.getString("id"));
        assertTrue(data, data.contains(" showValues='0' ><categories><category label='一月' /><category label='二月' /></categories>"
                + "<dataset seriesName='产值'  renderAs ='Column' color='FF0000'> <set value='10.5' /> <set value='12' /></dataset>"
                + "<dataset seriesName='增速'  parentYAxis='S'  renderAs ='Line'> <set value='3.2' /> <set value='4.1' /></dataset></chart>"));
        assertTrue(data, data.contains("subcaption='2025年' xAxisName='月份' yAxisName=\"亿元\" PYAxisName='亿元'"));
        // Only the primary axis name is written; no secondary axis name appears.
        assertFalse(data, data.contains("SYAxisName"));

        // targets in another order than the row's columns
        db().execSQL("update RBBMIS_ANALYSIS_CHAR_TARGET set CHAR_TARGET = case CHAR_TARGET when 'c1' then 'c2' else 'c1' end where CHAR_SET_ID = 'CS001'");
        // After c1 and c2 are swapped, each dataset reads the other value column. Column rendering
        // and the red colour stay with the first dataset, and the secondary-axis line stays with
        // the second, so the style follows target position, not the data.
        data = chart("T001").getString("data");
        assertTrue(data, data.contains("<dataset seriesName='增速'  renderAs ='Column' color='FF0000'> <set value='3.2' /> <set value='4.1' /></dataset>"
                + "<dataset seriesName='产值'  parentYAxis='S'  renderAs ='Line'> <set value='10.5' /> <set value='12' /></dataset></chart>"));
    }

    @Test
    public void pieChart() throws Exception {
        JSONObject chart = chart("T002");
        // The plain pie has one slice per row: 第一产业 at 150 and 第二产业 at 700.
        assertEquals("Pie2D", chart.getString("flashName"));
        assertTrue(chart.getString("data"), chart.getString("data").endsWith("<chart caption='产业构成' formatNumberScale='0' >"
                + "<set label='第一产业' value='150' /><set label='第二产业' value='700' /></chart>"));

        // item type 2: the target names a row, the items its columns
        db().execSQL("update RBBMIS_ANALYSIS_CHAR_SET set CHAR_ITEM_tYPE = 2, CHAR_ITEM = 'c1|c2', CHART_DIMENSION = 2");
        // Pie3D comes from dimension 2. With the target pointing at row 第二产业, that row's c1 and c2
        // values become the slices: 700 labelled 增加值 and 38 labelled 比重.
        db().execSQL("update RBBMIS_ANALYSIS_CHAR_TARGET set CHAR_TARGET = '第二产业' where CHAR_TARGET_ID = 'CT003'");
        chart = chart("T002");
        assertEquals("Pie3D", chart.getString("flashName"));
        assertTrue(chart.getString("data").endsWith("><set label='增加值' value='700' /><set label='比重' value='38' /></chart>"));

        // item type 1 and the item list "null": every row is shown
        db().execSQL("update RBBMIS_ANALYSIS_CHAR_SET set CHAR_ITEM_tYPE = 1, CHAR_ITEM = 'null'");
        // CHAR_ITEM holds the text null, not SQL NULL. With target c1, each row's c1 value becomes
        // a slice, which adds 第三产业 at 1000.
        db().execSQL("update RBBMIS_ANALYSIS_CHAR_TARGET set CHAR_TARGET = 'c1' where CHAR_TARGET_ID = 'CT003'");
        assertTrue(chart("T002").getString("data").endsWith("><set label='第一产业' value='150' />"
                + "<set label='第二产业' value='700' /><set label='第三产业' value='1000' /></chart>"));
    }

    @Test
    public void tableAndHtml() throws Exception {
        // The table bridge returns the theme's stored XML file prefixed with a declaration naming
        // UTF-8.
        assertEquals("<?xml version='1.0' encoding='UTF-8'?>" + new String(Files.readAllBytes(new File(DATA, "themes/T003.xml").toPath()), StandardCharsets.UTF_8),
                call("themeService", "javascript:window.tableView.loadTable();", "loadTable", "T003", 0));

        File html = new File(webViewer.getCacheDir(), "WebResource/S004/bulletin.html");
        assertEquals("file://" + html.getAbsolutePath(), call("themeService", "javascript:window.htmlView.loadHtml();", "loadHtml", "T004", 0));
        String text = new String(Files.readAllBytes(html.toPath()), Charset.forName("GBK"));
        assertTrue(text, text.contains("<p>2025年全市统计公报</p><img src=\"chart.png\"/>"));

        // For T005 the chart service decodes no data file and gives null.
        assertNull(new FusionChartService(webViewer).decodeDataFileByThemeCode("T005"));
    }

    @Test
    public void emphasisTargets() throws Exception {
        String targets = call("emphasisTargetService", "javascript:homeView.loadEmphasisTarget();", "loadEmphasisTarget", 0);
        // Targets come back as E02, E03, E01, not in id order; the first carries the value text
        // 560亿元.
        assertEquals("E02,E03,E01", field(targets, "targetId"));
        assertEquals("560亿元", new JSONArray(targets).getJSONObject(0).getString("targetValue"));
    }

    @Test
    public void simpleReports() throws Exception {
        JSONObject report = new JSONObject(call("simpleReportService", "javascript:window.simpleReportList.loadSimpleReportList();",
                "listSimpleReport", "4", 0));
        assertEquals("2025年12月统计简报", report.getString("simpleReportName"));
        assertEquals("2025年12月，全市工业生产平稳增长。", report.getString("simpleReportContent"));

        String detail = "javascript:window.simpleReportDetail.loadSimpleReportDetail();";
        // The tb query for G01 returns five yearly rows with their values in ascending year order.
        String tb = call("simpleReportService", detail, "checkSimpleReport", "G01", "tb", "2025", "4", "12", 0);
        assertEquals("2019,2020,2021,2022,2023", field(tb, "reportYear"));
        assertEquals("80,85.5,90,96.2,101", field(tb, "targetValue"));
        // Stages 1 to 4 of the hb query each give a different stageValue list, from the single Y
        // up to the pair 11 and 12.
        String[] stages = {"Y", "B1", "J1,J2", "11,12"};
        for (int stage = 1; stage <= 4; stage++) {
            String hb = call("simpleReportService", detail, "checkSimpleReport", "G01", "hb", "2025", "" + stage, "", 0);
            assertEquals(stages[stage - 1], field(hb, "stageValue"));
        }
    }

    @Test
    public void system() throws Exception {
        assertEquals("1.0", invoke("systemService", "getVersionName"));
        File cacheFile = new File(webViewer.getCacheDir(), "page.txt");
        Files.write(cacheFile.toPath(), "缓存的内容".getBytes(StandardCharsets.UTF_8));
        File databases = webViewer.getDatabasePath("rbbmis.db").getParentFile();
        // The database folder must hold data so that the sum checks both parts that getCacheSize
        // adds up.
        assertTrue(size(databases) > 0);
        assertEquals(size(webViewer.getCacheDir()) + size(databases), invoke("systemService", "getCacheSize"));

        // readFileAsText reads the UTF-8 cache file back, and gives null both for a missing file
        // and for the database file.
        assertEquals("缓存的内容", invoke("analyzer", "readFileAsText", cacheFile.getPath()));
        assertNull(invoke("analyzer", "readFileAsText", cacheFile.getPath() + ".missing"));
        assertNull(invoke("analyzer", "readFileAsText", webViewer.getDatabasePath("rbbmis.db").getPath()));
        assertEquals("Hello every one!", invoke("analyzer", "hello"));
        assertEquals(webViewer.getResources().getDisplayMetrics().densityDpi, invoke("windowService", "getDensity"));

        // clearCache must empty the cache folder and delete every row of the theme table and of
        // the stored login.
        invoke("systemService", "clearCache");
        assertEquals(0, webViewer.getCacheDir().list().length);
        assertEquals(0, DatabaseUtils.queryNumEntries(db(), "RBBMIS_ANALYSIS_THEME"));
        assertEquals(0, DatabaseUtils.queryNumEntries(db(), "RBBMIS_USER_LOGIN_INFO"));

        // exit puts the activity into finishing.
        invoke("analyzer", "exit");
        assertTrue(webViewer.isFinishing());
    }

    @Test
    public void backKeyAsksBeforeExit() {
        // The back key is consumed and opens a confirm dialog instead of finishing. Only the
        // positive button finishes the activity, once the main looper has run the work it posts.
        assertTrue(webViewer.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定退出统计信息管理分析系统？", Shadows.shadowOf(dialog).getMessage());
        assertFalse(webViewer.isFinishing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertTrue(webViewer.isFinishing());
    }
}
