/*
 * Exposes typed upload settings from the "analyse" database, each with a default used when the key
 * is absent or unparsable. init must run first, because every getter dereferences the settings
 * reference that init sets.
 */
package com.valnetec.analyse;

public final class UploadConfig {
	private static Settings settings = null;
	
	public static void init(String appId) {
		SettingsManager.init(appId);
		settings = SettingsManager.getInstance();
	}
	
	public static int getSize() {
		// The default is 10 * 1024 = 10240.
		return settings.getInt("analyse", "size", 10 * 1024);
	}
	
	public static String getUrl() {
		return settings.getString("analyse", "url", "http://analytics.example/as");
	}
	
	public static int getDiscardAge() {
		// The default is 7 * 24 * 3600 = 604800.
		return settings.getInt("analyse", "discard", 7 * 24 * 3600);
	}
	
	public static int getInterval() {
		// The default is 5 * 60 = 300, the same as the retry default.
		return settings.getInt("analyse", "interval", 5 * 60);
	}
	
	public static int getRetryInterval() {
		return settings.getInt("analyse", "retry", 5 * 60);
	}
	
	public static boolean isDisabled() {
		return settings.getBoolean("analyse", "disable", false);
	}
	
	public static boolean isWifiOnly() {
		return settings.getBoolean("analyse", "wifi", false);
	}

	public static boolean isAppDisabled() {
		return settings.getBoolean("analyse", "disableapp", false);
	}
	
	public static void refresh() {
		settings.fetchFromServer();
	}
}
