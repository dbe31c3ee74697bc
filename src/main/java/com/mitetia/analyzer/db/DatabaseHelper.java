/*
 * Creates and versions the app's local SQLite database through SQLiteOpenHelper, which opens the
 * rbbmis.db file lazily on the first getWritableDatabase or getReadableDatabase call. On a new
 * file it runs onCreate, which builds eleven tables whose names and columns are mirrored by this
 * package's constant classes. When the stored version is lower than DATABASE_VERSION it runs
 * onUpgrade instead. That method drops the same eleven tables and calls onCreate again, so an
 * upgrade discards all stored rows.
 */
package com.mitetia.analyzer.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 数据库SQLITE连接帮助类
 */
public class DatabaseHelper extends SQLiteOpenHelper {
	
	public static final String DATABASE_NAME = "rbbmis.db";
	/**
	 * The version is stored in the database file. Raising it from 2 to 3 makes the next open of an
	 * existing file call onUpgrade(db, 2, 3). A value lower than the stored one reaches
	 * SQLiteOpenHelper's onDowngrade, which throws by default.
	 */
	private static final int DATABASE_VERSION = 2;

	public DatabaseHelper(Context context) {
		// A null cursor factory selects the default cursors, and the constructor itself opens no
		// file.
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}
	

	/**
	 * SQLiteOpenHelper wraps this call in a transaction. If any execSQL throws, none of the tables
	 * are committed and the next open runs onCreate again.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		
		// Each table is built in its own buffer and executed at once. No primary key or constraint
		// is declared, so every column accepts repeated or null values.
		StringBuffer sql = new StringBuffer();
		sql.append("CREATE TABLE RBBMIS_ANALYSIS_COLUMN (");
		sql.append("COLUMN_CODE TEXT, ");
		sql.append("COLUMN_NAME TEXT, ");
		sql.append("COLUMN_REMARK TEXT, ");
		sql.append("PERMISSOIN_CODE TEXT, ");
		sql.append("IS_KB INTEGER, ");
		sql.append("PRIORITY INTEGER);");
		db.execSQL(sql.toString());
		
		
		
		StringBuffer sql1 = new StringBuffer();
		sql1.append("CREATE TABLE RBBMIS_ANALYSIS_THEME (");
		sql1.append("THEME_CODE TEXT, ");
		sql1.append("THEME_NAME TEXT, ");
		sql1.append("COLUMN_CODE TEXT, ");
		sql1.append("THEME_SOURCE TEXT, ");
		sql1.append("THEME_SOURCEID TEXT, ");
		sql1.append("PERMISSION TEXT, ");
		sql1.append("THEME_DEPLOY_TIME TEXT, ");
		sql1.append("REPORT_TYPE TEXT, ");
		// REPORT_FILE and DATA_FILE are BLOB columns holding raw bytes rather than text.
		sql1.append("REPORT_FILE BLOB, ");
		sql1.append("THEME_PRI INTEGER, ");
		sql1.append("AVAILABLE_DATE_START TEXT, ");
		sql1.append("AVAILABLE_DATE_END TEXT, ");
		sql1.append("IS_PUBLIC INTEGET, ");
		sql1.append("THEME_DISPLAY_TYPE INTEGER, ");//专题展现类型
		sql1.append("MAP_NUB TEXT, ");
		sql1.append("DATA_FILE BLOB, ");
		sql1.append("TERMINAL TEXT, ");
		sql1.append("MOBILE_COLUMN TEXT, ");
		sql1.append("MODIFY_TIME TEXT, ");
		sql1.append("REPORT_FORMAT INTEGER);");
		db.execSQL(sql1.toString());
		
		
		
		StringBuffer sql2 = new StringBuffer();
		sql2.append("CREATE TABLE RBBMIS_ANALYSIS_CHAR_SET (");
		sql2.append("CHAR_SET_ID TEXT, ");
		sql2.append("THEME_CODE TEXT, ");
		sql2.append("CHAR_NAME TEXT, ");
		sql2.append("CHAR_WIDTH INTEGER, ");// 图的宽度
		sql2.append("CHAR_HEIGHT INTEGER, ");// 图的高度
		sql2.append("CHAR_ITEM_tYPE INTEGER, ");
		sql2.append("CHAR_ITEM TEXT, ");
		sql2.append("IS_TAKE_DATA INTEGER, ");
		sql2.append("X_AXIS_NAME TEXT, ");// X轴显示名字
		sql2.append("Y_P_AXIS_NAME TEXT, ");// 主Y轴显示名字
		sql2.append("Y_S_AXIS_NAME TEXT, ");// 副Y轴显示名字
		sql2.append("CHAR_SUB_NAME TEXT, ");// 图的副标题
		sql2.append("CHART_TYPE INTEGER, ");// 图表类型
		sql2.append("CHART_DIMENSION INTEGER, ");// 二维、三维图表
		sql2.append("CREATE_TIME TEXT, ");
		sql2.append("MODIFY_TIME TEXT);");
		db.execSQL(sql2.toString());

		StringBuffer sql3 = new StringBuffer();
		sql3.append("CREATE TABLE RBBMIS_ANALYSIS_CHAR_S_EXT (");
		sql3.append("CHAR_SET_ID TEXT, ");
		sql3.append("PROPERTY_NAME TEXT, ");
		sql3.append("PROPERTY_VALUE TEXT);");
		db.execSQL(sql3.toString());

		StringBuffer sql4 = new StringBuffer();
		sql4.append("CREATE TABLE RBBMIS_ANALYSIS_CHAR_TARGET (");
		sql4.append("CHAR_TARGET_ID TEXT, ");
		sql4.append("CHAR_SET_ID TEXT, ");
		sql4.append("CHAR_TARGET TEXT, ");
		sql4.append("CHART_TARGET_TYPE INTEGER, ");// 图形类型
		sql4.append("PARENTYAXIS TEXT, ");// 分组属性 主/副Y轴
		sql4.append("CREATE_TIME TEXT, ");
		sql4.append("MODIFY_TIME TEXT);");
		db.execSQL(sql4.toString());

		StringBuffer sql5 = new StringBuffer();
		sql5.append("CREATE TABLE RBBMIS_ANALYSIS_CHAR_T_EXT (");
		sql5.append("CHAR_TARGET_ID TEXT, ");
		sql5.append("PROPERTY_NAME TEXT, ");
		sql5.append("PROPERTY_VALUE TEXT);");
		db.execSQL(sql5.toString());

		StringBuffer sql6 = new StringBuffer();
		sql6.append("CREATE TABLE RBBMIS_EMPHASIS_TARGET (");
		sql6.append("EMPHASIS_TARGET_ID TEXT, ");
		sql6.append("TARGET_NAME TEXT, ");
		sql6.append("TARGET_VALUE TEXT, ");
		sql6.append("ACCEPT_USER_ID TEXT, ");
		sql6.append("CREATE_DATE TEXT, ");
		sql6.append("MODIFY_DATE TEXT);");

		db.execSQL(sql6.toString());
		
		StringBuffer sql7 = new StringBuffer();
		sql7.append("CREATE TABLE RBBMIS_SIMPLE_REPORT_DEPLOY (");
		sql7.append("SIMPLE_REPORT_DEPLOY_ID TEXT, ");
		sql7.append("SIMPLE_REPORT_NAME TEXT, ");
		sql7.append("CREATE_DATE TEXT, ");
		sql7.append("MODIFY_DATE TEXT, ");
		sql7.append("REPORT_CONTENT BLOB, ");		
		sql7.append("SIMPLE_REPORT_STAGE TEXT, ");
		sql7.append("STAGE_VALUE TEXT, ");
		sql7.append("REPORT_YEAR TEXT);");

		db.execSQL(sql7.toString());
		
		StringBuffer sql8 = new StringBuffer();
		sql8.append("CREATE TABLE RBBMIS_SIMPLE_REPORT_T_DATA (");
		sql8.append("SIMPLE_REPORT_DEPLOY_ID TEXT, ");
		sql8.append("TARGET_ID TEXT, ");
		sql8.append("STAGE_VALUE TEXT, ");			
		sql8.append("REPORT_YEAR TEXT, ");
		// REAL makes TARGET_VALUE a floating-point value here, unlike the TEXT TARGET_VALUE column
		// of RBBMIS_EMPHASIS_TARGET.
		sql8.append("TARGET_VALUE REAL);");
		db.execSQL(sql8.toString());
		

		StringBuffer sql9 = new StringBuffer();
		sql9.append("CREATE TABLE DOWNLOAD_UPDATE_DATA (");
		sql9.append("LAST_UPDATE_TIME TEXT, ");
		sql9.append("MOBILE_PHONE TEXT, ");
		sql9.append("LOGIN_NAME TEXT, ");
		sql9.append("PASSWORD TEXT);");
		db.execSQL(sql9.toString());
		
		StringBuffer sql10 = new StringBuffer();
		sql10.append("CREATE TABLE RBBMIS_USER_LOGIN_INFO (");
		sql10.append("LOGIN_NAME TEXT, ");
		sql10.append("LOGIN_PWD TEXT, ");
		sql10.append("REMENBER_PWD TEXT, ");
		sql10.append("AUTO_LOGIN TEXT);");
		db.execSQL(sql10.toString());
		
	}

	/**
	 * Ignores oldVersion and newVersion, so every upgrade path drops all tables and rebuilds them
	 * empty. A table added to onCreate must also be dropped here. Otherwise its CREATE TABLE fails
	 * on upgrade because the table still exists.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// IF EXISTS keeps a drop from failing when an older file lacks that table.
		db.execSQL("DROP TABLE IF EXISTS RBBMIS_ANALYSIS_COLUMN");
		db.execSQL("DROP TABLE IF EXISTS RBBMIS_ANALYSIS_THEME");
		db.execSQL("DROP TABLE IF EXISTS RBBMIS_ANALYSIS_CHAR_SET");
		db.execSQL("DROP TABLE IF EXISTS RBBMIS_ANALYSIS_CHAR_S_EXT");
		db.execSQL("DROP TABLE IF EXISTS RBBMIS_ANALYSIS_CHAR_TARGET");
		db.execSQL("DROP TABLE IF EXISTS RBBMIS_ANALYSIS_CHAR_T_EXT");
		db.execSQL("DROP TABLE IF EXISTS RBBMIS_EMPHASIS_TARGET");
		db.execSQL("DROP TABLE IF EXISTS RBBMIS_SIMPLE_REPORT_DEPLOY");
		db.execSQL("DROP TABLE IF EXISTS RBBMIS_SIMPLE_REPORT_T_DATA");
		db.execSQL("DROP TABLE IF EXISTS DOWNLOAD_UPDATE_DATA");
		db.execSQL("DROP TABLE IF EXISTS RBBMIS_USER_LOGIN_INFO");
		// Runs in the same open as the drops, so the recreated schema replaces the dropped one
		// before the helper records the new version.
		onCreate(db);
	}

}
