package com.valnetec.analyse.game;

import com.valnetec.analyse.AppConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * 支付统计：每次支付都应调用请求、成功、失败这三个函数来上报数据。
 */
public class CCPayment {
	/**
	 * paymentType is not checked against these values; any string is sent as payChannel.
	 */
	public static final String SMS = "sms";
	public static final String SMS_CARD = "smscard";
	public static final String YinLian = "yinlian";
	public static final String TaoBao = "taobao";
	public static final String CREDIT_CARD = "creditcard";
	public static final String CARD = "card";
	
	/**
	 * Should be called when the payment request be sent.
	 * @param orderId: identifier of the order.
	 * @param iapId: in app purchase id.
	 * @param currencyAmount: (Cash) Currency consumed amount.
	 * @param currencyType: type of the currency.
	 * @param virtualCurrencyAmount: (Virtual Currency) amount.
	 * @param paymentType: one of the payment channels as above.
	 */
	public static void onChargeRequest(String orderId, 
			String iapId, 
			double currencyAmount, 
			String currencyType, 
			double virtualCurrencyAmount, 
			String paymentType)
	{
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("orderId", orderId);
		data.put("iapId", iapId);
		// Both amounts are stored as boxed doubles under cAmount and vcAmount.
		data.put("cAmount", currencyAmount);
		data.put("type", currencyType);
		data.put("vcAmount", virtualCurrencyAmount);
		data.put("payChannel", paymentType);
		AppConfig.getEventTracker().onEventWithParams("payRequest", "", data, true);
	}

	/**
	 * Should be called when the payment approaches success.
	 * @param orderId: the order id given in the matching request.
	 */
	public static void onChargeSuccess(String orderId){
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("orderId", orderId);
		AppConfig.getEventTracker().onEventWithParams("paySucc", "", data, true);
	}

	/**
	 * Should be called when the payment approaches failure.
	 * @param orderId: the order id given in the matching request.
	 * @param reason: the explanation, or reason of the failure.
	 */
	public static void onChargeFailed(String orderId, String reason){
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("orderId", orderId);
		data.put("reason", reason);
		AppConfig.getEventTracker().onEventWithParams("payFailed", "", data, true);
	}
}
