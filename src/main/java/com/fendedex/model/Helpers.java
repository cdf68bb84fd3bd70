/*
 * Builds expansion file names and the path under external storage where they are saved.
 */
package com.fendedex.model;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class Helpers {

	public static String getExpansionAPKFileName(Context context, boolean mainFile, int versionCode) {
		// For example, a main file with version 12 and package pkg gives main.12.pkg.obb; with
		// mainFile false it gives patch.12.pkg.obb.
		return (mainFile ? "main." : "patch.") + versionCode + "." + context.getPackageName() + ".obb";
	}

	public static String generateSaveFileName(Context context, String fileName) {
		// The result is <external storage>/Android/obb/<package>/ followed by fileName.
		String path = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "Android"
				+ File.separator + "obb" + File.separator + context.getPackageName();
		return path + File.separator + fileName;
	}
}
