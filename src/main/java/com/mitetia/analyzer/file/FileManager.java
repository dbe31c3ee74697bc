/*
 * Static helpers that walk a file tree recursively, one summing byte sizes and the other emptying
 * a directory depth first.
 */
package com.mitetia.analyzer.file;

import java.io.File;

/**
 * 文件管理
 */
public class FileManager {

	/**
	 * 文件的字节数，目录则为其下所有文件的字节数之和，不存在时为0
	 */
	public static long countFileSize(File file) {
		long size = 0;
		if (file.isFile()) {
			size = file.length();
		} else if (file.isDirectory()) {
			for (File subFile : file.listFiles()) {
				size += countFileSize(subFile);
			}
		}
		return size;
	}

	/**
	 * 删除目录下的所有文件和子目录，目录本身保留
	 */
	public static void clearFile(File dir) {
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File subFile : files) {
			clearFile(subFile);
			// The recursive call empties a child directory first, since a non-empty directory
			// cannot be deleted.
			subFile.delete();
		}
	}
}
