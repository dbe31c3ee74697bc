/*
 * Names the RBBMIS_SIMPLE_REPORT_DEPLOY table and its eight columns as DatabaseHelper.onCreate
 * creates them. REPORT_CONTENT is the only BLOB column and the rest are TEXT.
 * SIMPLE_REPORT_DEPLOY_ID, STAGE_VALUE and REPORT_YEAR also appear in RBBMIS_SIMPLE_REPORT_T_DATA.
 */
package com.mitetia.analyzer.db;

public class SimpleReportDeploy {
	public final static String TABLE_NAME = "RBBMIS_SIMPLE_REPORT_DEPLOY";
	public final static String SIMPLE_REPORT_DEPLOY_ID = "SIMPLE_REPORT_DEPLOY_ID";
	public final static String SIMPLE_REPORT_NAME = "SIMPLE_REPORT_NAME";
	public final static String CREATE_DATE = "CREATE_DATE";
	public final static String MODIFY_DATE = "MODIFY_DATE";
	public final static String REPORT_CONTENT = "REPORT_CONTENT";	
	public final static String SIMPLE_REPORT_STAGE = "SIMPLE_REPORT_STAGE";
	public final static String STAGE_VALUE = "STAGE_VALUE";
	public final static String REPORT_YEAR = "REPORT_YEAR";
}
