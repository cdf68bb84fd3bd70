/*
 * Login kinds, each with a fixed integer code from 0 to 5, returned by getType.
 */
package com.fendedex.model;

public enum LoginType {
	PLATFORM(0),
	FACEBOOK(1),
	IOS(2),
	ANDROID(3),
	GOOGLE(4),
	GAMECENTER(5);
	
	private int type;
	
	private LoginType(int type){
		this.type=type;
	}
	
	public int getType(){
		return this.type;
	}
}
