/*
 * Static entry point through which a host app starts and drives this SDK. initial checks required
 * string resources, stores the application context, and then in turn starts loading server app
 * info, sets up AppsFlyer and Facebook events, replays stored Google purchase results, flushes
 * queued leaderboard scores, saves the language and starts UMeng and Chartboost. All state lives
 * in static fields, and appContext must be set before getValue, saveValue and most other methods
 * can run. Server calls go through ResetApi on a shared ten-thread pool, and results return
 * through callbacks held in static fields that other classes read back through getters. The
 * activity lifecycle methods pass events on to the analytics and ad SDKs and log any exception
 * those calls throw.
 */
package com.fendedex.model;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Toast;

import com.appsflyer.AppsFlyerLib;
import com.chartboost.sdk.Chartboost;
import com.fendedex.sdk.R;
import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.StringUtils;

/**
 * All members are static, so every caller shares the one set of fields below.
 */
public class AppUtils {

    private static Activity act;
    static final Logger logger = LoggerFactory.getLogger(AppUtils.class);
    /**
     * Set by googleLogin and startLogin and read back through getLoginCallback; each new login
     * replaces the previous callback.
     */
    static LoginCallback loginCallback;
    /**
     * Preference key for the JSON array of scores still waiting to upload. putLBoard also locks on
     * this string so that two runs never overwrite each other's queue.
     */
    private static final String LBOARD_KEY = "LBOARD_DATA";

    /**
     * Application context. It stays null until initial, reinitial or findLang(Context) sets it,
     * and getValue and saveValue use it on every call.
     */
    private static Context appContext;
    /**
     * Maps Google purchase data to its signature for purchases the server has not yet confirmed.
     * It is mirrored to the "GOOGLE_PAY_RESULT" preference as JSON on every change and guarded by
     * editKey.
     */
    private static Map<String, String> googleResultMap = new TreeMap<String, String>();

    /**
     * When true, startPay asks whether to charge in debug mode and startLogin shows a toast.
     * PayOrder gets a debug flag only when this and the chosen dialog option are both true.
     */
    private static boolean debugable = false;

    public static final String VERSION="1.0.150430";

    /**
     * One lock for every preference read or write and for googleResultMap, so that a map change
     * and its saved JSON stay in step.
     */
    private static Object editKey = new Object();

    /**
     * Null until serverAppInfoTd gets a success code. While it is null, loadProducts returns null
     * and pay loads it first.
     */
    private static ServerAppinfo serverAppinfo = null;
    private static ShareContentRef shareContentRef;

    /**
     * Ten threads both as core and as maximum, on an unbounded LinkedBlockingQueue, so tasks
     * beyond ten wait in the queue instead of being rejected.
     */
    private static final ThreadPoolExecutor threadPoolExecutor = new ThreadPoolExecutor(10, 10, 60, TimeUnit.SECONDS,
	    new LinkedBlockingQueue<Runnable>());

    /**
     * Set by connectSocialFacebook and read back through getSocialFacebookCallback.
     */
    private static ArgCallback<Boolean> socialFacebookCallback;

    /**
     * The callback from the most recent startPay call; chargeCallback checks it for null before
     * use.
     */
    private static ChargeCallback chargeCallback;

    /**
     * Created only when googleLogin finds no saved account; onGoogleActivityResult and
     * onGoogleCallStop pass events on to it.
     */
    static GoogleCalls googleCalls;

    private static final GraphRequest.GraphJSONArrayCallback friendArrayCallback = new FacebookFriendsCallback();

    /**
     * Runs on whatever thread calls run(): a new thread from appInfoLoader, or the caller's own
     * thread in getServerAppinfo and pay. It keeps the server data only on a success code, so
     * after a failure serverAppinfo stays null and the next call tries again.
     */
    private static Runnable serverAppInfoTd = new Runnable() {

		@Override
		public void run() {
		    if (serverAppinfo == null) {
			logger.debug("appInfo data: start");
			// Blocking network request.
			JsonObject result = ResetApi.appinfoLoad();
			if (result != null && result.has("code")&& result.get("code").getAsInt() == CodeRet.SUCCESS) {
			    // Checked again so that when several loads overlap, the first stored result is
			    // kept.
			    if (serverAppinfo == null) {
				serverAppinfo = new Gson().fromJson(result.get("data"), ServerAppinfo.class);
			    }
			}
			logger.debug("appInfo data:{}", serverAppinfo);		
		    }
		}
    };

    /**
     * Overrides the landscape resource once setLandscape is called; null means the resource
     * decides.
     */
    private static Boolean screen = null;

    /**
     * Set by initAdBuyCallback and returned by findAdBuyCallback.
     */
    private static AdBuyCallback adBuyCallback;
    /**
     * Stays null unless setupTapjoy finds a tapjoy_key with text, and startAdBuy skips it in that
     * case.
     */
    private static TapjoyApp tapjoyApp;

    private static VungleApp vungleApp;

    /**
     * Set by startResDownload and returned by getRecDownloadCallback.
     */
    private static RecDownloadCallback recDownloadCallback;


    /**
     * Restores the pending purchase map from preferences, then resubmits every entry whose done
     * marker is still missing. It loops over a copy taken under the lock, so removals that
     * doneGoogleResult makes from pool threads cannot disturb the loop.
     */
    public static void loadGoogleResult() {
	Map<String, String> pending;
	synchronized (editKey) {
	    String json = getValue("GOOGLE_PAY_RESULT", null);
	    if (json != null) {
		Type type = new TypeToken<TreeMap<String, String>>() {
		}.getType();
		// Replaces the in-memory map as a whole with the saved one.
		googleResultMap = new Gson().fromJson(json, type);
	    }
	    pending = new TreeMap<String, String>(googleResultMap);
	}
	for (Map.Entry<String, String> entry : pending.entrySet()) {
	    if (!isGoogleResultDone(entry.getKey())) {
		// purchasebackEnd writes the entry back before it queues the server call, so an entry
		// stays pending until the server confirms it.
		purchasebackEnd(threadPoolExecutor, entry.getKey(), entry.getValue());
	    }
	}
    }

    public static final int STATUS_NONE = 0;
    public static final int STATUS_ACCOUNT_LOGIN = 1;
    public static final int STATUS_GUEST_ID = 2;
    public static final int STATUS_FACEBOOK_ID = 3;
    public static final int STATUS_GOOGLE_PLUS_ID = 4;

    /**
     * Stored as the string "true" or "false".
     */
    public static void setGoogleAccountEnabled(boolean enabled) {
	saveValue("GOOGLE_ACCOUNT_ENABLED", String.valueOf(enabled));
    }

