/*
 * Reports whether a charge succeeded, passing back the product and payload unchanged.
 */
package com.fendedex.model;

public interface ChargeCallback {
    void callback(boolean status, String product, String payLoad);
}
