// Stand-in for the Tapjoy SDK's TJEarnedCurrencyListener (not served by any registry): currency earned by watching an ad.
package com.tapjoy;

public interface TJEarnedCurrencyListener {
	void onEarnedCurrency(String currencyName, int amount);
}