    public static boolean isGoogleAccountEnabled() {
	// Reads false when the key is absent, and also for any stored text other than "true" in any
	// case.
	String str = getValue("GOOGLE_ACCOUNT_ENABLED", "false");
	return "true".equalsIgnoreCase(str);
    }

    /**
     * The lock only guards reading the reference. Callers get the live map, so later puts and
     * removals show through it.
     */
    public static Map<String, String> getGoogleResultMap() {
	synchronized (editKey) {
	    return googleResultMap;
	}
    }

    /**
     * Drops the purchase from the pending map, saves the map again, and writes a marker under the
     * key that MD5.getMD5 builds from the purchase data. isGoogleResultDone checks that marker, so
     * the purchase counts as done even after its map entry is gone. saveValue locks editKey again,
     * which works because Java monitors are reentrant.
     */
    public static void doneGoogleResult(String key) {
	synchronized (editKey) {
	    googleResultMap.remove(key);
	    saveValue("GOOGLE_PAY_RESULT", new Gson().toJson(googleResultMap));
	    AppUtils.saveValue(MD5.getMD5(key.getBytes()), key);

	}
    }

    /**
     * Looks up the product's price and sends it to AppsFlyer as a "purchase" event, formatted with
     * two decimals (a price of 4.5 is sent as "4.50"). Any exception, such as one from app info or
     * the product not being loaded, is logged and swallowed.
     */
    public static void sendPurchase(String productid) {
	try {
	    Product p = serverAppinfo.getProductMap().get(productid);
	    DecimalFormat decimalFormat = new DecimalFormat("0.00");
	    AppsFlyerLib.sendTrackingWithEvent(appContext, "purchase", decimalFormat.format(p.getPrice()));

	} catch (Exception e) {
	    logger.warn("Exception", e);
	}

    }

    /**
     * True once doneGoogleResult has written the marker for this purchase data, whether or not the
     * map still holds it.
     */
    public static boolean isGoogleResultDone(String key) {
	synchronized (editKey) {
	    String value = getValue(MD5.getMD5(key.getBytes()), null);
	    return value != null;
	}
    }

    /**
     * Adds the purchase or replaces its signature, then saves the whole map at once, so an entry
     * written here is still pending for loadGoogleResult on the next start if the app dies before
     * the server confirms it.
     */
    public static void putGoogleResult(String purchase_data, String signature) {
	synchronized (editKey) {
	    googleResultMap.put(purchase_data, signature);
	    saveValue("GOOGLE_PAY_RESULT", new Gson().toJson(googleResultMap));
	}
    }

    /**
     * Null until updateUserId stores a user id.
     */
    public static String getUnid() {
	return getValue("fendedex_unid", null);
    }

    public static Map<String, Product> loadProducts() {
	return serverAppinfo == null ? null : serverAppinfo.getProductMap();
    }

    protected static GraphRequest.GraphJSONArrayCallback getFriendArrayCallback() {
	return friendArrayCallback;
    }

    /**
     * True only when the tapjoy_key resource has non-whitespace text, as judged by
     * StringUtils.hasText.
     */
    private static boolean isTapjoyConf(Context activity) {
	String app_key = activity.getResources().getString(R.string.tapjoy_key);
	return StringUtils.hasText(app_key);
    }

    /**
     * Stores the callback first, then sets up Tapjoy (for the tapjoy_ad_id placement) and Vungle,
     * replacing any earlier instances.
     */
    public static void initAdBuyCallback(Activity activity, AdBuyCallback callback) {
	adBuyCallback = callback;
	setupTapjoy(activity, activity.getResources().getString(R.string.tapjoy_ad_id));
	setupVungle(activity);
    }

    private static void setupVungle(Activity activity) {
	String vungle_app_id = activity.getResources().getString(R.string.vungle_app_id);
	if (vungle_app_id != null) {
	    vungleApp = new VungleApp(activity, activity.getResources().getString(R.string.vungle_app_id));
	}
    }

    /**
     * Prefers Tapjoy when its ad for tapjoy_ad_id is ready and otherwise falls back to a playable
     * Vungle ad. Returns true only if it started an ad, and false when neither network has one or
     * neither is set up.
     */
    public static boolean startAdBuy() {
	if (tapjoyApp != null) {
	    boolean adTapjoyReady = tapjoyApp.isAdReady(appContext.getResources().getString(R.string.tapjoy_ad_id));
	    if (adTapjoyReady) {
		tapjoyApp.startAd(appContext.getResources().getString(R.string.tapjoy_ad_id));
		return true;
	    }
	}
	if (vungleApp != null && vungleApp.isAdPlayable()) {
	    vungleApp.startAd();
	    return true;
	}
	return false;
    }

    protected static AdBuyCallback findAdBuyCallback() {
	return adBuyCallback;
    }

    /**
     * The ad ids are passed on unchanged to TapjoyApp. Without a configured key, any earlier
     * tapjoyApp is left as it was.
     */
    public static void setupTapjoy(Activity activity, String... ad_id) {
	if (isTapjoyConf(activity)) {
	    tapjoyApp = new TapjoyApp(activity, activity.getResources().getString(R.string.tapjoy_key), ad_id);
	}

    }

    /**
     * When nothing is loaded yet, the load task runs on the calling thread, so this call blocks
     * for the network request and may still return null if the request fails.
     */
    public static ServerAppinfo getServerAppinfo() {
	logger.info("serverAppinfo 1:{}", serverAppinfo);
	if (serverAppinfo != null) {

	} else {
	    serverAppInfoTd.run();
	    logger.info("serverAppinfo 2:{}", serverAppinfo);
	}
	return serverAppinfo;
    }

    public static void queryForLBoardWorld(final String bid, final int lboard_type, final QueryLBoardInf query) {

	// Asks for load status 1 and sends no friend data.
	loadLBoardStatus(bid, lboard_type, 1, null, query);
    }

    public static void queryForLBoardLocation(final String bid, final int lboard_type,
	    final QueryLBoardInf query) {

	// Same as the world query except that load status 2 is sent.
	loadLBoardStatus(bid, lboard_type, 2, null, query);

    }

