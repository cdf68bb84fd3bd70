/*
 * Small file helpers for the analytics store, rooted at the app's files directory taken from
 * AppState.
 */
package com.valnetec.analyse;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * 文件操作
 */
public final class FileUtil {

	/**
	 * 统计文件的根目录（应用的files目录，以/结尾）
	 */
	public static String getRootDir() {
		return getDataDir();
	}

	/**
	 * 应用的files目录，以/结尾
	 */
	public static String getDataDir() {
		return AppState.getContext().getFilesDir().getAbsolutePath() + "/";
	}

	public static boolean exists(String path, boolean isDirectory) {
		File file = new File(path);
		// A regular file checked with isDirectory true gives false, and so does a directory
		// checked with false.
		return file.exists() && file.isDirectory() == isDirectory;
	}

	/**
	 * 把目录下的文件路径加入列表
	 */
	public static void listFiles(File dir, List<String> paths) {
		File[] files = dir.listFiles();
		// listFiles returns null when dir is missing or is not a directory, and the list is then
		// left unchanged.
		if (null == files) {
			return;
		}
		for (File file : files) {
			// Only direct child files are added; subdirectories are skipped, not searched.
			if (file.isFile()) {
				paths.add(file.getAbsolutePath());
			}
		}
	}

	public static void deleteFile(String path) {
		new File(path).delete();
	}

	/**
	 * 创建文件（包括上级目录）
	 */
	public static boolean createFile(String path) throws IOException {
		File file = new File(path);
		// path must have a parent part, and createNewFile returns false if the file already
		// exists.
		file.getParentFile().mkdirs();
		return file.createNewFile();
	}
}
