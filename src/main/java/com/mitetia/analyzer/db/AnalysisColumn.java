/*
 * Names the RBBMIS_ANALYSIS_COLUMN table and its six columns as DatabaseHelper.onCreate creates
 * them. IS_KB and PRIORITY are INTEGER columns and the rest are TEXT.
 */
package com.mitetia.analyzer.db;

public class AnalysisColumn {
	public final static String TABLE_NAME = "RBBMIS_ANALYSIS_COLUMN";
	public final static String COLUMN_CODE = "COLUMN_CODE";
	public final static String COLUMN_NAME = "COLUMN_NAME";
	public final static String COLUMN_REMARK = "COLUMN_REMARK";
	public final static String PERMISSOIN_CODE = "PERMISSOIN_CODE";
	public final static String IS_KB = "IS_KB";
	public final static String PRIORITY = "PRIORITY";
}
