/*
 * Bridges the native game and Java through a single Handler instance. Native code calls
 * onGameEvent with a "key:value,key:value" string, which becomes a Bundle message tagged with
 * requestType. That message is handled on the looper of the thread that built the instance, where
 * handleGameRequest drives analytics logins and logouts. Results travel back through j2cOnEvent
 * and j2cSetParam in the same comma-and-colon format. getOrder posts a signed order request over
 * HTTP and either passes the order number to its callback or reports a failed payment to native
 * code.
 */
package com.jalbefen.base;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.valnetec.analyse.game.CCAccount;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class AccountPlatform extends Handler {
	public static String TAG = "AccountPlatform";
	private static final int H_gameRequest = 1;

	/**
	 * Set by the constructor, so getInstance returns null until an instance exists; onGameEvent
	 * and setPlatformName need that to have happened first.
	 */
	private static AccountPlatform sInstance;

	/**
	 * The no-argument Handler constructor binds to the current thread's looper, so messages are
	 * handled on whichever thread constructs this.
	 */
	public AccountPlatform() {
		assert (sInstance == null); // 不可以new两次， singleton
		sInstance = this;
	}

	public static AccountPlatform getInstance() {
		return sInstance;
	}

	public void responseLoginResult(boolean bSuccess, String accName) {
		Bundle data = new Bundle();
		if (bSuccess) {
			data.putString("result", "1");
			data.putString("userID", accName);
		} else {
			data.putString("result", "0");
		}
		// A successful login for account "u1" sends the keys result:1 and userID:u1, each followed
		// by a comma, in the Bundle's keySet order.
		j2cOnEvent("login", bundle2ParamString(data));
	}

	public void responsePayResult(boolean bSuccess) {
		Bundle data = new Bundle();
		data.putString("result", bSuccess ? "1" : "0");
		j2cOnEvent("pay", bundle2ParamString(data));
	}

	public void responsePlatformInitOK(final String platformName,
			final boolean supportUpdate) {
		// The parameters are set inside the same runnable before "initSuccess" fires, so native
		// code already sees them when it handles that event. All of it runs on the GL thread.
		nativeRun(new Runnable() {
			@Override
			public void run() {
				j2cSetParam("platformName", platformName);
				j2cSetParam("platformSupportLogin", "1");
				j2cSetParam("platformSupportIAP", "1");
				j2cSetParam("platformSupportUpdate", supportUpdate ? "1" : "0");
				j2cOnEvent("initSuccess", "");
			}
		});
	}

	public static void onGameEvent(String event, String param) {
		Log.d(TAG, String.format("onGameEvent %s %s", event, param));
		Message msg = new Message();
		msg.what = H_gameRequest;
		Bundle data = paramString2Bundle(param);
		// requestType is added after parsing, so it overwrites any "requestType" key in param.
		// handleMessage strips it back out before dispatch.
		data.putString("requestType", event);
		msg.setData(data);

		getInstance().sendMessage(msg);
	}

	public static Bundle paramString2Bundle(String param) {
		Bundle bundle = new Bundle();
		// trans param to Bundle
		String[] keyAndValueStrs = param.split(",");
		if (keyAndValueStrs != null) {
			for (int i = 0; i < keyAndValueStrs.length; ++i) {
				String[] keyValueStr = keyAndValueStrs[i].split(":");
				if (keyValueStr.length != 2)
					continue;
				bundle.putString(keyValueStr[0], keyValueStr[1]);
			}
		}
		return bundle;
	}

	public static String bundle2ParamString(Bundle data) {
		StringBuilder result = new StringBuilder();
		Set<String> keys = data.keySet();
		for (String key : keys) {
			// Every pair, including the last, ends with a comma, so a=1 becomes "a:1,". On
			// parsing, split drops the empty trailing piece.
			result.append(key).append(":").append(data.getString(key))
					.append(",");
		}
		return result.toString();
	}

	public static void nativeRun(Runnable r) {
		GameBase.MAIN_ACTIVITY.runOnGLThread(r);
	}

	public static void setPlatformName() {
		getInstance().doSetPlatformName();
	}

	/**
	 * Empty here; subclasses override it, and setPlatformName reaches the override through the
	 * singleton.
	 */
	public void doSetPlatformName() {
		// override function in official platform
	}

	public void handleMessage(Message msg) {
		switch (msg.what) {
		case H_gameRequest: {
			Bundle data = msg.getData();
			String eventType = data.getString("requestType");
			data.remove("requestType");
			handleGameRequest(eventType, data);
			break;
		}
		default:
			break;
		}
	}

	public Map<String, String> bundle2Map(Bundle data) {
		Map<String, String> param = new HashMap<String, String>();
		Set<String> keys = data.keySet();
		for (String key : keys) {
			param.put(key, data.getString(key));
		}
		return param;
	}

	public void handleGameRequest(String eventType, Bundle data) {
		// Any eventType other than "analytics" or "logout" is ignored. equals is called on
		// eventType, so it must not be null.
		if (eventType.equals("analytics")) {
			Map<String, String> param = bundle2Map(data);
			if (param.containsKey("type")) {
				String type = param.get("type");
				param.remove("type");
				// Only analytics of type "login" act. "level" must hold an integer: parseInt
				// throws on a missing or non-numeric value, and that exception leaves
				// handleMessage.
				if (type.equals("login")) {
					CCAccount u = CCAccount.createAccount(param.get("accid"));
					u.setName(param.get("name"));
					u.setGameServer(param.get("wid"));
					u.setLevel(Integer.parseInt(param.get("level")));
					u.setAccountType(CCAccount.ACCOUNT_TYPE_REGISTED);
					CCAccount.accountLogin(u);
					Log.d(TAG, "CCAccount.accountLogin");
				}
			}
		} else if (eventType.equals("logout")) {
			CCAccount.accountLogout();
		}
	}

	static protected String md5(String content) {
		String result = "";
		try {
			byte[] secretBytes = MessageDigest.getInstance("MD5").digest(
					content.getBytes("UTF-8"));
			StringBuilder md5code = new StringBuilder(2 * secretBytes.length);
			for (byte b : secretBytes) {
				// Bytes below 0x10 get a leading zero so each byte yields two hex digits; 0x0a
				// becomes "0a" and the 16-byte digest gives 32 characters. Any exception returns
				// the empty string.
				if ((b & 0xFF) < 0x10) {
					md5code.append("0");
				}
				md5code.append(Integer.toHexString(b & 0xFF));
			}
			return md5code.toString();
		} catch (Exception e) {
			return result;
		}
	}

	static protected int getChannelId() {
		try {
			Context context = GameBase.MAIN_ACTIVITY.getApplicationContext();
			ApplicationInfo ai = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(),
							PackageManager.GET_META_DATA);
			if (ai.metaData != null) {
				// Bundle.getInt returns 0 when the key is absent or not an int, which matches the
				// fallback below.
				return ai.metaData.getInt("channel");
			}
		} catch (PackageManager.NameNotFoundException e) {
		}
		return 0;
	}

	public void getOrder(String serviceUrl, Bundle data, final IGetOrder cb) {
		try {
			String productId = data.getString("Product_Id");
			String accountId = data.getString("Role_Id");
			String serverId = data.getString("Server_Id");

			// The sign is the MD5 of accountId, productId and serverId concatenated with a fixed
			// suffix, so the server can recompute it from the same fields. A missing field is
			// formatted as "null".
			String tmpSign = String.format("%s%s%s%s", accountId, productId,
					serverId, "billing.vendor.example");
			String sign = md5(tmpSign);
			JSONObject obj = new JSONObject();
			obj.put("account_id", accountId);
			obj.put("product_id", productId);
			obj.put("server_id", serverId);
			obj.put("platform_type", "android");
			obj.put("sign", sign);
			AsyncHttpClient client = new AsyncHttpClient();
			StringEntity bodyEnt = new StringEntity(obj.toString());
			client.post(GameBase.MAIN_ACTIVITY, serviceUrl, bodyEnt,
					"application/json", new AsyncHttpResponseHandler() {

						@Override
						public void onSuccess(String response) {
							if (response != null) {
								Log.i(TAG,
										String.format(
												"getOrder successed, response = %s",
												response));
								try {
									JSONObject data = new JSONObject(response);
									// Only an "ecode" of "0" produces an order. Any other code, a
									// parse error or a null response falls through to a failed pay
									// result.
									if (data.getString("ecode").equals("0")) {
										String billno = data
												.getString("order");
										cb.onGetOrder(billno);
										return;
									}
								} catch (Exception e) {
									Log.e(TAG,
											"getOrder successed, parse failed");
								}
							} else {
								Log.e(TAG,
										"getOrder successed, but no response");
							}
							responsePayResult(false);
						}

						@Override
						public void onFailure(Throwable e, String response) {
							Log.e(TAG,
									String.format(
											"getOrder failed, with response info %s",
											(response == null) ? "" : response));
							responsePayResult(false);
						}
					});
		} catch (Exception e) {
			// An exception while building the request is only logged; neither the callback nor a
			// pay result is sent.
			Log.e(TAG, e.toString());
		}
	}

	public interface IGetOrder {
		public void onGetOrder(String billno);
	}

	public static native void j2cOnEvent(String eventName, String param);

	public static native void j2cSetParam(String key, String value);

}
