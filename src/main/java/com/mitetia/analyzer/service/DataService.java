/*
 * Keeps a local SQLite store in step with a remote web service for the logged-in user, and trims
 * old analysis data. downloadData builds an encrypted XML request from the given or stored login
 * details and calls the service. It then passes the reply to manipulateResponseData, which
 * decrypts it, checks the return code, and runs the delivered SQL and blob updates in one
 * transaction. handleDownloadData prunes emphasis targets and themes beyond the retention count.
 * clearData deletes the database file and takes a fresh helper. All database access goes through
 * the DatabaseHelper that initDatabase obtains from the application object.
 */
package com.mitetia.analyzer.service;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Base64;
import android.util.Log;

import com.mitetia.analyzer.android.AnalyzerApplication;
import com.mitetia.analyzer.android.WebViewer;
import com.mitetia.analyzer.db.DatabaseHelper;
import com.mitetia.analyzer.util.XmlMessageEncrypt;
import com.mitetia.analyzer.ws.common.Callback;
import com.mitetia.analyzer.ws.common.StringWsCaller;

import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class DataService {
    /**
     * Used twice: it is sent as recordCount in the request, and it is the number of rows per table
     * or per column that handleDownloadData keeps.
     */
    private static final int RESTDATACOUNT = 20;

    /**
     * Helper taken from the application object; it is null only inside clearData, between dropping
     * the old helper and calling initDatabase.
     */
    private DatabaseHelper databaseHelper;
    /**
     * Activity used to reach the application object and to delete the database file.
     */
    private WebViewer webViewer;

    public DataService(WebViewer webViewer) {
        this.webViewer = webViewer;
        // The helper must be set here, because every method reads databaseHelper directly.
        this.initDatabase();
    }

    /**
     * Returns a map whose "code" is "1" when the call reached the service and "-1" when it failed.
     * On "1" the map also carries loginCode and loginMessage, and after a login success
     * downloadDataCode and downloadDataMessage from manipulateResponseData. A null username, or a
     * null or empty password, falls back to the stored login.
     */
    public Map<String, String> downloadData(String url, String username, String password) {
        Map<String, String> returnMap = new HashMap<String, String>();
        Map<String, String> requestMap = this.generateRequestData(username, password);
        String requestData = requestMap.get("requestData");
        // The whole requestMap, not just the XML, is passed on below so the login values can be
        // stored after a successful update.
        Map<String, String> responseMap = this.downloadData(url, requestData);
        String code = responseMap.get("code");
        returnMap.put("code", code);
        switch (Integer.parseInt(code)) {
        case -1:
            String message = responseMap.get("message");
            returnMap.put("message", message);
            break;
        case 1:
            String responseData = responseMap.get("responseData");
            returnMap.putAll(this.manipulateResponseData(requestMap, responseData));
            break;
        }
        return returnMap;
    }

    /**
     * Builds the request XML from the arguments, fills gaps from the first matching
     * DOWNLOAD_UPDATE_DATA row, and returns the plain login values plus the encrypted XML under
     * "requestData".
     */
    private Map<String, String> generateRequestData(String username, String password) {
        Map<String, String> requestMap = new HashMap<String, String>();
        requestMap.put("loginName", username);
        requestMap.put("password", password);
        StringBuffer xml = new StringBuffer("<root identity=\"\" version=\"1.0\"><items><item>");
        String lastUpateTime = null;
        String mobilePhone = null;
        SQLiteDatabase sqliteDatabase = this.databaseHelper.getReadableDatabase();
        String selection = null;
        String[] selectionArgs = null;
        // With a username, only that user's row is read; without one, the first row of the table
        // is used and also supplies the login name.
        if (username != null) {
            selection = "LOGIN_NAME = ? ";
            selectionArgs = new String[] { username };
        }
        Cursor cursor = sqliteDatabase.query("DOWNLOAD_UPDATE_DATA", new String[] { "MOBILE_PHONE",
                "LOGIN_NAME", "PASSWORD", "LAST_UPDATE_TIME" }, selection, selectionArgs, null, null, null);
        if (cursor.moveToNext()) {
            lastUpateTime = cursor.getString(cursor.getColumnIndex("LAST_UPDATE_TIME"));
            System.out.println("time:" + lastUpateTime);
            mobilePhone = cursor.getString(cursor.getColumnIndex("MOBILE_PHONE"));
            requestMap.put("mobilePhone", mobilePhone);
            if (username == null) {
                username = cursor.getString(cursor.getColumnIndex("LOGIN_NAME"));
                requestMap.put("loginName", username);
            }
            // An empty password is treated like a missing one and replaced by the stored password.
            if (password == null || password.length() < 1) {
                password = cursor.getString(cursor.getColumnIndex("PASSWORD"));
                requestMap.put("password", password);
            }
        }
        cursor.close();
        // With no stored update time (no matching row or an empty value), the request asks for
        // changes since 15 months before now, in the same yyyy-MM-dd HH:mm:ss form used when the
        // reply is stored.
        if (lastUpateTime == null || lastUpateTime.length() < 1) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date dt = new Date();
            Calendar cal = Calendar.getInstance();
            cal.setTime(dt);
            cal.add(Calendar.MONTH, -15);
            lastUpateTime = sdf.format(cal.getTime());
        }
        xml.append("<lastUpdateTime>" + lastUpateTime + "</lastUpdateTime>");
        // mobilePhone stays null when no row matched, so string concatenation writes the text null
        // into the element.
        xml.append("<mobilePhone>" + mobilePhone + "</mobilePhone>");
        xml.append("<loginname>" + username + "</loginname>");
        xml.append("<password>" + password + "</password>");
        xml.append("<recordCount>" + RESTDATACOUNT + "</recordCount>");
        xml.append("</item></items></root>");
        // Only the encrypted form goes into requestData; the plain values stay in the map so they
        // can be stored after the update.
        requestMap.put("requestData", XmlMessageEncrypt.afterInvoke(xml.toString()));
        return requestMap;
    }

    /**
     * Calls the downloadDataForMobile operation with a 60000 ms timeout, sending the request as
     * parameter xml. The namespace is the URL with any ?wsdl suffix removed.
     */
    private Map<String, String> downloadData(String url, String requestParam) {
        final Map<String, String> returnMap = new HashMap<String, String>();
        String methodName = "downloadDataForMobile";
        String paramName = "xml";
        String namespace = url.replace("?wsdl", "");
        // The callback records the outcome in returnMap: on success code "1" plus the raw
        // response, and on failure code "-1" plus a message. The caller reads "code" from this map
        // after callWebService returns.
        Callback<String> callback = new Callback<String>() {
            @Override
            public void onSuccess(String response) throws Exception {
                returnMap.put("code", "1");
                returnMap.put("responseData", response);
            }

            @Override
            public void onFailure(Throwable e) {
                returnMap.put("code", "-1");
                returnMap.put("message", "调用下载更新服务接口失败");
                Log.e("error", e.getMessage(), e);
                System.out.println("调用下载更新服务接口失败: " + e.getMessage());
            }
        };
        StringWsCaller.callWebService(url, namespace, methodName, paramName, requestParam, callback, 60000);
        return returnMap;
    }

    /**
     * Decrypts the trimmed reply, parses it and reads return/code. A code of 0, or no return
     * element at all, means login succeeded and the update is applied; a code of 1 means login
     * failed, with errmessage as loginMessage. Any parse or lookup error is printed, and the map
     * is returned as filled so far, which may be empty.
     */
    public Map<String, String> manipulateResponseData(Map<String, String> requestMap, String responseData) {
        Map<String, String> returnMap = new HashMap<String, String>();
        String xml = XmlMessageEncrypt.beforeInvoke(responseData.trim());
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        try {
            // Makes the parser reject documents that contain a DOCTYPE declaration, where the
            // feature is available.
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        } catch (ParserConfigurationException e) {
            // the platform parser may not support this feature
        }
        Document document;
        try {
            DocumentBuilder builder = factory.newDocumentBuilder();
            InputSource inputSource = new InputSource(new StringReader(xml));
            document = builder.parse(inputSource);
            Element rootElement = document.getDocumentElement();
            Element returnElement = (Element) rootElement.getElementsByTagName("return").item(0);
            String code = "0";
            if (returnElement != null) {
                code = returnElement.getElementsByTagName("code").item(0).getTextContent();
            }
            switch (Integer.parseInt(code)) {
            case 0:
                returnMap.put("loginCode", "1");
                returnMap.put("loginMessage", "登录成功");
                SQLiteDatabase sqliteDatabase = this.databaseHelper.getWritableDatabase();
                try {
                    // Everything from the table wipes to the blob updates runs in this one
                    // transaction. Any exception rolls all of it back and reports downloadDataCode
                    // "-1".
                    sqliteDatabase.beginTransaction();
                    String updateTime = rootElement.getElementsByTagName("updateTime").item(0).getTextContent();
                    System.out.println("time:" + updateTime);
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    // An updateTime that does not parse is replaced by the current time, so the
                    // stored value always has the yyyy-MM-dd HH:mm:ss form.
                    try {
                        sdf.parse(updateTime);
                    } catch (Exception e) {
                        updateTime = sdf.format(new Date());
                    }
                    String updateSql = rootElement.getElementsByTagName("updateSql").item(0).getTextContent();
                    // The update script arrives Base64-encoded and is turned back into text with
                    // the platform default charset.
                    updateSql = new String(Base64.decode(updateSql, Base64.DEFAULT));
                    // login record, inserted with bound values after the update statements
                    Object[] loginRecord = null;
                    if (requestMap != null) {
                        String loginName = requestMap.get("loginName");
                        String password = requestMap.get("password");
                        String mobilePhone = requestMap.get("mobilePhone");
                        Cursor cursor = sqliteDatabase.query("DOWNLOAD_UPDATE_DATA", null, null, null, null, null, null);
                        // If the stored login name differs from the one just used, all synced
                        // tables are emptied. For the same user, only the login row is removed,
                        // and it is re-inserted below.
                        if (cursor != null && cursor.moveToNext()) {
                            String oldLoginName = cursor.getString(cursor.getColumnIndex("LOGIN_NAME"));
                            if (!loginName.equals(oldLoginName)) {
                                sqliteDatabase.delete("DOWNLOAD_UPDATE_DATA", "", null);
                                sqliteDatabase.delete("RBBMIS_ANALYSIS_COLUMN", "", null);
                                sqliteDatabase.delete("RBBMIS_ANALYSIS_THEME", "", null);
                                sqliteDatabase.delete("RBBMIS_ANALYSIS_CHAR_SET", "", null);
                                sqliteDatabase.delete("RBBMIS_ANALYSIS_CHAR_S_EXT", "", null);
                                sqliteDatabase.delete("RBBMIS_ANALYSIS_CHAR_TARGET", "", null);
                                sqliteDatabase.delete("RBBMIS_ANALYSIS_CHAR_T_EXT", "", null);
                                sqliteDatabase.delete("RBBMIS_EMPHASIS_TARGET", "", null);
                                sqliteDatabase.delete("RBBMIS_SIMPLE_REPORT_DEPLOY", "", null);
                                sqliteDatabase.delete("RBBMIS_SIMPLE_REPORT_T_DATA", "", null);
                            } else {
                                sqliteDatabase.delete("DOWNLOAD_UPDATE_DATA", "", null);
                            }
                        }
                        cursor.close();
                        // String.valueOf turns a null into the text null, so the row is still
                        // inserted when a value is missing.
                        loginRecord = new Object[] { updateTime, String.valueOf(mobilePhone),
                                String.valueOf(loginName), String.valueOf(password) };
                    }
                    // Statements are separated by semicolons. Empty pieces, as between ;; are
                    // skipped, and String.split already drops trailing empty pieces, so "A;B;"
                    // runs A and B.
                    String[] sqlArray = updateSql.split(";");
                    int i;
                    for (i = 0; i < sqlArray.length; i++) {
                        if (!"".equals(sqlArray[i])) {
                            // Statements naming DOWNLOAD_UPDATE_DATA after their first character
                            // are printed for tracing; this does not change what is executed.
                            if (sqlArray[i].indexOf("DOWNLOAD_UPDATE_DATA") > 0) {
                                System.out.println(sqlArray[i]);
                            }
                            sqliteDatabase.execSQL(sqlArray[i]);
                        }
                    }
                    if (loginRecord != null) {
                        sqliteDatabase.execSQL("insert into DOWNLOAD_UPDATE_DATA values(?, ?, ?, ?)", loginRecord);
                    }
                    // Each themeContent holds an id matched against THEME_CODE, plus Base64 data
                    // and report files. update only changes existing rows, so an id with no
                    // matching theme writes nothing.
                    NodeList themeContentNodeList = rootElement.getElementsByTagName("themeContent");
                    int length = themeContentNodeList.getLength();
                    for (i = 0; i < length; i++) {
                        Element themeContentElement = (Element) themeContentNodeList.item(i);
                        String id = themeContentElement.getElementsByTagName("id").item(0).getTextContent();
                        byte[] dataContentBytes = Base64.decode(themeContentElement.getElementsByTagName("datacontent")
                                .item(0).getTextContent(), Base64.DEFAULT);
                        String reportFile = themeContentElement.getElementsByTagName("reportFile").item(0)
                                .getTextContent();
                        byte[] reportFileBytes = null;
                        // An empty reportFile leaves reportFileBytes null, so REPORT_FILE is
                        // written as NULL rather than kept.
                        if (reportFile != null && reportFile.length() > 0) {
                            reportFileBytes = Base64.decode(reportFile, Base64.DEFAULT);
                        }
                        ContentValues values = new ContentValues();
                        values.put("DATA_FILE", dataContentBytes);
                        values.put("REPORT_FILE", reportFileBytes);
                        sqliteDatabase.update("RBBMIS_ANALYSIS_THEME", values, "THEME_CODE = ? ",
                                new String[] { id });
                    }
                    // Same pattern for simple reports: REPORT_CONTENT is replaced on the row whose
                    // SIMPLE_REPORT_DEPLOY_ID equals id.
                    NodeList simpleReportContentNodeList = rootElement.getElementsByTagName("simpleReportContent");
                    length = simpleReportContentNodeList.getLength();
                    for (i = 0; i < length; i++) {
                        Element simpleReportContentElement = (Element) simpleReportContentNodeList.item(i);
                        String id = simpleReportContentElement.getElementsByTagName("id").item(0).getTextContent();
                        byte[] dataContentBytes = Base64.decode(simpleReportContentElement
                                .getElementsByTagName("datacontent").item(0).getTextContent(), Base64.DEFAULT);
                        ContentValues values = new ContentValues();
                        values.put("REPORT_CONTENT", dataContentBytes);
                        sqliteDatabase.update("RBBMIS_SIMPLE_REPORT_DEPLOY", values, "SIMPLE_REPORT_DEPLOY_ID = ?",
                                new String[] { id });
                    }
                    // Marking success must be the last step inside the try. endTransaction in
                    // finally then commits; without the mark, it rolls everything back.
                    sqliteDatabase.setTransactionSuccessful();
                    returnMap.put("downloadDataCode", "1");
                    returnMap.put("downloadDataMessage", "保存更新成功");
                } catch (Exception e) {
                    returnMap.put("downloadDataCode", "-1");
                    returnMap.put("downloadDataMessage", "保存更新出错");
                    Log.e("Error", "保存更新出错:" + e.getMessage(), e);
                } finally {
                    sqliteDatabase.endTransaction();
                }
                break;
            case 1:
                returnMap.put("loginCode", "0");
                // Only code 1 reads errmessage; any code other than 0 or 1 leaves no login keys in
                // the map.
                String returnMessage = returnElement.getElementsByTagName("errmessage").item(0).getTextContent();
                returnMap.put("loginMessage", returnMessage);
                break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return returnMap;
    }
    
    /**
     * Prunes local data to RESTDATACOUNT entries. It keeps the newest emphasis targets by
     * MODIFY_DATE and, in each column holding more themes than that, the themes with the latest
     * THEME_DEPLOY_TIME together with their chart settings. It returns true on every path, even
     * when an error is only logged.
     */
    public Boolean handleDownloadData() {
    	Boolean result = true;
    	String recordCount = String.valueOf(RESTDATACOUNT);
    	
    	try{
    		SQLiteDatabase sqliteDatabase = this.databaseHelper.getWritableDatabase();
    		
//  		重点指标只保留最近修改的若干条
    		String dealSql = " delete from RBBMIS_EMPHASIS_TARGET where EMPHASIS_TARGET_ID not in ( select EMPHASIS_TARGET_ID from RBBMIS_EMPHASIS_TARGET order by MODIFY_DATE DESC  limit " + recordCount + ");";
    		// This delete runs outside the transaction below, so it stays applied even if the
    		// later deletes roll back.
    		sqliteDatabase.execSQL(dealSql);
    		dealSql = "";
//    		首先获取专题数量超过保留数量的栏目Column_code
    		String selectColumnSql = " select a.COLUMN_CODE, count(a.THEME_CODE) from RBBMIS_ANALYSIS_THEME a , RBBMIS_ANALYSIS_COLUMN b " +
    				" where a.COLUMN_CODE = b.COLUMN_CODE " + 
    				" group by a.COLUMN_CODE " + 
    				" having count(a.THEME_CODE) > " + recordCount;
    		// Example with a limit of 20: a column holding 25 themes is returned with count 25,
    		// and one holding 20 is not. Only columns that also appear in RBBMIS_ANALYSIS_COLUMN
    		// are counted.
    		Cursor cursor = sqliteDatabase.rawQuery(selectColumnSql, null);
    		String themeColumns = "";
    		if (cursor != null && cursor.getCount() > 0) {
    			int i = 0;
    			while (cursor.moveToNext()){
    				Integer idx = cursor.getColumnIndex("COLUMN_CODE");
    				if (idx >=0 ) {
    					String themeColumn = "'"+cursor.getString(idx)+"'";
    					themeColumns += themeColumn;
    					// A comma is added after every row but the last, so codes A and B give
    					// 'A','B', already quoted for use in IN lists.
    					if (i<cursor.getCount()-1) themeColumns+=",";
     					i++;
    				}
    			}
    		}
    		cursor.close();
    		
    		// No column over the limit means there is nothing more to prune.
    		if ("".equals(themeColumns)) {
    			return result;
    		}
    		
    		// Splitting on commas yields each column code still wrapped in quotes, which is why it
    		// is placed into the WHERE clause as it is.
    		String[] themeColumnArry = themeColumns.split(",");
    		String themeCodes = "";
    		for (int k = 0; k < themeColumnArry.length; k++) {
//    	    		 取其中已经发布成功的时间点最晚的近数据字典数量的Theme_code
    			String selectThemeSql = " select THEME_CODE from RBBMIS_ANALYSIS_THEME where COLUMN_CODE = " + themeColumnArry[k] + " order by " + "THEME_DEPLOY_TIME" + " DESC " + " limit " + recordCount;
    			// For each such column, the newest RESTDATACOUNT theme codes are added to the keep
    			// list. Each code gets a trailing comma, which is removed once after the loop.
    			cursor = sqliteDatabase.rawQuery(selectThemeSql, null); 
    			if (cursor != null && cursor.getCount() > 0) {
    				while (cursor.moveToNext()){
    					Integer idx = cursor.getColumnIndex("THEME_CODE");
    					if (idx >=0 ) {
    						themeCodes += "'" + cursor.getString(idx) + "',";
    					}
    				}
    			}
    			cursor.close();
    		}
    		if ("".equals(themeCodes)) {
    			return result;
    		}
    		// Drops the final comma, so 'T1','T2', becomes 'T1','T2'.
    		themeCodes = themeCodes.substring(0, themeCodes.length() - 1); 
//    	  		 自上而下的清空各个表格的数据
    		
//			先删除超出数量的栏目中theme_code不在保留列表里的图表设置
			String selectCharSetSql = " select CHAR_SET_ID from RBBMIS_ANALYSIS_CHAR_SET where THEME_CODE not in ( " + themeCodes + ") and THEME_CODE in ( select THEME_CODE from RBBMIS_ANALYSIS_THEME where COLUMN_CODE in (" + themeColumns + "))";
			// Collects chart sets whose theme lies in an over-limit column but is not in the keep
			// list; the chart set deletes below act on these ids.
			cursor = sqliteDatabase.rawQuery(selectCharSetSql, null);
			String CharSetIds = "";
			int i;
			if (cursor != null && cursor.getCount() > 0) {
				i=0;
				while (cursor.moveToNext()){
					Integer idx = cursor.getColumnIndex("CHAR_SET_ID");
					if (idx >=0 ) {
						String CharSetId = "'"+cursor.getString(idx)+"'";
						CharSetIds += CharSetId;
						if (i<cursor.getCount()-1) CharSetIds+=",";
						i++;
					}
				}
			}
			cursor.close();
			if (!"".equals(CharSetIds)) {
				// Reads chart targets whose char set is outside that list, then deletes CHAR_T_EXT
				// rows whose target is not among them.
				String selectCharTargetSql = " select CHAR_TARGET_ID from RBBMIS_ANALYSIS_CHAR_TARGET where CHAR_SET_ID not in ( " + CharSetIds + ")";
				cursor = sqliteDatabase.rawQuery(selectCharTargetSql, null);
				String CharTargetIds = "";
				if (cursor != null && cursor.getCount() > 0) {
					i=0;
					while (cursor.moveToNext()){
						Integer idx = cursor.getColumnIndex("CHAR_TARGET_ID");
						if (idx >=0 ) {
							String CharTargetId = "'"+cursor.getString(idx)+"'";
							CharTargetIds += CharTargetId;
							if (i<cursor.getCount()-1) CharTargetIds+=",";
							i++;
						}
					}
				}
				cursor.close();
				if (!"".equals(CharTargetIds)) {
					dealSql += " delete from RBBMIS_ANALYSIS_CHAR_T_EXT where CHAR_TARGET_ID not in (" + CharTargetIds + ");";
				} 
				// Rows keyed by these char set ids are deleted before the char set rows
				// themselves, and the themes are deleted last.
				dealSql += " delete from RBBMIS_ANALYSIS_CHAR_TARGET where CHAR_SET_ID in (" + CharSetIds + ");";
				dealSql += " delete from RBBMIS_ANALYSIS_CHAR_S_EXT where CHAR_SET_ID in (" + CharSetIds + ");";
				dealSql += " delete from RBBMIS_ANALYSIS_CHAR_SET where CHAR_SET_ID in (" + CharSetIds + ");";
			}
   		
    		// Only themes in the over-limit columns are removed; columns within the limit are left
    		// as they are.
    		dealSql += " delete from RBBMIS_ANALYSIS_THEME where THEME_CODE not in (" + themeCodes + ") and COLUMN_CODE in (" + themeColumns + ");";
    		
    		try {
				// The statements built above run together, so if one fails they all roll back and
				// the error is only logged.
				sqliteDatabase.beginTransaction();
				String[] sqlArray = dealSql.split(";");
				for (i = 0; i < sqlArray.length; i++) {
					if (!"".equals(sqlArray[i])) {
						sqliteDatabase.execSQL(sqlArray[i]);
					}
				}
				sqliteDatabase.setTransactionSuccessful();
			} catch (Exception e) {
				Log.e("Error", "保存更新出错:" + e.getMessage(), e);
			} finally {
				sqliteDatabase.endTransaction();
			}
    		
    	} catch (Exception e) {
    		Log.e("Error", "清除数据出错:" + e.getMessage(), e);
    	}
    	return result;
    }

    /**
     * Drops the current helper, has the application release its own, deletes rbbmis.db and then
     * takes a fresh helper. initDatabase must come last so databaseHelper is not left null for
     * later calls.
     */
    public void clearData() {
        this.databaseHelper = null;
        ((AnalyzerApplication) this.webViewer.getApplication()).clearDatabaseHelper();
        // delete data and re-open
        this.webViewer.deleteDatabase("rbbmis.db");
        this.initDatabase();
    }

    /**
     * Takes the helper from the application object, so it is the same instance the application
     * hands to its other callers.
     */
    private void initDatabase() {
        AnalyzerApplication application = ((AnalyzerApplication) this.webViewer.getApplication());
        this.databaseHelper = application.getDatabaseHelper();
    }
}
