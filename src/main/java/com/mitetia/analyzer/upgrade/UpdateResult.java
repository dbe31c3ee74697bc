/*
 * Outcome of an update check: whether it succeeded, the offered version code and name, and a
 * message, all plain settable fields.
 */
package com.mitetia.analyzer.upgrade;

/**
 * 检查更新的结果
 */
public class UpdateResult {

	/**
	 * Starts false, so a result whose success is never set reads as failed.
	 */
	private boolean success = false;
	private int versionCode;
	private String versionName;
	private String message;

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public int getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}

	public String getVersionName() {
		return versionName;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
