/*
 * Names the RBBMIS_ANALYSIS_CHAR_TARGET table and its columns as DatabaseHelper.onCreate creates
 * them. Each row carries a CHAR_SET_ID, the column it shares with RBBMIS_ANALYSIS_CHAR_SET.
 */
package com.mitetia.analyzer.db;

public class AnalysisCharTarget {
	public final static String TABLE_NAME = "RBBMIS_ANALYSIS_CHAR_TARGET";
	public final static String CHAR_TARGET_ID = "CHAR_TARGET_ID";
	public final static String CHAR_SET_ID = "CHAR_SET_ID";
	public final static String CHAR_TARGET = "CHAR_TARGET";
	public final static String CHART_TARGET_TYPE = "CHART_TARGET_TYPE";// 图形类型
	public final static String PARENTYAXIS = "PARENTYAXIS";
	public final static String CREATE_TIME = "CREATE_TIME";
	public final static String MODIFY_TIME = "MODIFY_TIME";
}
