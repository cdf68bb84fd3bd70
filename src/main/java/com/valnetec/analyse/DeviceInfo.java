/*
 * Builds a cached, process-wide JSON snapshot of device attributes keyed by numeric strings, and
 * exposes it whole or through two of its fields. The first call to any public getter runs
 * fillDeviceInfo with the context from AppState. That step reads build fields, telephony, secure
 * settings, Wi-Fi, locale, display metrics, a WebView user agent and, when both location
 * permissions are held, the cell location. Later calls reuse the cached object. The logical id
 * comes from loadOrCreateCkid, which falls back through several identifiers and finally to a
 * random value kept in shared preferences.
 */
package com.valnetec.analyse;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.util.DisplayMetrics;
import android.webkit.WebView;

import java.io.File;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public final class DeviceInfo {

	/**
	 * Result of fillDeviceInfo. It stays null until the first getter call and is only assigned
	 * inside fillDeviceInfo, so values captured then, such as locale and network, are not
	 * refreshed later.
	 */
	private static JSONObject deviceInfo = null;
	
	/**
	 * 获取设备信息
	 * @throws JSONException 
	 */
	public static JSONObject getDeviceInfo() throws JSONException{
		// Filling runs on the calling thread. Exceptions other than those caught inside
		// fillDeviceInfo propagate to the caller.
		if(null == deviceInfo)
			fillDeviceInfo(AppState.getContext());
		
		return deviceInfo;
	}
	
	/**
	 * 获取逻辑设备id
	 */
	public static String getCkid(){

		String ckid = "";
		try{
			if(null == deviceInfo) 
				fillDeviceInfo(AppState.getContext());
			
			// getString throws JSONException when key "4" is absent, and the catch turns that into
			// an empty result.
			ckid = deviceInfo.getString("4");
		}catch(JSONException e){
			Logger2.info("get ckid error " + e.getMessage());
		}
		
		return ckid;
	}
	
	/**
	 * 获取设备id
	 */
	public static String getDeviceId(){
		
		String eid = "";
		try{
			if(null == deviceInfo)
				fillDeviceInfo(AppState.getContext());
			
			// Same pattern as getCkid, but for the key filled from DeviceUniqueId. A JSONException
			// yields an empty string.
			eid = deviceInfo.getString("47");
		}catch(JSONException e){
			Logger2.info("get deviceId error " + e.getMessage());
		}
		
		return eid;
	}
	
	
	/**
	 * 收集设备信息
	 * @throws JSONException 
	 */
	private static void fillDeviceInfo(Context context) throws JSONException{
		// The object is published before any put, so if a later step throws, the getters see a
		// partly filled object and do not run the fill again.
		deviceInfo = new JSONObject();
		
		String productname = android.os.Build.MODEL;
		deviceInfo.put("12", nullToEmpty(productname));
		
		String manu = android.os.Build.MANUFACTURER;
		deviceInfo.put("50", nullToEmpty(manu));
		
		TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		String imei = tm.getDeviceId();
		deviceInfo.put("21", nullToEmpty(imei));
		
		// The raw imsi is kept for the carrier and country-code steps below, where a null value
		// skips them.
		String imsi = tm.getSubscriberId();
		deviceInfo.put("26", nullToEmpty(imsi));
		
		deviceInfo.put("11", "Android");
		
		String osversion = android.os.Build.VERSION.RELEASE;
		deviceInfo.put("10", nullToEmpty(osversion));
		
		String uuid = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		deviceInfo.put("54", nullToEmpty(uuid));
		
		// Stored as the string "true" or "false", not as a JSON boolean.
		String islock = isRooted() ? "true" : "false";
		deviceInfo.put("51", islock);
		
		String mac;
		if(context == null)  
            mac = null; 
		else {
			WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wifi.getConnectionInfo();
			mac = info.getMacAddress(); 
			
			// Colons are stripped, so a value such as "aa:bb" becomes "aabb". Null or empty
			// becomes "".
			if(!"".equals(mac) && null != mac){
				mac = mac.replace(":", "");
			}else
				mac = "";
		}
		
	    deviceInfo.put("19", nullToEmpty(mac));
		
		String lang = Locale.getDefault().getLanguage();
		deviceInfo.put("15", nullToEmpty(lang));
		
		String country = Locale.getDefault().getCountry();
		deviceInfo.put("14", nullToEmpty(country));
		
		String ckid = loadOrCreateCkid(context);
		deviceInfo.put("4", nullToEmpty(ckid));
		
		String dvid = new DeviceUniqueId().getUniqueId(context);
		deviceInfo.put("47", nullToEmpty(dvid));
		
		Activity activity = AppState.getActivity();
		// Display fields are only added when AppState holds an activity; otherwise keys 13, 58 and
		// 59 are absent.
		if(activity != null){
		    DisplayMetrics dm = new DisplayMetrics();
		    activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		    int width = dm.widthPixels;         // 屏幕宽度（像素）
		    int height = dm.heightPixels;       // 屏幕高度（像素）
		    // Stored as "width,height"; for example, 1080 by 1920 pixels gives "1080,1920".
		    deviceInfo.put("13", String.valueOf(width) + "," + String.valueOf(height));
		    
		    deviceInfo.put("58", String.valueOf(dm.densityDpi));
		    deviceInfo.put("59",String.valueOf(dm.density));
		}
		
		// Stays 0 when the SIM is not ready, the IMSI is null, or the prefix is outside the three
		// groups below. The values 1, 2 and 3 match the prefix groups labelled by the existing
		// comments.
		int smsType = 0;
		if( tm != null )
		{
			if ( tm.getSimState() == TelephonyManager.SIM_STATE_READY )
			{
				if ( imsi != null )
				{
					if ( imsi.startsWith("46000")||imsi.startsWith("46002")||imsi.startsWith("46007") ) 
					{ // 中国移动
						smsType = 1;
					}
					else if ( imsi.startsWith("46001") )
					{ // 中国联通
						smsType = 2;
					}
					else if ( imsi.startsWith("46003") )
					{ // 中国电信
						smsType = 3;
					}
				}
			}
		}
		
		deviceInfo.put("16", String.valueOf(smsType));
		
		// Types other than GSM and CDMA are stored as their numeric constant; for example,
		// PHONE_TYPE_NONE becomes "0".
		int type = ((TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE)).getPhoneType();
		String phoneTypeStr = "";
		if( TelephonyManager.PHONE_TYPE_GSM == type )
			phoneTypeStr = "GSM";
		else if( TelephonyManager.PHONE_TYPE_CDMA == type )
			phoneTypeStr = "CDMA";
		else
			phoneTypeStr = String.valueOf(type);
		
		deviceInfo.put("53", phoneTypeStr);
		
		// A throwaway WebView is created only to read its default user agent string.
		WebView view = new WebView(context);
		view.layout(0, 0, 0, 0);
		deviceInfo.put("63", view.getSettings().getUserAgentString());
		
		// The loop body runs at most once. The break gives an early exit when either location
		// permission is missing, so keys 60 and 61 are only set when both permissions are held.
		while(true){
			if( !AppState.hasPermission(android.Manifest.permission.ACCESS_COARSE_LOCATION) || !AppState.hasPermission(android.Manifest.permission.ACCESS_FINE_LOCATION) )
				break;
			
			// Any exception from the casts or getCellLocation is swallowed, which leaves keys 60
			// and 61 unset.
			try{
				// Reference comparison matches here because phoneTypeStr holds the same literal
				// assigned above.
				if(phoneTypeStr == "GSM"){
					GsmCellLocation gl = (GsmCellLocation)tm.getCellLocation();
					if(gl != null){
						deviceInfo.put("60", String.valueOf(gl.getCid()));
						deviceInfo.put("61", String.valueOf(gl.getLac()));
					}
				}else if(phoneTypeStr == "CDMA"){
					CdmaCellLocation cl = (CdmaCellLocation)tm.getCellLocation();
					if(cl != null){
						deviceInfo.put("60", String.valueOf(cl.getBaseStationId()));
						deviceInfo.put("61", String.valueOf(cl.getNetworkId()));
					}
				}
			}catch(Exception e){}
			
			break;
		}
		
		// The first three IMSI digits are the mobile country code; for example, an IMSI starting
		// 46000 gives "460".
		if(imsi != null && (imsi.length() != 0)){
			String mcc = imsi.substring(0,3);
			deviceInfo.put("62", mcc);
		}
	
		Logger2.info("device info is " + deviceInfo.toString());
		
	}
	
	/**
	 * null转空字符串
	 */
	private static String nullToEmpty(String str){
		
		return str == null ? "" : str;
		
	}
	
	/**
	 * 获取系统是否root
	 */
	private static boolean isRooted(){
		
		boolean status = false;
		try{
			// Root is reported when an su binary exists in either of the two system paths. Any
			// exception leaves the result false.
			if ( (!new File("/system/bin/su").exists()) && (!new File("/system/xbin/su").exists()) ){
				status = false;
			} else {
				status = true;
			}
		}catch(Exception e){
			Logger2.info("Get root status error:" + e.getMessage());
		}
		
		return status;
	}
	
	/**
	 * 获取逻辑设备id，如果存在直接返回；否则新生成一个
	 */
	@SuppressLint("NewApi")
	private static String loadOrCreateCkid(Context context){
		
		// Fallback order is ANDROID_ID, then the telephony device id, then the Wi-Fi MAC, then
		// Build.SERIAL on API 9 and later. Only below API 9 is a random value generated and
		// persisted.
		String ckID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		if(null == ckID || "".equals(ckID)){
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			ckID = tm.getDeviceId();
			if(null == ckID || "".equals(ckID)){
				android.net.wifi.WifiManager wm = (android.net.wifi.WifiManager)context.getSystemService(Context.WIFI_SERVICE);
				ckID = wm.getConnectionInfo().getMacAddress();
				if(null == ckID || "".equals(ckID)){
					if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD)
						ckID = android.os.Build.SERIAL;
					else{
						StringBuffer buff = new StringBuffer();
						buff.append("EMULATOR");
						// On this branch the id is cached under "ckid" in private preferences, so
						// later runs reuse it.
						SharedPreferences p = context.getSharedPreferences("Joy",Context.MODE_PRIVATE);
						ckID = p.getString("ckid", null);
						if(ckID == null || ckID.equals("")){
							String constantChars = "1234567890abcdefghijklmnopqrstuvw";
							// Produces "EMULATOR" plus 32 characters. Math.random()*100 gives 0 to
							// 99, which is taken mod 30, so only the first 30 characters can
							// appear; for example, 0.57 gives 57, then 27, which picks 'r'.
							for ( int i = 0; i < 32; ++i ) {
								int index = (int) ( Math.random() * 100 );
								index = index % 30;
								buff.append(constantChars.charAt(index));
							}
							
							ckID = buff.toString();
							SharedPreferences.Editor editor = p.edit();
							editor.putString("ckid", ckID);
							// commit writes synchronously before the id is returned.
							editor.commit();
						}
					}
				}
			}
		}
		
		return ckID;
	}

}
