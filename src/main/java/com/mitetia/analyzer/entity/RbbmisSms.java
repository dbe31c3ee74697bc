/*
 * Mutable holder for one text or multimedia message: a read-state flag plus subject and content
 * strings, each kept as given with no checks.
 */
package com.mitetia.analyzer.entity;

/**
 * 短信/彩信
 */
public class RbbmisSms {

	/**
	 * 0-本次标记为已读 1-之前已读
	 */
	private int state;
	private String subject;
	private String content;

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
