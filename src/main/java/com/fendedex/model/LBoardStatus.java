/*
 * Holds a "my" LBoardValue and a list of other LBoardValues through plain getters and setters,
 * which store references without checks.
 */
package com.fendedex.model;

import java.util.List;

public class LBoardStatus {
	private LBoardValue myValue;
	private List<LBoardValue> otherValues;
	
	public LBoardValue getMyValue() {
		return myValue;
	}
	public void setMyValue(LBoardValue myValue) {
		this.myValue = myValue;
	}
	public List<LBoardValue> getOtherValues() {
		return otherValues;
	}
	public void setOtherValues(List<LBoardValue> otherValues) {
		this.otherValues = otherValues;
	}
	
	
}
