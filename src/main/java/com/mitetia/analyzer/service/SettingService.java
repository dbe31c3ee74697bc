/*
 * Declares a class with no state or behaviour beyond a no-argument constructor.
 */
package com.mitetia.analyzer.service;

/**
 * 设置服务
 */
public class SettingService {

	public SettingService() {
	}

}
