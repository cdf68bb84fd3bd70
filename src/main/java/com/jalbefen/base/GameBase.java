/*
 * Main Cocos2d-x activity of the game. It loads the native libraries, publishes itself in
 * MAIN_ACTIVITY for the static helpers and AccountPlatform, and creates the AccountPlatform
 * singleton. It holds a bright-screen wake lock while in the foreground and starts CCAnalyse with
 * app and channel ids read from manifest metadata. The static helpers post dialogs, toasts and
 * process exit to mUIHandler, so they depend on onCreate having run.
 */
package com.jalbefen.base;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.util.Log;
import android.widget.Toast;

import com.valnetec.CCAnalyse;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxHelper;

public class GameBase extends Cocos2dxActivity {
	public static String TAG = "GameBase";
	private PowerManager.WakeLock mWakeLock;
	private static android.os.Handler mUIHandler = null;

	static {
		System.loadLibrary("iconv");
		System.loadLibrary("client");
	}

	static public Cocos2dxActivity MAIN_ACTIVITY = null;

	static public Handler getHandler() {
		return mUIHandler;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Assigned first because AccountPlatform.nativeRun, getChannelId and the static helpers
		// here all reach the activity through this field.
		MAIN_ACTIVITY = this;
		// The singleton is built only once and on the main thread, so its messages are handled on
		// the main looper. A subclass can supply its own type by overriding createAccountPlatform.
		if (AccountPlatform.getInstance() == null) {
			// create AccountPlatform singleton
			createAccountPlatform();
		}
		super.onCreate(savedInstanceState);
		lockWake();
		// The no-argument Handler binds to the main looper, so anything posted through it runs on
		// the UI thread.
		mUIHandler = new android.os.Handler();

		String appId = getMetaDataValue(MAIN_ACTIVITY, "coco_aid");
		String channelId = getMetaDataValue(MAIN_ACTIVITY, "coco_cid");
		// 渠道号要6位
		while (channelId.length() < 6) {
			channelId = "0" + channelId;
		}
		CCAnalyse.initContext(getApplicationContext(), appId, channelId);
		Log.d(TAG, String.format(
				"CCAnalyse initContext appId=%s channelId=%s", appId, channelId));
	}

	/**
	 * 获取Apllication下面的meta-data值
	 */
	public static String getMetaDataValue(Context context, String name) {
		Object value = null;
		PackageManager packageManager = context.getPackageManager();
		ApplicationInfo applicationInfo;
		String ret = "";
		try {
			applicationInfo = packageManager.getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			if (applicationInfo != null) {
				if (applicationInfo.metaData != null) {
					value = applicationInfo.metaData.get(name);
				}
			}
		} catch (PackageManager.NameNotFoundException e) {

		}
		// toString lets numeric metadata come back as text; a missing key or package gives "".
		if (value != null) {
			ret = value.toString();
		}
		return ret;
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		lockWake();
		CCAnalyse.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		unlockWake();
		CCAnalyse.onPause(this);
	}

	private void lockWake() {
		// The guard means onCreate followed by onResume acquires only once. unlockWake clears the
		// field so the next resume acquires again.
		if (mWakeLock == null) {
			PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
			mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK,
					"XYTEST");
			mWakeLock.acquire();
		}
	}

	private void unlockWake() {
		if (mWakeLock != null) {
			mWakeLock.release();
			mWakeLock = null;
		}
	}

	public Cocos2dxGLSurfaceView onCreateGLSurfaceView() {
		return new XYJGLSurfaceView(this);
	}

	/**
	 * 创建平台处理器
	 */
	protected AccountPlatform createAccountPlatform() {
		return new AccountPlatform();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	public static void QuitGame() {
		mUIHandler.post(new Runnable() {
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						MAIN_ACTIVITY);
				builder.setTitle(R.string.alert)
						.setMessage(R.string.msg_quit_game)
						.setPositiveButton(R.string.quit_yes,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface arg0, int arg1) {
										GameBase activity = (GameBase) MAIN_ACTIVITY;
										// beforeExit is a hook for subclasses and runs before the
										// delayed exit. The cast requires MAIN_ACTIVITY to be a
										// GameBase.
										activity.beforeExit();
										Exit();
									}
								}).setNegativeButton(R.string.quit_no, null)
						.show();
			}
		});
	}

	/**
	 * 在退出游戏前要进行的操作
	 */
	public void beforeExit() {
	}

	public static void Exit() {
		// Termination waits 100 ms on the UI handler before the process ends.
		mUIHandler.postDelayed(new Runnable() {
			public void run() {
				Cocos2dxHelper.terminateProcess();
			}
		}, 100);
	}

	public static void OpenShop() {
		mUIHandler.post(new Runnable() {
			public void run() {
				Context context = MAIN_ACTIVITY.getApplicationContext();
				Toast.makeText(context, R.string.open_shop, Toast.LENGTH_SHORT)
						.show();
			}
		});
	}

	public static void LoginNetworkError() {
		mUIHandler.post(new Runnable() {
			public void run() {
				Context context = MAIN_ACTIVITY.getApplicationContext();
				Toast.makeText(context, R.string.login_network_error,
						Toast.LENGTH_SHORT).show();
			}
		});
	}

	static public String GetMetaString(String key) {
		try {
			Context context = MAIN_ACTIVITY.getApplicationContext();
			ApplicationInfo ai = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(),
							PackageManager.GET_META_DATA);
			if (ai.metaData != null) {
				// Unlike getMetaDataValue, this uses getString, so a value stored as a number
				// gives null and the method returns "".
				String ret = ai.metaData.getString(key);
				if (ret != null) {
					return ret;
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
		}
		return "";
	}
}
