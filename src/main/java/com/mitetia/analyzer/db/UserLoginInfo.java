/*
 * Names the RBBMIS_USER_LOGIN_INFO table and its four TEXT columns as DatabaseHelper.onCreate
 * creates them.
 */
package com.mitetia.analyzer.db;

public class UserLoginInfo {
	
	public final static String TABLE_NAME = "RBBMIS_USER_LOGIN_INFO";
	public final static String LOGIN_NAME = "LOGIN_NAME";
	public final static String LOGIN_PWD = "LOGIN_PWD";
	public final static String REMENBER_PWD = "REMENBER_PWD";
	public final static String AUTO_LOGIN = "AUTO_LOGIN";
	

}
