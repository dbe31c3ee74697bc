/*
 * Compression helpers. compress gzips a string's UTF-8 bytes in memory and returns them either as
 * Base64 text or as a string with one char per byte. unzip extracts each entry of a zip file under
 * a destination directory and creates the folders it needs.
 */
package com.mitetia.analyzer.util;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZIPUtil {

	/**
	 * 用gzip压缩文本的UTF-8字节，isBase64为true时返回base64编码后的文本
	 */
	public static String compress(String text, boolean isBase64) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		GZIPOutputStream gzip = new GZIPOutputStream(out);
		gzip.write(text.getBytes("UTF-8"));
		// Closing writes the gzip trailer into out, so the bytes may only be read after this.
		gzip.close();
		if (isBase64) {
			return Base64.encodeToString(out.toByteArray(), Base64.DEFAULT);
		}
		// ISO-8859-1 maps each byte value 0 to 255 to exactly one char, so getBytes with the same
		// charset gives back the gzip bytes unchanged.
		return new String(out.toByteArray(), "ISO-8859-1");
	}

	/**
	 * 解压zip文件的所有条目到目标目录
	 */
	public static void unzip(String zipFile, String destDir) throws IOException {
		ZipInputStream zis = new ZipInputStream(new FileInputStream(zipFile));
		try {
			byte[] buffer = new byte[1024];
			ZipEntry entry;
			while ((entry = zis.getNextEntry()) != null) {
				File file = new File(destDir, entry.getName());
				if (entry.isDirectory()) {
					file.mkdirs();
					continue;
				}
				file.getParentFile().mkdirs();
				OutputStream out = new FileOutputStream(file);
				int len;
				// read returns -1 at the end of the current entry, which ends this copy before
				// getNextEntry moves on.
				while ((len = zis.read(buffer)) > 0) {
					out.write(buffer, 0, len);
				}
				out.close();
			}
		} finally {
			zis.close();
		}
	}
}