    /**
     * Collects the friend ids saved under FRIEND_STATUS_<unid>_<type> for the Google and Facebook
     * login types and asks for load status 3 with them. For example, a saved Facebook value of
     * [{"id":"a"},{"id":"b"}] becomes data {facebookType: ["a","b"]}. A login type with nothing
     * saved is left out of the map.
     */
    public static void queryForLBoardFriends(final String bid, final int lboard_type, final QueryLBoardInf query) {
	Map<Integer, List<String>> data = new TreeMap<Integer, List<String>>();
	Gson gson = new Gson();
	for (int status : new int[] { LoginType.GOOGLE.getType(), LoginType.FACEBOOK.getType() }) {
	    String str = getValue("FRIEND_STATUS_" + AppUtils.getUnid() + "_" + status, null);
	    if (str != null) {
		JsonArray jsonArray = gson.fromJson(str, JsonArray.class);
		List<String> ids = new ArrayList<>();
		for (JsonElement tmp : jsonArray) {
		    // Each saved element must be an object with an "id" field; otherwise the exception
		    // passes up to the caller.
		    ids.add(tmp.getAsJsonObject().getAsJsonPrimitive("id").getAsString());
		}
		data.put(status, ids);
	    }
	}
	loadLBoardStatus(bid, lboard_type, 3, data, query);

    }

    /**
     * On a pool thread, first hands any cached result to cacheCallback, then queries the server.
     * The cache key has the form QUERY_LOBARD_<appid>_<bid>_<type>_<status>_<unid>, for example
     * QUERY_LOBARD_a1_b7_0_1_u42. Whatever happens, remoteCallback is called once at the end: with
     * fresh data on success, with the cached data if the query fails, or with null if neither
     * exists. Both callbacks run on the pool thread.
     */
    private static void loadLBoardStatus(final String bid, final int lboard_type, final int load_status,
	    final Map<Integer, List<String>> friend_status, final QueryLBoardInf query) {
	logger.info("friend data:{}", friend_status);
	AppUtils.getThreadpoolexecutor().execute(new Runnable() {

	    @Override
	    public void run() {
	    	logger.debug("loadLBoardStatus start");
		LBoardStatus status = null;
		try {
		    Gson gson = new Gson();
		    String lboard_key=new StringBuffer("QUERY_LOBARD_").append(getAppinfo().getAppid()).append("_").append(bid).append("_").append(lboard_type).append("_").append(load_status).append("_").append(getUnid()).toString();		    
		    String json_data = AppUtils.getValue(lboard_key, null);
		    if (StringUtils.hasText(json_data)) {
			status = gson.fromJson(json_data, LBoardStatus.class);
			if (status != null) {
			    query.cacheCallback(status);
			}
		    }
		    // For the world and location queries friend_status is null, which Gson writes as the
		    // string "null".
		    JsonObject result = ResetApi.queryLBoard(bid, getUnid(), lboard_type, load_status,
			    gson.toJson(friend_status));
		    if (result != null && result.has("code") && result.getAsJsonPrimitive("code").getAsInt() == CodeRet.SUCCESS) {
			JsonObject jsonObject = result.getAsJsonObject("data");
			if (jsonObject != null) {
			    // The fresh data replaces the cache entry before it is parsed, so the next query's
			    // cacheCallback gets it.
			    AppUtils.saveValue(lboard_key, jsonObject.toString());
			    status = gson.fromJson(jsonObject, LBoardStatus.class);
			}

		    }
		} catch (Exception e) {
		    logger.warn("Exception", e);
		}
		logger.debug("loadLBoardStatus query.remoteCallback(status)");
		query.remoteCallback(status);

	    }
	});

    }

    /**
     * Appends the new score to the saved queue and saves it. Then, if any network is up, it
     * uploads each queued entry and removes each accepted one, saving the queue again after every
     * success. Entries the server rejects, or that fail, stay queued for the next call.
     */
    public static void putLBoard(final String bid, final int score) {
	AppUtils.getThreadpoolexecutor().execute(new Runnable() {

	    @Override
	    public void run() {
		synchronized (LBOARD_KEY) {
		    try {
			Gson gson = new Gson();
			String unid = getUnid();
			String save_str = getValue(LBOARD_KEY, null);
			JsonArray jsonArray = new JsonArray();
			if (StringUtils.hasText(save_str)) {
			    jsonArray = gson.fromJson(save_str, JsonArray.class);
			}
			// A null bid adds nothing and only flushes the queue, as the no-argument overload does
			// at startup.
			if (bid != null) {
			    JsonObject jsonObject = new JsonObject();
			    if (unid != null) {
				jsonObject.addProperty("unid", unid);
			    }
			    jsonObject.addProperty("bid", bid);
			    jsonObject.addProperty("score", score);
			    // Records when the score was made, so a late upload still carries the original
			    // time.
			    jsonObject.addProperty("put_time", System.currentTimeMillis());
			    jsonArray.add(jsonObject);
			}
			List<JsonObject> list = new ArrayList<JsonObject>();
			for (int i = 0; i < jsonArray.size(); i++) {
			    JsonObject tmp = jsonArray.get(i).getAsJsonObject();
			    // Entries queued before a user id existed get the current one here. Entries that
			    // still have no unid are kept but never sent.
			    if (unid != null && !tmp.has("unid")) {
				tmp.addProperty("unid", unid);
			    }
			    list.add(jsonArray.get(i).getAsJsonObject());
			}
			// An empty queue is neither saved nor uploaded.
			if (list.size() != 0) {
			    saveValue(LBOARD_KEY, gson.toJson(list));
			    if (getNetworkType(appContext) != AppUtils.NETWORK_NONE) {
				// The loop runs over a copy because list.remove inside a loop over list itself
				// would throw ConcurrentModificationException.
				List<JsonObject> copy_data = new ArrayList<JsonObject>(list);
				for (JsonObject jsonarg : copy_data) {
				    // Entries saved without put_time are given the current time.
				    if (!jsonarg.has("put_time"))
					jsonarg.addProperty("put_time", System.currentTimeMillis());
				    if (jsonarg.has("unid")) {

					JsonObject result = ResetApi.putLBoard(
						jsonarg.getAsJsonPrimitive("unid").getAsString(),
						jsonarg.getAsJsonPrimitive("bid").getAsString(),
						jsonarg.getAsJsonPrimitive("score").getAsInt(),
						jsonarg.getAsJsonPrimitive("put_time").getAsLong());
					if (result != null && result.has("code")
						&& result.getAsJsonPrimitive("code").getAsInt() == CodeRet.SUCCESS) {
					    list.remove(jsonarg);
					    saveValue(LBOARD_KEY, gson.toJson(list));
					}

				    }

				}

			    }
			}
		    } catch (Exception e) {
			logger.warn("Exception", e);
		    }

		}
	    }
	});
    }

    /**
     * Flushes queued scores without adding one; initial calls it so that scores left from earlier
     * sessions are sent.
     */
    private static void putLBoard() {
	putLBoard(null, 0);
    }

