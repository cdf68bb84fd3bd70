/*
 * Keeps remote switch settings in memory as named databases of key/value pairs, in a single
 * instance created by init. The constructor seeds the cache from a compressed file.
 * fetchFromServer sends a signed GET query and lets CacheCodec merge the reply and rewrite that
 * file. The typed getters look up a value by database and key. They return the caller's default
 * when the database or key is missing, and the int getter also does so when parsing fails.
 */
package com.valnetec.analyse;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.zip.DataFormatException;

import org.json.JSONException;
import org.json.JSONObject;

import com.valnetec.http.GetRequest;
import com.valnetec.http.ParamsEncoder;
import com.valnetec.http.RequestManager;

/**
 * 各种开关数据管理（开关数据存内存）
 */
public final class SettingsManager implements Settings {
	/**
	 * init sets this once; getInstance returns null before then.
	 */
	private static SettingsManager instance = null;
	private static String serverUrl = "http://analytics.example/as/s";
	/**
	 * The constructor argument replaces this value, and it is part of the cache file path, so each
	 * app id gets its own file.
	 */
	private String appId = "Default";
	/**
	 * Package-visible so that CacheCodec can serialize it. loadCache only stores string values.
	 */
	Map<String, Map<String, Object>> cache = new HashMap<String, Map<String, Object>>();
	
	/**
	 * Only the first call creates the instance; later calls with a different app id are ignored.
	 */
	public static void init(String appId) {
		if (null == instance) {
			instance = new SettingsManager(appId);
		}
	}
	
	public static Settings getInstance() {
		return instance;
	}
	
	private SettingsManager(String appId) {
		this.appId = appId;
		Logger2.debug("load setting from cache");
		// The file is read synchronously in the constructor; a missing or unreadable file leaves
		// the cache empty.
		loadCache(readCache());
	}
	
	@Override
	public final synchronized void fetchFromServer() {		
		String params = buildQuery();
		// If buildQuery fails it returns an empty string, and the request goes to the bare URL.
		String url = serverUrl + params;
		Logger2.debug("get setting from " + url);
		
		GetRequest request = new GetRequest(url);
		// The request runs asynchronously, so the cache changes only when the callback's onSuccess
		// runs.
		RequestManager.getInstance().send(request, new CacheCodec(this));
	}
	
	private synchronized Object getValue(String database, String key) {
		Map<String, Object> db = getDatabase(database, false);
		return db == null ? null : db.get(key);
	}
	
	@Override
	public final synchronized String getString(String database, String key, String defaultVal) {
		Object obj = getValue(database, key);
		// Any non-null value is turned into text with String.valueOf.
		return obj != null ? String.valueOf(obj) : defaultVal;
	}
	
	@Override
	public final synchronized int getInt(String database, String key, int defaultVal) {
		int ret = defaultVal;
		Object obj = getValue(database, key);
		if (obj != null) {
			try {
				// A value of "300" gives 300. A value of "5m" throws, is logged, and the default
				// is kept.
				ret = Integer.parseInt(String.valueOf(obj));
			} catch (Exception e) {
				Logger2.error("setting parse int exception " + e.getMessage());
			}
		}
		return ret;
	}
	
	@Override
	public final synchronized boolean getBoolean(String database, String key, boolean defaultVal) {
		boolean ret = defaultVal;
		Object obj = getValue(database, key);
		if (obj != null) {
			try {
				// Boolean.valueOf gives true only for "true" in any case, so other text such as
				// "yes" yields false rather than the default.
				ret = Boolean.valueOf(String.valueOf(obj));
			} catch (Exception e) {
				Logger2.error("setting parse boolean exception " + e.getMessage());
			}
		}
		return ret;
	}
	
	/**
	 * With shouldCreate false, a missing database returns null, so lookups never add entries.
	 */
	private Map<String, Object> getDatabase(String database, boolean shouldCreate) {
		Map<String, Object> db = cache.get(database);
		if (shouldCreate && db == null) {
			db = new HashMap<String, Object>();
			cache.put(database, db);
		}
		return db;
	}
	
