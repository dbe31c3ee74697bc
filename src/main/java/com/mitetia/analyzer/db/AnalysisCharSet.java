/*
 * Names the RBBMIS_ANALYSIS_CHAR_SET table and its seventeen columns as DatabaseHelper.onCreate
 * creates them, so queries can refer to them through constants. Each value must stay spelled
 * exactly as the DDL writes it.
 */
package com.mitetia.analyzer.db;

public class AnalysisCharSet {
	public final static String TABLE_NAME = "RBBMIS_ANALYSIS_CHAR_SET";
	public final static String CHAR_SET_ID = "CHAR_SET_ID";
	public final static String THEME_CODE = "THEME_CODE";
	public final static String CHAR_NAME = "CHAR_NAME";
	public final static String CHAR_WIDTH = "CHAR_WIDTH";
	public final static String CHAR_HEIGHT = "CHAR_HEIGHT";
	/**
	 * The value's mixed case copies the column as written in onCreate. SQLite matches column names
	 * without regard to case.
	 */
	public final static String CHAR_ITEM_TYPE = "CHAR_ITEM_tYPE";
	public final static String CHAR_ITEM = "CHAR_ITEM";
	public final static String IS_TAKE_DATA = "IS_TAKE_DATA";
	public final static String X_AXIS_NAME = "X_AXIS_NAME";
	public final static String Y_P_AXIS_NAME = "Y_P_AXIS_NAME";
	public final static String Y_S_AXIS_NAME = "Y_S_AXIS_NAME";
	public final static String CHAR_SUB_NAME = "CHAR_SUB_NAME";
	public final static String CHART_TYPE = "CHART_TYPE";// 图表类型
	public final static String CHART_DIMENSION = "CHART_DIMENSION";// 二维、三维图表
	public final static String CREATE_TIME = "CREATE_TIME";
	public final static String MODIFY_TIME = "MODIFY_TIME";
}
