// Stand-in for the Tapjoy SDK's TJOffersListener (not served by any registry): the answer of the offer wall (the stand-in has none, so it never answers).
package com.tapjoy;

public interface TJOffersListener {
	void onOffersResponse();

	void onOffersResponseFailure(String error);
}
