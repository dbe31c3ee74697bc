/*
 * Names the RBBMIS_ANALYSIS_CHAR_S_EXT table, whose rows pair a PROPERTY_NAME and a PROPERTY_VALUE
 * with a CHAR_SET_ID.
 */
package com.mitetia.analyzer.db;

public class AnalysisCharSetExt {
	public final static String TABLE_NAME = "RBBMIS_ANALYSIS_CHAR_S_EXT";
	public final static String CHAR_SET_ID = "CHAR_SET_ID";
	public final static String PROPERTY_NAME = "PROPERTY_NAME";
	public final static String PROPERTY_VALUE = "PROPERTY_VALUE";
}
