// Stand-in for the Vungle publisher SDK's AdConfig (not served by any registry): how an ad plays; the code sets
// nothing on it.
package com.vungle.publisher;

public class AdConfig {
}