	private static String buildQuery() {	
		String result = "";
		JSONObject json = new JSONObject();
		try {
			json.put("4", DeviceInfo.getCkid());
			json.put("5", "0.1.7");
			json.put("7", AppState.getAppId());
			json.put("8", AppState.getVersion());
			json.put("9", AppState.getChannel());
			json.put("47", DeviceInfo.getDeviceId());
			
			Logger2.debug("make params " + json.toString());
			
			// The same six values are joined in this fixed order, each followed by "&". Values a
			// to f give "a&b&c&d&e&f&". ParamsEncoder encodes that string and the result is sent
			// as parameter "99".
			List<String> mList = new ArrayList<String>();
			mList.add(DeviceInfo.getCkid());
			mList.add("0.1.7");
			mList.add(AppState.getAppId());
			mList.add(AppState.getVersion());
			mList.add(AppState.getChannel());
			mList.add(DeviceInfo.getDeviceId());
			String str = "";
			for (int i = 0; i < mList.size(); i++) {
				str += mList.get(i)+"&";
			}
			String md5 = ParamsEncoder.encode(str);
			json.put("99", md5);
			Logger2.debug("make params md5 " + md5);
		
			// Produces "?k1=v1&k2=v2&" with URL-encoded values, in JSONObject key order, with a
			// trailing "&".
			result += "?";
			Iterator<?> it = json.keys();
			while (it.hasNext()) {
				String key = it.next().toString();	
				result += key + "=" + URLEncoder.encode(json.getString(key), "UTF-8") + "&";
			}
			
		} catch (Exception e) {
			Logger2.debug("makeParams execption, " + e.getMessage());
			// Any failure discards the partial query.
			result = "";
		}
		
		return result;
	}

	/**
	 * A null string (no cache file) does nothing. Each database's keys merge into the existing
	 * maps. Non-object databases and non-string values such as JSON numbers or booleans are
	 * skipped. A parse error keeps whatever was merged before it.
	 */
	final void loadCache(String cacheString) {
		if (cacheString != null) {
			Logger2.debug("read setting cache: " + cacheString);
			JSONObject cache;
			try {
				cache = new JSONObject(cacheString);
				Iterator<?> databases = cache.keys();
				while (databases.hasNext()) {
					String dbname = (String) databases.next();
					Object dbvalue = cache.get(dbname);
					if (dbvalue instanceof JSONObject) {
						Iterator<?> keys = ((JSONObject) dbvalue).keys();
						while (keys.hasNext()) {
							String key = (String) keys.next();
							Object val = ((JSONObject) dbvalue).get(key);
							if (val instanceof String) {
								Map<String, Object> db = getDatabase(dbname, true);
								if (db != null) {
									db.put(key, val);
								}
							}
						}
					}
				}
			} catch (JSONException e) {
				Logger2.debug("load setting exception " + e.getMessage());
			}
		}
	}

	final String getCacheFile() {
		// The path is the data directory plus a per-app-id subtree, with an extra Sandbox level in
		// the sandbox branch. For app id "demo", the other branch ends in
		// joyCache/setting/demo/cache.
		String cacheFile = FileUtil.getDataDir();
		String sandBoxEnabled = AppConfig.getSandboxFlag();
		if (sandBoxEnabled == "true") {
			cacheFile += "joyCache/setting/Sandbox/" + appId + "/cache";
		} else {
			cacheFile += "joyCache/setting/" + appId + "/cache";
		}
		return cacheFile;
	}
	
	/**
	 * Returns null when the file cannot be read or decompressed, and loadCache treats that as no
	 * cache.
	 */
	private String readCache() {
		String cacheFile = getCacheFile();
		byte[] data = null;
		try {
			data = EventStorage.readFileBytes(cacheFile);
		} catch (IOException e) {
			Logger2.debug("read setting cache failed");
		}
		if (data != null) {
			try {
				return CacheCodec.decompress(data);
			} catch (UnsupportedEncodingException e) {
				Logger2.debug("get cache UnsupportedEncodingException "+e.getMessage());
			} catch (DataFormatException e) {
				Logger2.debug("get cache DataFormatException "+e.getMessage());
			}
		}	
		return null;
	}

}