    /**
     * Stores the callback and opens FacebookSocialConnectActivity, which can read the callback
     * back through getSocialFacebookCallback.
     */
    public static void connectSocialFacebook(Activity activity, ArgCallback<Boolean> callback) {
	socialFacebookCallback = callback;
	Intent intent = new Intent(activity, FacebookSocialConnectActivity.class);
	activity.startActivity(intent);
    }

    /**
     * On a pool thread, logs out of the Facebook SDK, then asks the server to unbind the Facebook
     * login type for the current unid. The callback then runs on that pool thread whatever the
     * server answers.
     */
    public static void disconnectSocialFacebook(final VoidCallback callback) {
	threadPoolExecutor.execute(new Runnable() {

	    @Override
	    public void run() {
		LoginManager.getInstance().logOut();
		ResetApi.unbindThirdParty(getUnid(), LoginType.FACEBOOK.getType());
		callback.callback();
	    }
	});

    }


    /**
     * Gives the caller the Facebook profile name, or null when the token is missing or expired,
     * the response has no object, or the object has no "name". With a valid token the answer
     * arrives when the Graph request completes; otherwise it arrives at once on the calling
     * thread.
     */
    public static void loadConnectSocialFacebookName(final ArgCallback<String> caller) {
	logger.info("facebook load my data");
	final GraphRequest.GraphJSONObjectCallback callback = new GraphRequest.GraphJSONObjectCallback() {

	    @Override
	    public void onCompleted(JSONObject object, GraphResponse response) {
		if (object == null) {
		    caller.callback(null);
		} else {
		    try {
			String name = object.getString("name");
			caller.callback(name);
		    } catch (JSONException e) {
			logger.warn("Exception", e);
			caller.callback(null);
		    }
		}
	    }
	};
	AccessToken accessToken = AccessToken.getCurrentAccessToken();
	if (accessToken != null && !accessToken.isExpired()) {
	    logger.info("facebook start to load me");
	    GraphRequest request = GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken(), callback);
	    request.executeAsync();

	} else {
	    logger.warn("facebook token error");
	    // Reuses the same callback with nulls so the caller goes through the same null path.
	    callback.onCompleted(null, null);

	}
    }

    protected static ArgCallback<Boolean> getSocialFacebookCallback() {
	return socialFacebookCallback;
    }

    /**
     * Each call made while nothing is loaded starts another plain thread. When they overlap, the
     * task's second null check keeps the first result.
     */
    public static void appInfoLoader() {
	if (serverAppinfo == null) {
	    Thread asynTd = new Thread(serverAppInfoTd);
	    asynTd.start();
	}
    }

    /**
     * A value from setLandscape wins. Otherwise the fendedex_landscape resource must read "true"
     * in any case, and reading it needs appContext.
     */
    public static boolean isLandscape() {
	boolean re;
	if(screen!=null){
		logger.debug("isLandscape:{}",screen);
		re=screen;
	}else{
		 Resources resources = appContext.getResources();
		    String findString = resources.getString(R.string.fendedex_landscape);
		    re = "true".equalsIgnoreCase(findString);
	}
	return re;
    }
    
    public static void setLandscape(boolean landscape){
    	screen = landscape;
    	
    }
    /**
     * Takes the display size, subtracts the top of the visible frame, then swaps the sides if
     * needed so that landscape gives width ≥ height and portrait gives height ≥ width. For
     * example, metrics of 1080x1920 with rect.top 60 give [1080, 1860] in portrait and [1860,
     * 1080] when isLandscape is true.
     */
    public static int[] loadPhoneViewSize(Activity activity) {
	DisplayMetrics dm = new DisplayMetrics();
	activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
	Rect rect = new Rect();
	View view = activity.getWindow().getDecorView();
	view.getWindowVisibleDisplayFrame(rect);
	int width = dm.widthPixels;
	int height = dm.heightPixels;
	height = height - rect.top;
	if (isLandscape()) {
	    int tmp;
	    if (height > width) {
		tmp = height;
		height = width;
		width = tmp;
	    }
	    logger.debug("facebook size d:{} {}", width, height);
	} else {
	    int tmp;
	    if (width > height) {
		tmp = height;
		height = width;
		width = tmp;
	    }
	    logger.debug("facebook size c:{} {}", width, height);
	}
	logger.info("windows size:{} {}", width, height);
	return new int[] { width, height };
    }

    /**
     * Reads from the default SharedPreferences under editKey and returns dValue when the key is
     * absent. Only the key is logged, not the value.
     */
    public static String getValue(String key, String dValue) {
	String value = null;
	synchronized (editKey) {
	    SharedPreferences sharedata = PreferenceManager.getDefaultSharedPreferences(appContext);
	    value = sharedata.getString(key, dValue);
	    logger.info("getvalue key:{}", key);
	}
	return value;
    }

    /**
     * A null key or value is silently ignored, so this cannot delete a key; updateLang calls
     * remove directly for that. commit writes to disk on the calling thread before it returns.
     */
    public static void saveValue(String key, String value) {
	synchronized (editKey) {
	    if (key != null && value != null) {
		logger.info("save key:{}", key);
		SharedPreferences sharedata = PreferenceManager.getDefaultSharedPreferences(appContext);
		SharedPreferences.Editor edit = sharedata.edit();
		edit.putString(key, value);
		edit.commit();
	    }
	}
    }

    public static final int NETWORK_NONE = 0;

    public static final int NETWORK_MOBILE = 1;

    public static final int NETWORK_WIFI = 2;

    /**
     * Maps the active network to mobile or wifi. No active network, or any other connection type,
     * gives NETWORK_NONE, and putLBoard then skips uploading.
     */
    public static int getNetworkType(Context context) {
	int netType = NETWORK_NONE;
	ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
	if (networkInfo != null) {
	    int nType = networkInfo.getType();
	    if (nType == ConnectivityManager.TYPE_MOBILE) {
		netType = NETWORK_MOBILE;
	    } else if (nType == ConnectivityManager.TYPE_WIFI) {
		netType = NETWORK_WIFI;
	    }
	}
	return netType;
    }

    /**
     * Returns the app's versionCode, or null if the package manager cannot find this package.
     */
    protected static Integer getObbVersion() {
	try {
	    PackageManager m = appContext.getPackageManager();
	    PackageInfo p = m.getPackageInfo(appContext.getPackageName(), PackageManager.GET_CONFIGURATIONS);
	    return p.versionCode;
	} catch (PackageManager.NameNotFoundException e) {
	    logger.warn("Exception", e);
	}
	return null;
    }

    /**
     * Returns the path that Helpers builds for this version's expansion file, but only if that
     * file exists; otherwise null.
     */
    protected static String getObbFile() {
	String fileName = Helpers.getExpansionAPKFileName(appContext, true, getObbVersion());
	String filePath = Helpers.generateSaveFileName(appContext, fileName);
	File fileForNewFile = new File(filePath);
	return fileForNewFile.exists() ? filePath : null;
    }

    /**
     * appContext must be set first, because every later step reads it. The four listed resources
     * must have text, or a RuntimeException names the key and its resource id. The steps after
     * that run in order on the calling thread, except app info, which loads on its own thread.
     * Passing a null lang clears any saved language.
     */
    public static void initial(Activity activity, Locale lang) {
	act = activity;
	appContext = activity.getApplicationContext();
	Map<String, Integer> strIdMap = new LinkedHashMap<String, Integer>();
	strIdMap.put("fendedex_appid", R.string.fendedex_appid);
	strIdMap.put("fendedex_appkey", R.string.fendedex_appkey);
	strIdMap.put("appsflyer_dev_key", R.string.appsflyer_dev_key);
	strIdMap.put("facebook_app_id",R.string.facebook_app_id);
	for (Map.Entry<String, Integer> entry : strIdMap.entrySet()) {
	    if (!StringUtils.hasText(appContext.getResources().getString(entry.getValue()))) {
		throw new RuntimeException(entry.getKey() + "=" + entry.getValue() + " is empty!");
	    } else {
		logger.debug("conf: {}={}", entry.getKey(), entry.getValue());
	    }
	}
	appInfoLoader();
	appsflyer_init();
	facebook_init();
	loadGoogleResult();
	putLBoard();
	updateLang(lang);
	initUMeng(activity);
	chartBoostInit(activity);
    }

    /**
     * Starts Chartboost only when both the id and key resources have text, and logs any exception
     * from the start call.
     */
    public static void chartBoostInit(Activity activity) {
	if (isChartBoostConf(activity)) {
	    try {
		String chartboost_id = activity.getResources().getString(R.string.chartboost_appid);
		String chartboost_key = activity.getResources().getString(R.string.chartboost_appkey);
		Chartboost.startWithAppId(activity, chartboost_id, chartboost_key);
	    } catch (Exception e) {
		logger.warn("Exception", e);
	    }
	}
    }

    /**
     * The lifecycle methods call this on every event, so Chartboost is skipped whenever either
     * resource is blank.
     */
    private static boolean isChartBoostConf(Context activity) {
	String chartboost_id = activity.getResources().getString(R.string.chartboost_appid);
	String chartboost_key = activity.getResources().getString(R.string.chartboost_appkey);
	return StringUtils.hasText(chartboost_id) && StringUtils.hasText(chartboost_key);
    }


    /**
     * Sets the UMeng app key from umeng_appkey and uses fendedex_appid as the channel.
     */
    private static void initUMeng(Context activity) {
    	
    	try{
    	AnalyticsConfig.setAppkey(activity.getString(R.string.umeng_appkey));
    		AnalyticsConfig.setChannel(activity.getString(R.string.fendedex_appid));
	    MobclickAgent.updateOnlineConfig(activity);
	}catch(Exception e){
		logger.warn("Exception", e);
	}
    }

    /**
     * Each SDK call has its own try block, so a failure in one still lets the next SDK get the
     * pause.
     */
    public static void onPause(Activity activity){
    	try{
	    MobclickAgent.onPause(activity);
    	}catch(Exception e){
    			logger.warn("Exception", e);
    	}
	if (isChartBoostConf(activity)) {
		try{
	    Chartboost.onPause(activity);
		}catch(Exception e){
			logger.warn("Exception", e);
		}
	}
	try{
		 AppEventsLogger.deactivateApp(activity);
	}catch(Exception e){
		logger.warn("Exception", e);
	}
	if(vungleApp!=null){
		try{
			vungleApp.onPause();
		}catch(Exception e){
			logger.warn("Exception", e);
		}
	}
    }
    /**
     * Passes the stop to Chartboost when configured and to Tapjoy when it was set up.
     */
    public static void onStop(Activity activity) {
	if (isChartBoostConf(activity)) {
	    try {
		Chartboost.onStop(activity);
	    } catch (Exception e) {
		logger.warn("Exception", e);
	    }
	}
	if(tapjoyApp!=null){
		try {
			tapjoyApp.onActivityStop();
		} catch (Exception e) {
			logger.warn("Excpetion", e);
		}
	}

    }

    /**
     * Only Chartboost receives the destroy event.
     */
    public static void onDestroy(Activity activity) {
	if (isChartBoostConf(activity)) {
	    try {
		Chartboost.onDestroy(activity);
	    } catch (Exception e) {
		logger.warn("Exception", e);
	    }
	}
    }

    /**
     * Passes the start to Chartboost when configured and to Tapjoy when it was set up.
     */
    public static void onStart(Activity activity) {
	if (isChartBoostConf(activity)) {
	    try {
		Chartboost.onStart(activity);
	    } catch (Exception e) {
		logger.warn("Exception", e);
	    }
	}
	if(tapjoyApp!=null){
		try {
			tapjoyApp.onActivityStart();
		} catch (Exception e) {
			logger.warn("Excpetion", e);
		}
	}
    }

    /**
     * Passes the resume to UMeng, Facebook app events, Chartboost when configured, and Vungle when
     * it was set up, in that order.
     */
    public static void onResume(Activity activity) {
	try {
	    MobclickAgent.onResume(activity);
	} catch (Exception e) {
	    logger.warn("Exception", e);
	}
	try {
	    AppEventsLogger.activateApp(activity);
	} catch (Exception e) {
	    logger.warn("Exception", e);
	}
	if (isChartBoostConf(activity)) {
	    try {
		Chartboost.onResume(activity);
	    } catch (Exception e) {
		logger.warn("Exception", e);
	    }
	}
	if (vungleApp != null) {
	    try {
		vungleApp.onResume();
	    } catch (Exception e) {
		logger.warn("Exception", e);
	    }

	}
    }

    /**
     * Passes the create to Chartboost when configured, then initializes the Facebook SDK with the
     * application context.
     */
    public static void onCreate(Activity activity) {
	if (isChartBoostConf(activity)) {
	    try {
		Chartboost.onCreate(activity);
	    } catch (Exception e) {
		logger.warn("Exception", e);
	    }
	}
	try {
	    FacebookSdk.sdkInitialize(activity.getApplicationContext());
	} catch (Exception e) {
	    logger.warn("Exception", e);
	}
    }

    /**
     * Null page names are ignored.
     */
    public static void onPageEnd(String name) {
	if (name != null) {
	    try {
		MobclickAgent.onPageEnd(name);
	    } catch (Exception e) {
		logger.warn("Exception", e);
	    }
	}

    }

    public static void onPageStart(String name) {
	if (name != null) {
	    try {
		MobclickAgent.onPageStart(name);
	    } catch (Exception e) {
		logger.warn("Exception", e);
	    }
	}
    }

    /**
     * Passes a null locale, which makes updateLang remove any saved language.
     */
    public static void initial(Activity activity) {
	    initial(activity, null);
    }


    /**
     * Only refreshes appContext; none of the setup in initial runs again.
     */
    protected static void reinitial(Context activity) {
	appContext = activity.getApplicationContext();
    }

    public static final Locale SIMPLIFIED_CHINESE = Locale.SIMPLIFIED_CHINESE;

    public static final Locale TRADITIONAL_CHINESE = Locale.TRADITIONAL_CHINESE;

    public static final Locale ENGLISH = Locale.ENGLISH;

    /**
     * A null locale removes APP_LANG, after which findLang returns null and initLang leaves the
     * system locale alone. Otherwise it saves locale.toString(), for example "zh_CN" for
     * SIMPLIFIED_CHINESE.
     */
    public static void updateLang(Locale locale) {
	if (locale == null) {
	    PreferenceManager.getDefaultSharedPreferences(appContext).edit().remove("APP_LANG").commit();
	} else {
	    logger.debug("langsetting save:{}", locale.toString());
	    saveValue("APP_LANG", locale.toString());
	}
    }
    
    /**
     * Applies the saved language to the given context's resources. findLang also sets appContext
     * from this context as a side effect.
     */
    public static void initLang(Context appContext){
    	Locale findLang = findLang(appContext);
        Resources resources = appContext.getResources();
        if(findLang!=null){
            Configuration config = resources.getConfiguration();
            DisplayMetrics dm = resources.getDisplayMetrics();
            config.locale = findLang;
            logger.debug("langsetting:{}",findLang);
            resources.updateConfiguration(config, dm);        
        }
    }

    /**
     * Returns ENGLISH if no context has ever been set; otherwise returns the saved language, or
     * null when none is saved.
     */
    public static Locale findLang() {
	return findLang(null);
    }

    /**
     * Matches the saved text case-insensitively against the two Chinese locales, and any other
     * saved value becomes ENGLISH. For example, "zh_tw" gives TRADITIONAL_CHINESE and "fr_FR"
     * gives ENGLISH.
     */
    private static Locale findLang(Context appContext) {
	if (appContext != null) {
	    AppUtils.appContext = appContext.getApplicationContext();

	} else if (AppUtils.appContext == null) {
	    return ENGLISH;
	}
	Locale locale = null;
	String lang_value = AppUtils.getValue("APP_LANG", null);
	if (lang_value != null) {
		logger.debug("langsetting str:{}",lang_value);
	    if (SIMPLIFIED_CHINESE.toString().equalsIgnoreCase(lang_value)) {
		locale = SIMPLIFIED_CHINESE;
	    } else if (TRADITIONAL_CHINESE.toString().equalsIgnoreCase(lang_value)) {
		locale = TRADITIONAL_CHINESE;
	    } else {
		locale = ENGLISH;
	    }	    
	}
	return locale;
    }

    private static void facebook_init() {
	AppEventsLogger.activateApp(appContext);
    }

    public static void setDebugable(boolean flag) {
	debugable = flag;
    }

    /**
     * When app info is missing, a new thread loads it on the spot and calls pay once more, which
     * now takes the loaded branch, so there is no loop. If it is still missing, the failure goes
     * through chargeCallback. With app info loaded, an unknown productId reports failure;
     * otherwise FendeDexPayActivity opens with a PayOrder.
     */
    private static void pay(final Activity activity, final String productId, final String pay_load,
	    final boolean debug) {
	if (serverAppinfo == null) {
	    new Thread() {
		@Override
		public void run() {
		    try {
			serverAppInfoTd.run();
			if (serverAppinfo == null) {
			    logger.warn("appinfo is not loaded!");
			    chargeCallback(false, productId, "appinfo is not loaded!");
			    return;
			}
			logger.debug("testing start 1");
			AppUtils.pay(activity, productId, pay_load, debug);
			logger.debug("testing start 2");
		    } catch (Exception e) {
			logger.warn("Excpetion", e);
		    }
		}
	    }.start();
	} else {
	    if (!serverAppinfo.getProductMap().containsKey(productId)) {
		logger.warn("productId is not config!");
		chargeCallback.callback(false, productId, "productId is not config!");
	    } else {
		Intent intent = new Intent(activity, FendeDexPayActivity.class);
		intent.putExtra("payOrder", new PayOrder(productId, pay_load, debugable && debug));
		activity.startActivity(intent);
	    }
	}
    }

    public static boolean isDebugable() {
	return debugable;
    }

    /**
     * Stores the callback before anything else so the pay activity and chargeCallback can reach
     * it. In debug mode the dialog cannot be cancelled. Its negative button carries the "yes"
     * label and charges in debug mode, while the positive "no" button charges normally.
     */
    public static void startPay(final Activity activity, final String productId, final String pay_load,
	    ChargeCallback callback) {
	chargeCallback = callback;
	if (debugable) {
	    AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle(R.string.debug_title)
		    .setMessage(R.string.debug_charge).setCancelable(false)
		    .setNegativeButton(android.R.string.yes, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			    pay(activity, productId, pay_load, true);
			}
		    }).setPositiveButton(android.R.string.no, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			    pay(activity, productId, pay_load, false);
			}
		    });
	    builder.create().show();

	} else {
	    pay(activity, productId, pay_load, false);
	}
    }

    public static ChargeCallback getChargeCallback() {
	return chargeCallback;
    }

    /**
     * Does nothing if startPay has never stored a callback.
     */
    public static void chargeCallback(boolean status, String productId, String errMsg) {
	if (chargeCallback != null) {
	    chargeCallback.callback(status, productId, errMsg);
	}
    }

    /**
     * Reads the AppsFlyer key from resources and sends the install tracking event with the
     * application context.
     */
    private static void appsflyer_init() {
	Resources resources = appContext.getResources();

	AppsFlyerLib.setAppsFlyerKey(resources.getString(R.string.appsflyer_dev_key));
	AppsFlyerLib.sendTracking(appContext);
    }

    /**
     * A null uuid reaches AppsFlyer as the text "null", while saveValue ignores it, so the stored
     * unid keeps its old value.
     */
    public static void updateUserId(String uuid) {
	AppsFlyerLib.setAppUserId(String.valueOf(uuid));
	AppUtils.saveValue("fendedex_unid", uuid);
    }

    /**
     * Builds a new Appinfo from resources on each call; it needs appContext.
     */
    public static Appinfo getAppinfo() {
	Resources resources = appContext.getResources();
	String appid = resources.getString(R.string.fendedex_appid);
	String appkey = resources.getString(R.string.fendedex_appkey);
	return new Appinfo(appid, appkey);
    }

    public static LoginCallback getLoginCallback() {
	return loginCallback;
    }

    /**
     * Set by startLogin and cleared by doneAutoLogin.
     */
    private static boolean autoLogin = false;

    private static void login(Activity activity) {
	{
	    Intent intent = new Intent(activity, FendeDexActivity.class);
	    activity.startActivity(intent);
	}
    }

    public static void doneAutoLogin() {
	autoLogin = false;
    }

    public static boolean isAutoLogin() {
	return autoLogin;
    }


    /**
     * Resets ShareActivity.facebook_status and stores the content for loadShareContentRef before
     * the activity starts.
     */
    public static void doShare(Activity activity, ShareContentRef shareContentRef) {
	ShareActivity.facebook_status = 0;
	Intent intent = new Intent(activity, ShareActivity.class);
	AppUtils.shareContentRef = shareContentRef;
	activity.startActivity(intent);
    }

    protected static ShareContentRef loadShareContentRef() {
	return shareContentRef;
    }

	/**
	 * A blank code fails at once on the calling thread with the CODE_FAIL text. Otherwise, on a
	 * pool thread: no response or no code gives unknown_fail; success passes "data" as a string;
	 * any other code passes the server's codeValue through findString. The method lock covers only
	 * the check and the submission, not the request.
	 */
	synchronized public static void useCdkey(final String cdkey, final CdkeyCallback cdkeyCallback) {
		if (!StringUtils.hasText(cdkey)) {
			cdkeyCallback.cdkeyCallback(false,null, appContext.getResources().getString(R.string.CODE_FAIL));
			return;
		} else {
			threadPoolExecutor.execute(new Runnable() {
				public void run() {
					JsonObject jsonObject = ResetApi.useCdkey(getUnid(), cdkey);
					if (jsonObject == null || !jsonObject.has("code")) {
						cdkeyCallback.cdkeyCallback(false, null, appContext.getResources().getString(R.string.unknown_fail));
					} else {
						if (jsonObject.get("code").getAsInt() == CodeRet.SUCCESS) {
							cdkeyCallback.cdkeyCallback(true, jsonObject.get("data").getAsString(), null);
						} else {
							cdkeyCallback.cdkeyCallback(false, null, AppUtils.findString(jsonObject.get("codeValue").getAsString()));
						}
					}
				}
			});
		}

	}

    /**
     * A saved account under "google_plus_account_save" skips the Google connection and goes
     * straight to GoogleSignInTask. Otherwise a new GoogleCalls connects, with exe serving as both
     * the account callback and the friends callback.
     */
    public static synchronized void googleLogin(Activity activity, LoginCallback callback) {
	loginCallback = callback;
	GoogleCallbackExe exe = new GoogleCallbackExe(activity);
	String json = getValue("google_plus_account_save", null);
	if (json != null) {
	    GoogleCalls.GoogleAccount googleAccount = new Gson().fromJson(json, GoogleCalls.GoogleAccount.class);
	    if (googleAccount != null) {
		exe.postGoogleAccount(googleAccount);
		return;
	    }
	}
	googleCalls = new GoogleCalls(activity, exe, exe);
	googleCalls.startConnect();

    }

    /**
     * Needs googleCalls to exist, which is only the case after googleLogin took the connect path.
     */
    public static void onGoogleActivityResult(int requestCode, int resultCode, Intent data) {
	googleCalls.onActivityResult(requestCode, resultCode, data);
    }

    public static void onGoogleCallStop() {
	if (googleCalls != null) {
	    googleCalls.onStop();
	}
    }

    /**
     * Both branches open FendeDexActivity. Debug mode first applies the saved language and shows a
     * toast.
     */
    public static synchronized void startLogin(Activity activity, LoginCallback callback) {
	autoLogin = true;
	loginCallback = callback;
	if (AppUtils.isDebugable()) {
	    initLang(activity);
	    Toast.makeText(activity, R.string.debug_login, Toast.LENGTH_LONG).show();
	    login(activity);
	} else {
	    login(activity);
	}
    }

    /**
     * Saves the purchase as pending before any network work, so it survives a failure. On the pool
     * thread, a purchase already marked done is skipped. The task makes the attempts back to back
     * with no delay, and only a success code marks the purchase done; any other answer leaves it
     * for the next loadGoogleResult.
     */
    public static void purchasebackEnd(ThreadPoolExecutor poolExecutor, final String purchase_data,
	    final String signature) {
	putGoogleResult(purchase_data, signature);
	poolExecutor.execute(new Runnable() {
	    @Override
	    public void run() {
		if (!isGoogleResultDone(purchase_data)) {
		    // up to three attempts until the server answers
		    int count = 3;
		    JsonObject jsonObject = null;
		    while (count-- > 0) {
			jsonObject = ResetApi.finishGoogleOrder(purchase_data, signature);
			if (jsonObject != null) {
			    break;
			}
		    }
		    if (jsonObject != null && jsonObject.has("code") && jsonObject.get("code").getAsInt() == CodeRet.SUCCESS) {
			doneGoogleResult(purchase_data);
		    }
		}
	    }
	});
    }

    protected static ThreadPoolExecutor getThreadpoolexecutor() {
	return threadPoolExecutor;
    }

    /**
     * Receives the Google account and friends results and hands each off to a pool task. new
     * Handler() binds to the Looper of the constructing thread, so the object must be built on a
     * thread that has one.
     */
    static class GoogleCallbackExe implements GoogleCalls.GoogleAccountCallback, GoogleCalls.FriendsCallback {

	Activity activity;
	Handler handler;

	public GoogleCallbackExe(Activity activity) {
	    this.activity = activity;
	    handler = new Handler();
	}

	@Override
	public void postFriends(List<GoogleCalls.GoogleAccount> friends) {
	    // A null or empty list starts no upload.
	    if (friends == null || friends.size() == 0) {
		return;
	    }
	    // Each friend becomes {"id", "name", "third_party"}, with the Google login type.
	    final List<JsonObject> flist = new ArrayList<JsonObject>();
	    for (GoogleCalls.GoogleAccount account : friends) {
		JsonObject friendInfo = new JsonObject();
		friendInfo.addProperty("id", account.getId());
		friendInfo.addProperty("name", account.getDisplayName());
		friendInfo.addProperty("third_party", LoginType.GOOGLE.getType());
		flist.add(friendInfo);
	    }
	    AppUtils.getThreadpoolexecutor().execute(new GoogleFriendsUploadTask(this, flist));

	}

	@Override
	public void postGoogleAccount(final GoogleCalls.GoogleAccount account) {
	    AppUtils.getThreadpoolexecutor().execute(new GoogleSignInTask(this, account));
	}
    }

    /**
     * Joins the telephony device id and ANDROID_ID, skipping whichever is null, so the result is
     * an empty string when both are null.
     */
    protected static String loadGuestId() {
	TelephonyManager telephonyManager = (TelephonyManager) AppUtils.appContext
		.getSystemService(Activity.TELEPHONY_SERVICE);
	String imei = telephonyManager.getDeviceId();
	String androidID = Settings.Secure.getString(AppUtils.appContext.getContentResolver(), Settings.Secure.ANDROID_ID);
	StringBuffer sbBuffer = new StringBuffer();
	if (imei != null) {
	    sbBuffer.append(imei);
	}
	if (androidID != null) {
	    sbBuffer.append(androidID);
	}
	return sbBuffer.toString();
    }

    /**
     * Without a stored unid, a PayLoginThread is started first; otherwise startPay runs at once on
     * the calling thread.
     */
    public static void asynStartPay(final Activity activity, final String productid, final String pay_load,
	    final ChargeCallback callback) {
	if (AppUtils.getUnid() == null) {
	    new PayLoginThread(activity, productid, pay_load, callback).start();
	} else {
	    AppUtils.startPay(activity, productid, pay_load, callback);
	}
    }

    public static void asynLogin(Context activity) {
	asynLogin(activity, new LoginCallback() {
	    @Override
	    public void callback(boolean status, Bundle bundle) {
		logger.info("login status:{} bundle:{}", status, bundle);
	    }
	});
    }

    /**
     * Reuses the guest id saved under "guest_login" and computes and saves one only the first
     * time, so later logins send the same id. On success it stores the unid and copies every data
     * field except "pwd" (in any case) into the Bundle as strings. Failures log either
     * "<codeValue>(<code>)" or unknown_fail and report false. The callback runs on a pool thread.
     */
    static void asynLogin(final Context activity, final LoginCallback callback) {
	String guest_id = AppUtils.getValue("guest_login", "");
	if ("".equals(guest_id)) {
	    guest_id = loadGuestId();
	}
	final String deviceid = guest_id;
	AppUtils.saveValue("guest_login", deviceid);
	AppUtils.getThreadpoolexecutor().execute(new Runnable() {
	    @Override
	    public void run() {
		JsonObject result = ResetApi.guestLogin(deviceid);
		if (!result.has("code")) {
		    logger.warn("network_fail");
		    callback.callback(false, null);
		} else if (result.has("code") && result.get("code").getAsInt() == CodeRet.SUCCESS) {
		    JsonObject user = result.get("data").getAsJsonObject();
		    AppUtils.updateUserId(user.get("unid").getAsString());
		    Bundle bundle = new Bundle();
		    for (Map.Entry<String, JsonElement> entry : user.entrySet()) {
			if (entry.getKey().equalsIgnoreCase("pwd")) {
			    continue;
			}
			bundle.putString(entry.getKey(), entry.getValue().getAsString());
		    }
		    callback.callback(true, bundle);
		} else {
		    if (!result.has("codeValue")) {
			logger.warn("unknown_fail");
		    } else {
			logger.warn(result.get("codeValue").getAsString() + "(" + result.get("code").getAsInt() + ")");
		    }
		    callback.callback(false, null);
		}

	    }
	});
    }

    public static RecDownloadCallback getRecDownloadCallback() {
	return recDownloadCallback;
    }

    public static void startResDownload(Activity activity, RecDownloadCallback callback) {
	// Overrides show, dismiss, cancel and isShowing to log exceptions instead of throwing them;
	// isShowing reports false after a failure.
	final ProgressDialog pd = new ProgressDialog(activity) {
	    @Override
	    public void cancel() {
		try {
		    super.cancel();
		} catch (Exception e) {
		    logger.warn("Exception", e);
		}
	    }

	    @Override
	    public void dismiss() {
		try {
		    super.dismiss();
		} catch (Exception e) {
		    logger.warn("Exception", e);
		}

	    }

	    @Override
	    public boolean isShowing() {
		try {
		    return super.isShowing();
		} catch (Exception e) {
		    logger.warn("Exception", e);
		}
		return false;
	    }

	    @Override
	    public void show() {
		try {
		    super.show();
		} catch (Exception e) {
		    logger.warn("Exception", e);
		}
	    }

	};
	recDownloadCallback = callback;
	pd.setMessage(appContext.getResources().getText(R.string.loading_status));
	pd.setCancelable(false);
	pd.setCanceledOnTouchOutside(false);
	pd.show();
	logger.info("serverAppinfo start to load");
	// Both handlers bind to the calling thread's Looper, so the loader task's results and the
	// timeout come back on that thread.
	final Handler handler = new Handler();
	threadPoolExecutor.execute(new ServerAppinfoLoadTask(handler, pd, callback, activity));
	Handler cancelDialog = new Handler();
	// After 10 seconds (1000 * 10 ms), closes the dialog if it is still showing, whether or not
	// loading has finished.
	cancelDialog.postDelayed(new Runnable() {

	    @Override
	    public void run() {
		if (pd.isShowing()) {
		    pd.cancel();
		}
	    }
	}, 1000 * 10);

    }

    /**
     * Looks for a string resource named "CODE_" + name and returns its text. For example, "ABC"
     * gives the text of CODE_ABC when that resource exists; otherwise the name itself comes back
     * unchanged, including after any exception.
     */
    public static String findString(String name) {
    	 logger.info("findString key:{}",name);
	try {
	    int resId = ResUtils.getResId(appContext, "CODE_" + name, "string");
	    if (resId != 0) {
		String str = appContext.getResources().getString(
			ResUtils.getResId(appContext, "CODE_" + name, "string"));
		if (str != null) {
		    name = str;
		}
	    }
	} catch (Exception e) {
	    logger.warn("Exception", e);
	}
	return name;

    }
}
