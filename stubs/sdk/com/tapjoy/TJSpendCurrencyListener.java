// Stand-in for the Tapjoy SDK's TJSpendCurrencyListener (not served by any registry): the answer of Tapjoy.spendCurrency: the balance left.
package com.tapjoy;

public interface TJSpendCurrencyListener {
	void onSpendCurrencyResponse(String currencyName, int balance);

	void onSpendCurrencyResponseFailure(String error);
}
