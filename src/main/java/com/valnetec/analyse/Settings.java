/*
 * Switch settings read by database name and key as string, int or boolean, each call passing its
 * own default value, with fetchFromServer to load them.
 */
package com.valnetec.analyse;

/**
 * 开关数据
 */
public interface Settings {
	/**
	 * 从服务器获取开关数据
	 */
	void fetchFromServer();

	String getString(String database, String key, String defaultVal);

	int getInt(String database, String key, int defaultVal);

	boolean getBoolean(String database, String key, boolean defaultVal);
}
