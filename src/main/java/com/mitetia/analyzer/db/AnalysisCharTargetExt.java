/*
 * Names the RBBMIS_ANALYSIS_CHAR_T_EXT table, whose rows pair a PROPERTY_NAME and a PROPERTY_VALUE
 * with a CHAR_TARGET_ID.
 */
package com.mitetia.analyzer.db;

public class AnalysisCharTargetExt {

	public final static String TABLE_NAME = "RBBMIS_ANALYSIS_CHAR_T_EXT";
	public final static String CHAR_TARGET_ID = "CHAR_TARGET_ID";
	public final static String PROPERTY_NAME = "PROPERTY_NAME";
	public final static String PROPERTY_VALUE = "PROPERTY_VALUE";
}
