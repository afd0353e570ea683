/*
 * Keeps a per-device identifier as a random UUID in the first line of IMEI.txt at the external
 * storage root, cached in a static field after the first read. getImei reads once through
 * readFromFile, which creates the file with a new UUID if it is absent. print overwrites the file
 * with a new dashless UUID and replaces the cache, while createImeiFile writes the dashed form.
 */
package com.melvelin.pickk.utils;

import android.os.Environment;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.UUID;

/**
 * 取得设备标识（外部存储根目录下IMEI.txt中保存的随机UUID）
 * 
 */
public class ImeiUtil {
	private static String pathName = "IMEI.txt";

	/**
	 * Cached identifier; stays null after a failed read, so the next getImei call tries the file
	 * again.
	 */
	private static String IMEI;
	private static String path = Environment.getExternalStorageDirectory()
			.getAbsolutePath();

	public static String getImei() {
		if (IMEI == null) {
			IMEI = readFromFile();
		}
		return IMEI;
	}

	public static String readFromFile() {
		File file = new File(path + File.separator + pathName);
		String s = null;
		if (!file.exists()) {
			// A missing file gets a fresh UUID, which is returned directly rather than read back.
			s = createImeiFile();
		} else {
			try {
				FileReader fr = new FileReader(file);
				BufferedReader br = new BufferedReader(fr);
				// Only the first line is used; an empty file yields null.
				s = br.readLine();
				br.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return s;
	}

	private static String createImeiFile() {
		new File(path).mkdirs();
		File file = new File(path + File.separator + pathName);
		BufferedWriter writer = null;
		FileWriter fstream = null;
		// Generated before writing, so it is returned even if the write fails and nothing reaches
		// the file.
		String imei = UUID.randomUUID().toString();
		try {
			file.createNewFile();
			// false truncates any existing content instead of appending.
			fstream = new FileWriter(file, false);
			writer = new BufferedWriter(fstream);
			writer.write(imei);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (writer != null)
					writer.close();
				if (fstream != null)
					fstream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return imei;
	}

	public static boolean isExist() {
		File file = new File(path + File.separator + pathName);
		return file.exists();
	}

	/**
	 * 在SD卡根目录下创建text文档
	 */
	public static void createText() throws IOException {
		File file = new File(path);
		if (!file.exists()) {
			file.mkdirs();
		}

		File dir = new File(path + File.separator + pathName);

		if (!dir.exists()) {
			dir.createNewFile();
		}
	}

	public static void print() {
		FileWriter fstream = null;
		BufferedWriter writer = null;

		// Dashes removed, giving 32 hex characters; the cache is set first, so getImei returns it
		// without reading the file.
		IMEI = UUID.randomUUID().toString()
				.replaceAll("-", "");

		try {
			fstream = new FileWriter(path + File.separator + pathName, false);
			writer = new BufferedWriter(fstream);
			writer.write(IMEI);
			// The trailing newline is stripped again by readLine when the file is read.
			writer.newLine();
			writer.flush();
			writer.close();
			fstream.close();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (writer != null)
					writer.close();
				if (fstream != null)
					fstream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private static String readSaveFile() {
		// Unlike readFromFile, a missing file is not created; the FileNotFoundException is caught
		// and null is returned.
		File file = new File(path + File.separator + pathName);
		String s = null;
		try {
			FileReader fr = new FileReader(file);
			BufferedReader br = new BufferedReader(fr);
			s = br.readLine();
			br.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return s;
	}

}
