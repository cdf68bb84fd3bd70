/*
 * A short-lived activity that runs one Facebook share. It loads a pending ShareContentRef from
 * AppUtils, logs in to Facebook, then shares the content and reports the outcome through the ref's
 * callback before finishing. The static facebook_status outlives any one instance: it is 0 before
 * any attempt, 1 once login has started and 2 after login succeeds. onCreate reports failure and
 * finishes whenever the status is nonzero, so a recreated instance does not start a second login.
 * A pass through onCreate may also only request the orientation AppUtils wants, and the Facebook
 * flow starts on a later pass where the orientation already matches.
 */
package com.fendedex.model;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Window;

import com.facebook.FacebookException;
import com.facebook.login.LoginResult;

import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ShareActivity extends Activity   {

	private static final Logger logger=LoggerFactory.getLogger(ShareActivity.class);
	private ShareContentRef shareContent;
	/**
	 * Null until login starts, so onActivityResult forwards results only after that point.
	 */
	private FacebookCalls facebookCalls;
	/**
	 * Static, so the value survives recreation of the activity; this class writes 1 when login
	 * starts and 2 when login succeeds.
	 */
	protected static int facebook_status=0;
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		logger.info("onActivityResult() do");
		if (facebookCalls!=null) {
			facebookCalls.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		logger.info("onCreate() {}",facebook_status);
		shareContent = AppUtils.loadShareContentRef();
		// There is nothing to share, so failure is reported when there is a ref to report to, and
		// the activity closes.
		if (shareContent==null || shareContent.getContent()==null) {
			if (shareContent!=null) {
				shareContent.callback(false);
			}
			finish();	
		}else{
			if (facebook_status==0) {
				//取消标题
				requestWindowFeature(Window.FEATURE_NO_TITLE);
				int orientation;
				if (AppUtils.isLandscape()) {
					orientation=ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
				}else{
					orientation=ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
				}
				logger.info("ShareActivity orientation:{} test for {}",orientation,this.getRequestedOrientation());
				Configuration config = getResources().getConfiguration();
				// Converts the current configuration into the same constants as orientation so the
				// two can be compared; any value other than landscape or portrait stays
				// UNSPECIFIED.
				int config_orientation=ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
				if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
					config_orientation=ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
				}else if (config.orientation == Configuration.ORIENTATION_PORTRAIT){
					config_orientation=ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
				}
				logger.info("ShareActivity config.orientation:{} {}",orientation,config_orientation);
				// The orientation is changed only when both the requested orientation and the
				// actual configuration differ from the wanted one. For example, wanted landscape
				// with requested portrait and a portrait configuration calls
				// setRequestedOrientation(LANDSCAPE), and this pass starts no login.
				if (orientation!=this.getRequestedOrientation() && orientation != config_orientation) {
					logger.info("reset view");
					setRequestedOrientation(orientation);
				}else{
					AppUtils.reinitial(this);
					AppUtils.initLang(this);
					AppUtils.onCreate(this);
					//调用 facebook 分享
					if (facebook_status>=2) {
						shareContent.callback(false);
						finish();
					}else{
						// The status is set to 1 before login begins, so any later onCreate takes
						// the failure branch instead of starting another login.
						facebookCalls=new FacebookCalls(getApplicationContext());
						facebook_status=1;
						List<String> faceLists = Arrays.asList("email", "public_profile","user_friends");
						facebookCalls.login(this, faceLists, new FacebookCalls.LoginCallback() {
							
							@Override
							public void onSuccess(LoginResult result) {
								facebook_status=2;
								share();
							}
							
							@Override
							public void onCancel() {
								logger.info("facebook share cannel");
								if (shareContent!=null) {
									shareContent.callback(false);
								}
								finish();
							}
							
							@Override
							public void onError(FacebookException error) {
								logger.warn("Exception",error);
								if (shareContent!=null) {
									shareContent.callback(false);
								}
								finish();
							}
						});
					}
				}
			}else{
				if (shareContent!=null) {
					shareContent.callback(false);
				}
				finish();	
			}
		}
	}
	
	/**
	 * Runs only from the login success callback, when facebookCalls is already set. The share
	 * status is passed to the app's callback, and the activity closes whatever the result.
	 */
	private void share(){
		facebookCalls.share(this, shareContent.getContent(), new FacebookCalls.ShareCallback() {
			
			@Override
			public void status(boolean status) {
				logger.info("share status callback");
				if (shareContent!=null && shareContent.getCallback()!=null) {
					logger.info("share start to callback app");
					shareContent.callback(status);
				}
				finish();
			}
		});
	}
	
	@Override
	protected void onPause() {
		// Each lifecycle step is forwarded to AppUtils before the superclass call.
		AppUtils.onPause(this);
		super.onPause();
	}
	
	@Override
	protected void onStart() {
		logger.info("onstart");
		AppUtils.onStart(this);
		super.onStart();
	}
	
	@Override
	protected void onStop() {
		AppUtils.onStop(this);
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		AppUtils.onDestroy(this);
		super.onDestroy();
	}
	
	@Override
	protected void onResume() {
		// The wanted orientation is applied again on every resume, so it holds after the activity
		// returns from the Facebook screens.
		if (AppUtils.isLandscape()) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}else{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		AppUtils.onResume(this);
		super.onResume();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		if (logger.isInfoEnabled()) {
			logger.info("onConfigurationChanged(Configuration)");
		}
		super.onConfigurationChanged(newConfig);
	}
}
