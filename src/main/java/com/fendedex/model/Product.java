/*
 * Holds a price that no code in this class assigns.
 */
package com.fendedex.model;

public class Product {

	private double price;

	public double getPrice() {
		return price;
	}
}
