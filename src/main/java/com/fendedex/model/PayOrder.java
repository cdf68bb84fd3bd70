/*
 * Serializable payment request holding a product, a payload string and a debug flag; all three are
 * set only in the constructor.
 */
package com.fendedex.model;

import java.io.Serializable;

public class PayOrder implements Serializable {
    /**
     * A fixed id keeps serialized forms compatible as long as the fields stay the same.
     */
    private static final long serialVersionUID = -3845101092417014994L;
    private String product;
    private String pay_load;
    private boolean debug;

    public PayOrder(String product, String pay_load, boolean debug) {
        this.product = product;
        this.pay_load = pay_load;
        this.debug = debug;
    }

    public String getProduct() {
        return product;
    }

    public String getPay_load() {
        return pay_load;
    }
    
	public boolean isDebug() {
		return debug;
	}

	@Override
    public String toString() {
        // The debug flag is left out of this text.
        return "PayOrder [product=" + product + ", pay_load=" + pay_load + "]";
    }
}
