/*
 * Wraps the Vungle publisher SDK for one activity. The constructor initializes the shared
 * VunglePub instance and registers this object as its event listener, so ad start, ad end and
 * completed views reach whatever AdBuyCallback AppUtils returns at that moment. A completed view
 * grants the free amount taken from the server app info. Balance lookups and spending go through
 * ResetApi on the AppUtils thread pool. They report 0 when no unid exists, the response is missing
 * or unsuccessful, or the call throws.
 */
package com.fendedex.model;

import android.app.Activity;

import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.vungle.publisher.AdConfig;
import com.vungle.publisher.EventListener;
import com.vungle.publisher.VunglePub;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VungleApp implements EventListener{
	private static final Logger logger = LoggerFactory.getLogger(VungleApp.class);

	private final VunglePub vunglePub = VunglePub.getInstance();
	/**
	 * This is fixed at true, so isAdPlayable never refuses on a missing unid and answers only from
	 * the SDK.
	 */
	private final boolean notNeedUnid = true;


	public VungleApp(Activity activity, String app_id){
		if (logger.isInfoEnabled()) {
			logger.info("VungleApp(Activity, String) - app_id={}", app_id);
		}

		vunglePub.init(activity,app_id);
		// After this registration the SDK delivers every event handled below to this instance.
		vunglePub.setEventListeners(this);
	}

	/**
	 * Reads the server balance. When the balance is positive and a callback is present, it spends
	 * the whole amount and hands the spend result to the callback. The callback is looked up again
	 * when the spend result arrives rather than reusing the first lookup.
	 */
	private void doCurrencyLogic(){
		getCurrencyValue(new ArgCallback<Integer>(){
			public void callback(Integer currency) {
				//获取结果成功
				final AdBuyCallback adBuyCallback = AppUtils.findAdBuyCallback();
				if(adBuyCallback != null && currency>0){
					spendCurrency(currency,new ArgCallback<Integer>(){

						public void callback(Integer result) {
							//获取结果成功
							AdBuyCallback adBuyCallback = AppUtils.findAdBuyCallback();
							if(adBuyCallback!=null){
								adBuyCallback.buyResultCallback(result);
							}
						}
						
					});
				}
			}
		});
	}
	
	/**
	 * With a unid, the callback runs later on a pool thread. Without one, it runs at once with 0
	 * on the caller's thread, so callers cannot rely on either thread.
	 */
	private void getCurrencyValue(final ArgCallback<Integer> callback){
		final String unid = AppUtils.getUnid();
		if(unid!=null){
		AppUtils.getThreadpoolexecutor().execute(new Runnable(){

			public void run() {
				try{
					JsonObject jo = ResetApi.getCurrencyValue(Integer.valueOf(AppUtils.getUnid()),"Vungle");
					// Success needs a "code" field equal to CodeRet.SUCCESS. A missing or
					// non-numeric "data" then throws into the catch below, which ends in the 0
					// result.
					if(jo!=null && jo.has("code") && jo.getAsJsonPrimitive("code").getAsInt()==CodeRet.SUCCESS ){
						callback.callback(jo.getAsJsonPrimitive("data").getAsInt());
						return;
					}
				}catch(Exception e){
					logger.warn("Exception",e);
				}
				//没有数据，或者异常
				callback.callback(0);
			}
		}); 
		}else{
			//没有unid
			callback.callback(0);
		}
	}
	
	private void spendCurrency(final int currencyNum,final ArgCallback<Integer> callback){
		final String unid = AppUtils.getUnid();
		if(unid!=null){
		AppUtils.getThreadpoolexecutor().execute(new Runnable(){

			public void run() {
				try{
					JsonObject jo = ResetApi.spendCurrency(Integer.valueOf(AppUtils.getUnid()),"Vungle",currencyNum);
					if(jo!=null && jo.has("code") && jo.getAsJsonPrimitive("code").getAsInt()==CodeRet.SUCCESS ){
						//解析
						JsonPrimitive data = jo.getAsJsonPrimitive("data");
						// A successful response without "data" falls through to the 0 result
						// instead of throwing.
						if(data!=null){
							callback.callback(data.getAsInt());
							return;
						}
					}
				}catch(Exception e){
					logger.warn("Exception",e);
				}
				//没有数据，或者异常
				callback.callback(0);
			}
		}); 
		}else{
			//没有unid
			callback.callback(0);
		}
	}
	
	protected void onPause() {
		if (logger.isInfoEnabled()) {
			logger.info("VungleApp onPause()");
		}
		vunglePub.onPause();
	}

	protected boolean isAdPlayable() {
		if (logger.isInfoEnabled()) {
			logger.info("VungleApp isAdPlayable()");
		}
		String unid = AppUtils.getUnid();
		if(!notNeedUnid  && unid==null){
			return false;
		}
		return vunglePub.isAdPlayable();
	}

	protected void onResume() {
		if (logger.isInfoEnabled()) {
			logger.info("VungleApp onResume()");
		}
		vunglePub.onResume();
	}

	public void startAd() {
		if (logger.isInfoEnabled()) {
			logger.info("VungleApp startAd()");
		}
		// A default AdConfig is used, so no per-play options are set.
		AdConfig adConfig = new AdConfig();
		vunglePub.playAd(adConfig);
	}

	public void onAdEnd(boolean flag) {
		if (logger.isInfoEnabled()) {
			logger.info("VungleApp onAdEnd(boolean) - flag={}", flag);
		}
		// The content is dismissed on every ad end, whatever the flag says.
		AdBuyCallback adBuyCallback = AppUtils.findAdBuyCallback();
		if(adBuyCallback!=null){
			adBuyCallback.onContentDismiss();
		}

	}

	public void onAdPlayableChanged(boolean flag) {
		if (logger.isInfoEnabled()) {
			logger.info("VungleApp onAdPlayableChanged(boolean) - flag={}", flag);
		}

	}

	public void onAdStart() {
		if (logger.isInfoEnabled()) {
			logger.info("VungleApp onAdStart()");
		}
		AdBuyCallback adBuyCallback = AppUtils.findAdBuyCallback();
		if(adBuyCallback!=null){
			adBuyCallback.onContentShow();
		}
		

	}

	public void onAdUnavailable(String reason) {
		if (logger.isInfoEnabled()) {
			logger.info("VungleApp onAdUnavailable(String) - reason={}", reason);
		}

	}

	public void onVideoView(boolean isCompletedView, int watchedMillis,
			int videoDurationMillis) {
		if (logger.isInfoEnabled()) {
			logger.info(
					"VungleApp onVideoView(boolean, int, int) - isCompletedView={}, watchedMillis={}, videoDurationMillis={}",
					new Object[] { isCompletedView, watchedMillis,
							videoDurationMillis });
		}
		
		//如果完整播放视频，则给奖励
		if(isCompletedView){
			AdBuyCallback adBuyCallback = AppUtils.findAdBuyCallback();
			
			int value = AppUtils.getServerAppinfo().getVungle_free_currency();
			logger.info("VungleApp getVungle_free_currency:{}", value);
			
			// A value of 0 still reaches the callback and only negative values are dropped;
			// nothing is granted for a partial view.
			if(adBuyCallback!=null && value>=0){
				adBuyCallback.buyResultCallback(value);
			}
		}

	}

}
