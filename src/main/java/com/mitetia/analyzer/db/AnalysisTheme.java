/*
 * Names the RBBMIS_ANALYSIS_THEME table and its twenty columns as DatabaseHelper.onCreate creates
 * them. COLUMN_CODE is the column this table shares with RBBMIS_ANALYSIS_COLUMN, and THEME_CODE is
 * the one it shares with RBBMIS_ANALYSIS_CHAR_SET.
 */
package com.mitetia.analyzer.db;

public class AnalysisTheme {
	public final static String TABLE_NAME = "RBBMIS_ANALYSIS_THEME";
	public final static String THEME_CODE = "THEME_CODE";
	public final static String THEME_NAME = "THEME_NAME";
	public final static String COLUMN_CODE = "COLUMN_CODE";
	public final static String THEME_SOURCE = "THEME_SOURCE";
	/**
	 * The constant name has an underscore that the column name lacks. The value must stay
	 * THEME_SOURCEID to match the DDL.
	 */
	public final static String THEME_SOURCE_ID = "THEME_SOURCEID";
	public final static String PERMISSION = "PERMISSION";
	public final static String THEME_DEPLOY_TIME = "THEME_DEPLOY_TIME";
	public final static String REPORT_TYPE = "REPORT_TYPE";
	public final static String REPORT_FILE = "REPORT_FILE";
	public final static String MODIFY_TIME = "MODIFY_TIME";
	public final static String THEME_PRI = "THEME_PRI";
	public final static String AVAILABLE_DATE_START = "AVAILABLE_DATE_START";
	public final static String AVAILABLE_DATE_END = "AVAILABLE_DATE_END";
	public final static String IS_PUBLIC = "IS_PUBLIC";
	public final static String THEME_DISPLAY_TYPE = "THEME_DISPLAY_TYPE";
	public final static String MAP_NUB = "MAP_NUB";
	public final static String DATA_FILE = "DATA_FILE";
	public final static String TERMINAL = "TERMINAL";
	public final static String MOBILE_COLUMN = "MOBILE_COLUMN";
	public final static String REPORT_FORMAT = "REPORT_FORMAT";
}
