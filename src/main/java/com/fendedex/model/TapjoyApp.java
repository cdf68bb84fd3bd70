/*
 * Wraps the Tapjoy SDK for a host activity. The constructor connects with logging enabled, and on
 * a successful connect one placement is created and requested for each name given in adis and kept
 * in tjMap under that name. isAdReady and startAd look placements up by that name: an unknown name
 * gives false or does nothing. When a placement is dismissed, its content is requested again and
 * the currency balance is fetched. A positive balance is spent in full while an AdBuyCallback is
 * registered, and the spend response reports the difference to that callback before fetching the
 * balance again.
 */
package com.fendedex.model;

import android.app.Activity;

import com.tapjoy.TJActionRequest;
import com.tapjoy.TJConnectListener;
import com.tapjoy.TJEarnedCurrencyListener;
import com.tapjoy.TJError;
import com.tapjoy.TJGetCurrencyBalanceListener;
import com.tapjoy.TJOffersListener;
import com.tapjoy.TJPlacement;
import com.tapjoy.TJPlacementListener;
import com.tapjoy.TJSpendCurrencyListener;
import com.tapjoy.TJVideoListener;
import com.tapjoy.TJViewListener;
import com.tapjoy.Tapjoy;

import java.util.Hashtable;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TapjoyApp implements TJConnectListener,TJViewListener,TJEarnedCurrencyListener,TJVideoListener,TJPlacementListener,TJOffersListener,TJGetCurrencyBalanceListener,TJSpendCurrencyListener {

	private static final Logger logger=LoggerFactory.getLogger(TapjoyApp.class);
	private Activity activity;
	/**
	 * Placement names from the constructor; nothing is requested for them until onConnectSuccess.
	 */
	private String adis[];
	/**
	 * The last balance Tapjoy reported; it also serves as the lock shared by the balance and spend
	 * responses.
	 */
	private AtomicInteger currency=new AtomicInteger(0);
	/**
	 * Placements keyed by name. The map stays empty until the connect succeeds, so isAdReady
	 * returns false before then.
	 */
	private Map<String, TJPlacement> tjMap=new TreeMap<String, TJPlacement>();
	
	public TapjoyApp(Activity activity,String tapjoykey,String ...adis){
		this.activity=activity;
		this.adis=adis;
		Hashtable<String, Object> connectFlags = new Hashtable<String, Object>();
	    connectFlags.put("TJC_OPTION_ENABLE_LOGGING", "true");
		// The connect result arrives later through onConnectSuccess or onConnectFailure on this
		// listener.
		Tapjoy.connect(activity.getApplicationContext(), tapjoykey, connectFlags,this);
	}
	
	public boolean isAdReady(String adid){
        TJPlacement tjPlacement=tjMap.get(adid);
        return tjPlacement==null? false: tjPlacement.isContentReady();
	}
	
	@Override
	public void onConnectFailure() {
		logger.warn("Tapjoy onConnectFailure()");
	}
	
	public void startAd(String adid){
		logger.info("Tapjoy startAd() adid:{}",adid);
        TJPlacement tjPlacement=tjMap.get(adid);
        if (tjPlacement!=null) {
        	logger.info("Tapjoy start tjPlacement:{} isContentAvailable:{} isContentReady:{}",tjPlacement.getName(),tjPlacement.isContentAvailable(),tjPlacement.isContentReady());
        	// showContent is called whether or not the content is ready; readiness is only logged
        	// here, and isAdReady reports it.
        	tjPlacement.showContent();
		}
	}
	
	@Override
	public void onConnectSuccess() {
		logger.info("Tapjoy onConnectSuccess()");
		// Each name gets its own placement with this object as listener; a repeated name replaces
		// the earlier map entry.
		for (String placementName:adis){
			TJPlacement tjPlacement=new TJPlacement(activity,placementName,this);
			tjMap.put(placementName, tjPlacement);
			tjPlacement.requestContent();
		}
		Tapjoy.setEarnedCurrencyListener(this);
		Tapjoy.setTapjoyViewListener(this);
		Tapjoy.setVideoListener(this);
		// Starts the balance and spend cycle that onGetCurrencyBalanceResponse drives.
		Tapjoy.getCurrencyBalance(this);
	}
	
	/**
	 * Meant to be called from the host activity's onStart and onStop so that Tapjoy sees that
	 * activity's lifecycle.
	 */
	protected void onActivityStart() {
		Tapjoy.onActivityStart(activity);
	}
	
	protected void onActivityStop() {
		Tapjoy.onActivityStop(activity);
	}
	
	@Override
	public void onRequestFailure(TJPlacement tjPlacement, TJError tjError) {
		logger.error("Tapjoy tjPlacement:{} fail:{}",tjPlacement.getName(),tjError.message);
	}
	
	@Override
	public void onRequestSuccess(TJPlacement tjPlacement) {
		// Keeps the map entry for this name pointing at the placement that reported success.
		tjMap.put(tjPlacement.getName(), tjPlacement);
		logger.info("Tapjoy onRequestSuccess() {} {}",tjPlacement.getName(),tjPlacement.isContentAvailable());
	}
	
	@Override
	public void onContentDismiss(TJPlacement tjPlacement) {
		logger.info("Tapjoy onContentDismiss() tjPlacement:{}",tjPlacement.getName());
		AdBuyCallback adBuyCallback=AppUtils.findAdBuyCallback();
		if (adBuyCallback!=null) {
			adBuyCallback.onContentDismiss();
		}
		// Refreshing the balance here restarts the spend cycle, and requesting content again
		// prepares the placement for the next startAd.
		Tapjoy.getCurrencyBalance(this);
		tjPlacement.requestContent();
	}
	
	@Override
	public void onContentReady(TJPlacement tjPlacement) {
		logger.info("Tapjoy onContentReady() tjPlacement:{}",tjPlacement.getName());
	}
	
	@Override
	public void onContentShow(TJPlacement tjPlacement) {
		logger.info("Tapjoy onContentShow() tjPlacement:{}",tjPlacement.getName());
		AdBuyCallback adBuyCallback=AppUtils.findAdBuyCallback();
		if (adBuyCallback!=null) {
			adBuyCallback.onContentShow();
		}
	}
	@Override
	public void onPurchaseRequest(TJPlacement tjPlacement, TJActionRequest tjActionRequest, String productId) {
		logger.info("Tapjoy onPurchaseRequest() tjPlacement:{},tjActionRequest:{},productId:{}",tjPlacement.getName(),tjActionRequest,productId);
	}
	
	@Override
	public void onRewardRequest(TJPlacement tjPlacement,TJActionRequest tjActionRequest, String itemId, int quantity) {
		logger.info("Tapjoy onRewardRequest() tjPlacement:{},tjActionRequest:{},itemId:{},quantity:{}",tjPlacement.getName(),tjActionRequest,itemId,quantity);
	}
	@Override
	public void onVideoComplete() {
		logger.info("Tapjoy onVideoComplete()");
	}
	
	@Override
	public void onVideoError(int error) {
		logger.info("Tapjoy onVideoError() error:{}",error);
	}
	
	
	@Override
	public void onVideoStart() {
		logger.info("Tapjoy onVideoStart()");
	}
	
	@Override
	public void onEarnedCurrency(String currencyName, int amount) {
		logger.info("Tapjoy onEarnedCurrency() currencyName:{},amount:{}",currencyName,amount);
	}
	
	@Override
	public void onViewDidClose(int viewType) {
		logger.info("Tapjoy onViewDidClose() viewType:{}",viewType);
	}
	
	@Override
	public void onViewDidOpen(int viewType) {
		logger.info("Tapjoy onViewDidOpen() viewType:{}",viewType);
	}
	
	@Override
	public void onViewWillClose(int viewType) {
		logger.info("Tapjoy onViewWillClose() viewType:{}",viewType);
	}
	
	@Override
	public void onViewWillOpen(int viewType) {
		logger.info("Tapjoy onViewWillOpen() viewType:{}",viewType);
	}
	
	@Override
	public void onOffersResponse() {
		logger.info("Tapjoy onOffersResponse()");
	}
	@Override
	public void onOffersResponseFailure(String failure) {
		logger.info("Tapjoy onOffersResponseFailure() failure:{}",failure);
	}
	@Override
	public synchronized void onGetCurrencyBalanceResponse(String currency_name,int value) {
		synchronized(currency){
			logger.info("Tapjoy onGetCurrencyBalanceResponse() currency_name:{} currency_name:{}",currency_name,value);
			currency.set(value);
			AdBuyCallback adBuyCallback=AppUtils.findAdBuyCallback();
			if (currency.get()>0 && adBuyCallback!=null) {
				//do spend money
				Tapjoy.spendCurrency(value, this);
			}
		}
	}
	@Override
	public void onGetCurrencyBalanceResponseFailure(String error) {
		logger.info("Tapjoy onGetCurrencyBalanceResponseFailure() error:{}",error);
	}
	@Override
	public void onSpendCurrencyResponse(String currency_name, int value) {
		synchronized(currency){
			logger.info("Tapjoy onSpendCurrencyResponse() currency_name:{} value:{}",currency_name,value);
			AdBuyCallback adBuyCallback=AppUtils.findAdBuyCallback();
			// The callback gets the stored balance minus the response value only when that is not
			// negative. A stored 50 with value 0 passes 50, and a stored 50 with value 60 skips
			// the callback. The balance is then fetched again, which repeats the spend while it
			// stays positive and a callback is registered.
			if (adBuyCallback!=null && currency.get()-value>=0) {
				adBuyCallback.buyResultCallback(currency.get()-value);
			}
			Tapjoy.getCurrencyBalance(this);
		}
	}
	@Override
	public void onSpendCurrencyResponseFailure(String error) {
		logger.info("Tapjoy onSpendCurrencyResponseFailure() error:{}",error);
	}
}
