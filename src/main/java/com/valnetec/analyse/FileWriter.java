/*
 * Writes a byte array to a path, creating the parent directories first.
 */
package com.valnetec.analyse;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 写文件
 */
public final class FileWriter {

	/**
	 * 把数据写入文件（覆盖），需要时创建目录
	 */
	public static void write(String path, byte[] data) throws IOException {
		File file = new File(path);
		file.getParentFile().mkdirs();
		// Opening the stream truncates an existing file, and the finally block closes it even when
		// write throws.
		FileOutputStream out = new FileOutputStream(file);
		try {
			out.write(data);
		} finally {
			out.close();
		}
	}
}
