// Stand-in for the Tapjoy SDK's TJGetCurrencyBalanceListener (not served by any registry): the answer of Tapjoy.getCurrencyBalance.
package com.tapjoy;

public interface TJGetCurrencyBalanceListener {
	void onGetCurrencyBalanceResponse(String currencyName, int balance);

	void onGetCurrencyBalanceResponseFailure(String error);
}
