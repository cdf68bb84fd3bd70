/*
 * Holds the process-wide analytics state in one lazily created instance behind static accessors:
 * the context, an optional activity, the app id and channel, and the version and label read from
 * the package manager. init stores these values and starts settings loading through UploadConfig.
 * It then computes the device id, dispatches a TimedMessage and records an "init" event. Until
 * init has run, every getter returns null. getDeviceParams builds its JSON once from this state
 * and reuses it afterwards.
 */
package com.valnetec.analyse;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Binder;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public final class AppState {
	private static AppState instance = null;
	private Context context;
	private Activity activity = null;
	private String appId;
	private String channel;
	private String version;
	private String appName;
	private JSONObject deviceParams = null;
	
	/**
	 * Creation is lazy and unsynchronized, so the first caller of any static method creates the
	 * single instance.
	 */
	private static AppState getInstance() {
		if (null == instance) {
			instance = new AppState();
		}
		return instance;
	}
	
	/**
	 * 判断是否拥有某权限
	 * @param permission 需要判断的权限
	 * @return true or false
	 */
	public static boolean hasPermission(String permission) {
		AppState app = getInstance();
		Context appCtx = app.context;
		// Before init the context is null, so a permission check reports false instead of failing.
		if (null == appCtx) {
			return false;
		}	
		
	    // The check runs through the application context, against the calling pid and uid taken
	    // from Binder.
	    return PackageManager.PERMISSION_GRANTED == appCtx.getApplicationContext().checkPermission(permission,
	                Binder.getCallingPid(), Binder.getCallingUid());
	}
	
	public static Context getContext() {
		return getInstance().context;
	}
	
	public static Activity getActivity(){
		return getInstance().activity;
	}

	public static String getAppId() {
		return getInstance().appId;
	}
	
	public static String getChannel() {
		return getInstance().channel;
	}
	
	public static String getVersion() {
		return getInstance().version;
	}
	
	public static JSONObject getDeviceParams() throws JSONException {
		AppState app = getInstance();
		// The object is built on the first call and cached, so a later init with another app id or
		// channel does not change it. Building it needs the context, so init must come first.
		if (null == app.deviceParams) {
			app.deviceParams = new JSONObject();
			app.deviceParams.put("7", app.appId);
			app.deviceParams.put("9", app.channel);
			app.deviceParams.put("5", "0.1.7");		
			app.deviceParams.put("48", app.context.getPackageName());
			app.deviceParams.put("8", app.version);
			try {
				app.deviceParams.put("55", URLEncoder.encode(app.appName, "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return app.deviceParams;
	}
	
	public static void init(Context context, String appId, String channel) {
		AppState app = getInstance();
		app.context = context;
		app.appId = appId;
		app.channel = channel;
		try {
			PackageInfo pi = 
				context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			// If the package lookup throws, version and appName keep their previous values (null
			// on the first init) and initialization goes on.
			app.version = pi.versionName;
			app.appName = pi.applicationInfo.loadLabel(context.getPackageManager()).toString();
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		// Settings must exist before the "init" event below, because DefaultEventTracker reads the
		// disable switch through UploadConfig.
		UploadConfig.init(getInstance().appId);
		
		Logger2.info("init CCAnalyse success, version: 0.1.7, appId:"+app.appId+", channel: " + app.channel);
		
		DeviceInfo.getCkid();
		
		TaskDispatcher.dispatch(new TimedMessage(0));

		AppConfig.getEventTracker().onEvent("init", true);
	}
	
	public static void initWithActivity(Activity activity, String appId, String channel) {
		AppState app = getInstance();
		// The activity is stored before delegating, so it is already set while init runs.
		app.activity = activity;
		init(activity, appId, channel);
	}
	
}
