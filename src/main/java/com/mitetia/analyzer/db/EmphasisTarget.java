/*
 * Names the RBBMIS_EMPHASIS_TARGET table and its six TEXT columns as DatabaseHelper.onCreate
 * creates them. TARGET_VALUE is stored as text, not as a number.
 */
package com.mitetia.analyzer.db;

public class EmphasisTarget {
	public final static String TABLE_NAME = "RBBMIS_EMPHASIS_TARGET";
	public final static String EMPHASIS_TARGET_ID = "EMPHASIS_TARGET_ID";
	public final static String TARGET_NAME = "TARGET_NAME";
	public final static String TARGET_VALUE = "TARGET_VALUE";
	public final static String ACCEPT_USER_ID = "ACCEPT_USER_ID";
	public final static String CREATE_DATE = "CREATE_DATE";
	public final static String MODIFY_DATE = "MODIFY_DATE";
}
