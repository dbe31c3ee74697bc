/*
 * Outcome of an update download: one of three end states, the path of the downloaded file and the
 * error that ended it, each a plain settable field.
 */
package com.mitetia.analyzer.upgrade;

/**
 * 下载更新的结果
 */
public class DownloadResult {

	public enum Result {
		finished, canceled, error
	}

	private Result result;
	private String filePath;
	private Throwable error;

	public Result getResult() {
		return result;
	}

	public void setResult(Result result) {
		this.result = result;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public Throwable getError() {
		return error;
	}

	public void setError(Throwable error) {
		this.error = error;
	}
}
