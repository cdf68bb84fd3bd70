/*
 * Gives the device one identifier that outlives a wipe of either of its two caches. It keeps a
 * JSON record (Android ID, IMEI, MAC, id and write time) both in private shared preferences and in
 * a "clog" file in app storage. getUniqueId reads both copies and checks each against the current
 * device fields through parseCachedId. It then keeps, copies across or regenerates the id, and
 * rewrites whichever side is missing or stale. The id and device fields live in static fields, so
 * buildDeviceInfoJson and parseCachedId see only what the latest getUniqueId call gathered.
 */
package com.valnetec.analyse;

import android.Manifest.permission;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceUniqueId {

    private static final String logTag = DeviceUniqueId.class.getName();
    /**
     * Shared by all instances: once it is non-empty, every later getUniqueId call returns it
     * without touching the caches or the device again.
     */
    private static String uniqueId = null;
    /**
     * These three are refilled on every getUniqueId call that gets past the cached id, before any
     * cache is parsed or written.
     */
    private static String androidId = null;
    private static String imei = null;
    private static String mac = null;
    private SharedPreferences prefs = null;
    /**
     * The "clog" file is read from and written to the app's external files directory for each of
     * these two types, in this order.
     */
    private String[] storagePath = new String[]{Environment.DIRECTORY_DCIM, Environment.DIRECTORY_MUSIC};


    /**
     * Gathers the cached records and current device fields first, then picks one of four cases by
     * which cache is non-empty. Each case leaves uniqueId set and writes at least the side that
     * lacked a usable record.
     */
    public final String getUniqueId(Context context) {
        if (!TextUtils.isEmpty(uniqueId)) {
            return uniqueId;
        }
        if (prefs == null) {
            prefs = context.getSharedPreferences("coco_pref", context.MODE_PRIVATE);
        }
        String cocoPref = prefs.getString("cocouid", "");
        String fcontent = "";
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            // The first copy with content wins, so a DCIM copy hides a MUSIC copy even if the two
            // differ.
            for (String str : storagePath) {
                String sdCard = context.getExternalFilesDir(str).getAbsolutePath();
                String fpath = sdCard + "/clog";
                File file = new File(fpath);
                if (file.exists()) {
                    fcontent = readFile(file);
                    if (!TextUtils.isEmpty(fcontent)) {
                        break;
                    }
                }
            }
        } else {
            // Falls back to the internal cache directory under the same mount test that
            // saveToStorage uses, so reads and writes look in the same place.
            String internalCache = context.getCacheDir().getAbsolutePath();
            String fpath = internalCache + "/clog";
            File file = new File(fpath);
            if (file.exists()) {
                fcontent = readFile(file);
            }
        }
        androidId = Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        String teleImei = "";
        if (context.checkCallingOrSelfPermission(permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            TelephonyManager tmanager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tmanager != null) {
                teleImei = tmanager.getDeviceId();
            } else {
                Log.d(logTag, "get TELEPHONY_SERVICE failed.");
            }
        } else {
            //no READ PHONE STATE permission;
        }
        // Stays empty when the phone-state permission is missing.
        imei = teleImei;
        String aMac = "";
        if (context.checkCallingOrSelfPermission(permission.ACCESS_WIFI_STATE) == PackageManager.PERMISSION_GRANTED) {
            WifiManager mWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifi = mWifiManager.getConnectionInfo();
            if (wifi != null) {
                aMac = wifi.getMacAddress();
            }
        } else {
            //no ACCESS_WIFI STATE permission
        }
        // A MAC such as "aa:bb:cc:dd:ee:ff" is stored as "aabbccddeeff", and a null MAC becomes ""
        // so later equals checks never see null.
        mac = (aMac == null ? "" : aMac.replaceAll(":", ""));

        if (TextUtils.isEmpty(cocoPref) && TextUtils.isEmpty(fcontent)) {
            uniqueId = generateUuid(androidId, imei);
            String content = buildDeviceInfoJson();
            // Content is empty only if building the JSON threw, in which case neither cache is
            // written.
            if (!TextUtils.isEmpty(content)) {
                saveToPrefs(context, content);
                saveToStorage(context, content);
            }
        } else if (TextUtils.isEmpty(cocoPref)) { //only from storage
            // An id is taken from the file only if one of its device fields still matches. The
            // prefs then get a fresh record with the current fields and time.
            String storageUiid = parseCachedId(fcontent);
            if (!TextUtils.isEmpty(storageUiid)) {
                uniqueId = storageUiid;
                String content = buildDeviceInfoJson();
                saveToPrefs(context, content);
            } else {
                uniqueId = generateUuid(androidId, imei);
                String content = buildDeviceInfoJson();
                saveToPrefs(context, content);
                saveToStorage(context, content);
            }
        } else if (TextUtils.isEmpty(fcontent)) {// only from sharepreferences
            // Mirror of the file-only case: a matching prefs id is kept and copied to storage as a
            // fresh record.
            String preUuid = parseCachedId(cocoPref);
            if (!TextUtils.isEmpty(preUuid)) {
                uniqueId = preUuid;
                String content = buildDeviceInfoJson();
                saveToStorage(context, content);
            } else {
                uniqueId = generateUuid(androidId, imei);
                String content = buildDeviceInfoJson();
                saveToPrefs(context, content);
                saveToStorage(context, content);
            }
        } else { // there are both datas from both sides
            try {
                JSONObject fcontentJson = new JSONObject(fcontent);
                JSONObject cocoPrefJson = new JSONObject(cocoPref);
                String fcUid = fcontentJson.optString("uniqid", "");
                String prefUid = cocoPrefJson.optString("uniqid", "");
                // Equal ids are used as they are, with no device-field check and no rewrite of
                // either cache.
                if (fcUid.equals(prefUid)) {
                    uniqueId = fcUid;
                } else {
                    String fcAnid = fcontentJson.optString("anid", "");
                    String fcImei = fcontentJson.optString("imei", "");
                    String fcMac = fcontentJson.optString("mac", "");
                    Long fcTime = fcontentJson.optLong("time");
                    String prefAnid = cocoPrefJson.optString("anid", "");
                    String prefImei = cocoPrefJson.optString("imei", "");
                    String prefMac = cocoPrefJson.optString("mac", "");
                    Long prefTime = cocoPrefJson.optLong("time");

                    // A side is stale when none of its three fields equals the current value. For
                    // example, if the file's anid matches but nothing in prefs does, the file id
                    // wins and its raw text is copied into prefs. If both sides are stale, a new
                    // id is made and both are rewritten.
                    if (!fcAnid.equals(androidId) && !fcImei.equals(imei) && !fcMac.equals(mac)
                            || !prefAnid.equals(androidId) && !prefImei.equals(imei) && !prefMac.equals(mac)) {
                        if (!fcAnid.equals(androidId) && !fcImei.equals(imei) && !fcMac.equals(mac)) {
                            if (!prefAnid.equals(androidId) && !prefImei.equals(imei) && !prefMac.equals(mac)) {
                                uniqueId = generateUuid(androidId, imei);
                                String content = buildDeviceInfoJson();
                                saveToPrefs(context, content);
                                saveToStorage(context, content);
                            } else {
                                uniqueId = prefUid;
                                // The prefs text is copied unchanged, so its stored fields and
                                // time carry over to storage.
                                saveToStorage(context, cocoPref);
                            }
                        } else {
                            uniqueId = fcUid;
                            saveToPrefs(context, fcontent);
                        }
                    } else if (fcTime < prefTime) {
                        uniqueId = fcUid;
                        saveToPrefs(context, fcontent);
                    } else {
                        uniqueId = prefUid;
                        saveToStorage(context, cocoPref);
                    }
                }
            } catch (JSONException e) {
                Log.d(logTag, "compare both cache data error:" + (e.getMessage() == null ? "" : e.getMessage()));
                // keep the id of the cache that still reads, else a new one; both caches written again
                uniqueId = parseCachedId(cocoPref);
                if (TextUtils.isEmpty(uniqueId)) {
                    uniqueId = parseCachedId(fcontent);
                }
                if (TextUtils.isEmpty(uniqueId)) {
                    uniqueId = generateUuid(androidId, imei);
                }
                String content = buildDeviceInfoJson();
                saveToPrefs(context, content);
                saveToStorage(context, content);
            }
        }
        return uniqueId;
    }


    /**
     * Serialises the static fields with the current time in milliseconds, so callers must set
     * uniqueId and the device fields first. Returns "" if serialising throws.
     */
    private static String buildDeviceInfoJson() {

        String result = "";
        Long time = System.currentTimeMillis();
        try {
            JSONObject deviceInfo = new JSONObject();
            deviceInfo.put("anid", androidId);
            deviceInfo.put("imei", imei);
            deviceInfo.put("uniqid", uniqueId);
            deviceInfo.put("mac", mac);
            deviceInfo.put("time", time);
            result = deviceInfo.toString();
        } catch (JSONException e) {
            Log.d(logTag, "compose json string error:" + (e.getMessage() != null ? e.getMessage() : ""));
        }
        return result;
    }


    /**
     * Returns the record's uniqid only when at least one of its anid, imei or mac equals the
     * current value, and "" for unparsable JSON or no match.
     */
    private static String parseCachedId(String fcontent) {
        String uniqId = "";
        try {
            JSONObject cocoPrefJson = new JSONObject(fcontent);
            String prefAnid = cocoPrefJson.optString("anid", "");
            String prefImei = cocoPrefJson.optString("imei", "");
            String prefMac = cocoPrefJson.optString("mac", "");
            uniqId = cocoPrefJson.optString("uniqid", "");
            // Plain string equality, so an empty cached imei or mac counts as a match when the
            // current one is also empty.
            if (prefAnid.equals(androidId) || prefImei.equals(imei) || prefMac.equals(mac)) { // at least one of the three ids must match
                if (TextUtils.isEmpty(uniqId)) {
                    uniqId = "";
                }
            } else {
                uniqId = "";
            }
        } catch (JSONException e) {
            uniqId = "";
            Log.d(logTag, "cache data can not be changed to invalid json, error:" + (e.getMessage() != null ? e.getMessage() : ""));

        }
        return uniqId;
    }


    /**
     * Overwrites the single "cocouid" key with the whole record and ignores empty content, so an
     * empty build never erases a stored record.
     */
    private void saveToPrefs(Context context, String content) {
        if (!TextUtils.isEmpty(content)) {
            if (prefs == null) {
                prefs = context.getSharedPreferences("coco_pref", context.MODE_PRIVATE);
            }
            Editor et = prefs.edit();
            et.putString("cocouid", content);
            // commit writes synchronously, so the record is stored before getUniqueId returns.
            et.commit();
        }
    }

    /**
     * Reads the whole file byte by byte. Returns "" when the file is missing or unreadable, which
     * getUniqueId treats the same as no file.
     */
    private static String readFile(File file) {
        String content = "";
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            int i;
            while ((i = fis.read()) != -1) {
                baos.write(i);
            }
            // Decoded with the platform default charset, the same one writeCacheFile encodes with.
            content = new String(baos.toByteArray());
        } catch (FileNotFoundException ffe) {
            Log.d(logTag, "File:" + file.getName() + " not found");

        } catch (IOException ie) {
            Log.d(logTag, "IOException:" + (TextUtils.isEmpty(ie.getMessage()) ? "unknow exception" : ie.getMessage()));
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (Exception e) {
                    Log.d(logTag, TextUtils.isEmpty(e.getMessage()) ? "unknow exception" : e.getMessage());
                }
            }
        }
        return content;
    }

    /**
     * Writes the same content to every directory in storagePath when mounted, which keeps the
     * copies equal for the read loop in getUniqueId.
     */
    private void saveToStorage(Context context, String cContent) {
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            for (String str : storagePath) {
                String basePath = context.getExternalFilesDir(str).getAbsolutePath();
                writeCacheFile(basePath, cContent);
            }
        } else {
            String basePath = context.getCacheDir().getAbsolutePath();
            writeCacheFile(basePath, cContent);
        }
    }

    private static void writeCacheFile(String basePath, String cContent) {
        String fpath = basePath + "/clog";
        File file = new File(fpath);
        // If the file cannot be created, that copy is skipped and the write goes no further.
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException ioe) {
                Log.d(logTag, "create new file failed.");
                return;
            }
        }
        FileOutputStream fos = null;
        try {
            // Opening without append truncates the old record before the new one is written.
            fos = new FileOutputStream(file);
            fos.write(cContent.getBytes());
        } catch (Exception e) {
            Log.d(logTag, "write file failed.");
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception ioe) {
                    Log.d(logTag, "close FileOutPutStream failed.");
                }
            }

        }
    }


    /**
     * Null inputs are treated as "", so both hashes are defined.
     */
    private static String generateUuid(String androidId, String imei) {
        final String pAndroidId = (androidId != null ? androidId : "");
        final String pIMEI = (imei != null ? imei : "");
        // High 64 bits: Android ID hash in the upper half and IMEI hash in the lower half. The
        // mask stops a negative IMEI hash from sign-extending over the upper half. Low 64 bits:
        // current time in milliseconds. With both inputs empty, both hashes are 0, so the string
        // starts "00000000-0000-0000-" and only the time varies.
        java.util.UUID uuid = new java.util.UUID((long) pAndroidId.hashCode() << 32 | (pIMEI.hashCode() & 0xFFFFFFFFL), System.currentTimeMillis());
        return uuid.toString();

    }


}
