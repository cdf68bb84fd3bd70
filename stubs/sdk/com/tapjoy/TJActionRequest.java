// Stand-in for the Tapjoy SDK's TJActionRequest (not served by any registry): a purchase or reward request from an ad (the stand-in's ads make none).
package com.tapjoy;

public interface TJActionRequest {
}
