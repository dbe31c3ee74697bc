/*
 * Names the DOWNLOAD_UPDATE_DATA table and its four TEXT columns as DatabaseHelper.onCreate
 * creates them.
 */
package com.mitetia.analyzer.db;

public class DownLoadUpateData {

	public final static String TABLE_NAME = "DOWNLOAD_UPDATE_DATA";
	public final static String LAST_UPDATE_TIME = "LAST_UPDATE_TIME";
	public final static String MOBILE_PHONE = "MOBILE_PHONE";
	public final static String LOGIN_NAME = "LOGIN_NAME";
	public final static String PASSWORD = "PASSWORD";

}
