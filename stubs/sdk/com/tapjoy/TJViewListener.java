// Stand-in for the Tapjoy SDK's TJViewListener (not served by any registry): the opening and closing of Tapjoy's ad view.
package com.tapjoy;

public interface TJViewListener {
	void onViewWillOpen(int viewType);

	void onViewDidOpen(int viewType);

	void onViewWillClose(int viewType);

	void onViewDidClose(int viewType);
}
