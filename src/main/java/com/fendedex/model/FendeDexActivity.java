/*
 * Hosts a set of TabViewAty screens inside one activity, starting with LoginViewAty. Screens are
 * created by class name through reflection and cached in a map, and the most recently started one
 * receives the activity's result and stop events. Pressing back reports a failed login through the
 * app's login callback.
 */
package com.fendedex.model;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;

import com.fendedex.sdk.R;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FendeDexActivity extends Activity {

	private static final Logger logger = LoggerFactory.getLogger(FendeDexActivity.class);
	/**
	 * Keyed by class name; this same map is passed to every screen's constructor.
	 */
	private final Map<String, TabViewAty> tabViewAtyMap = new HashMap<String, TabViewAty>();
	private ProgressDialog progressDialog;
	private Handler handler;
	private TabViewAty currentAty;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppUtils.initLang(this);
		setRequestedOrientation(AppUtils.isLandscape() ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
				: ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		handler = new Handler();
		// All screens share this one dialog and this one handler.
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getResources().getText(R.string.loading_status));
		progressDialog.setCancelable(false);
		startTabViewAty(LoginViewAty.class.getName());
	}

	public void startTabViewAty(String className) {
		logger.info("startTabViewAty:{}", className);
		TabViewAty aty = tabViewAtyMap.get(className);
		if (aty == null) {
			try {
				// Each screen class needs a public constructor taking (Activity, ProgressDialog,
				// Handler, Map); otherwise the reflective error is rethrown unchecked.
				aty = (TabViewAty) Class.forName(className)
						.getConstructor(Activity.class, ProgressDialog.class, Handler.class, Map.class)
						.newInstance(this, progressDialog, handler, tabViewAtyMap);
			} catch (ReflectiveOperationException e) {
				throw new RuntimeException(e);
			}
			tabViewAtyMap.put(className, aty);
		}
		currentAty = aty;
		// onCreate runs on every start, including when a cached screen is reused.
		aty.onCreate();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (currentAty != null) {
			currentAty.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (currentAty != null) {
			currentAty.onStop();
		}
	}

	@Override
	public void onBackPressed() {
		AppUtils.getLoginCallback().callback(false, null);
		finish();
	}
}
