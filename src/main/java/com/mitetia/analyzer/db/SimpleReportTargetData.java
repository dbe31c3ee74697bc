/*
 * Names the RBBMIS_SIMPLE_REPORT_T_DATA table and its five columns as DatabaseHelper.onCreate
 * creates them. TARGET_VALUE is REAL, so it reads back as a floating-point number.
 */
package com.mitetia.analyzer.db;

public class SimpleReportTargetData {
	public final static String TABLE_NAME = "RBBMIS_SIMPLE_REPORT_T_DATA";
	public final static String SIMPLE_REPORT_DEPLOY_ID = "SIMPLE_REPORT_DEPLOY_ID";
	public final static String TARGET_ID = "TARGET_ID";
	public final static String STAGE_VALUE = "STAGE_VALUE";
	public final static String REPORT_YEAR = "REPORT_YEAR";	
	public final static String TARGET_VALUE = "TARGET_VALUE";	
}
