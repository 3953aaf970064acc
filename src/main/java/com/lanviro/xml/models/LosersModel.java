/*
 * Holds one instrument row as five text fields with plain getters and setters; nothing is parsed,
 * checked or derived, so each field stays null until set.
 */
package com.lanviro.xml.models;

public class LosersModel {
	
	private String InstrumentFullName;
	private String Ticker;
	/**
	 * Price and both movement values are kept as text, so any sorting or arithmetic must parse
	 * them first.
	 */
	private String Price;
	private String PctMovement;
	private String Movement;
	
	public String getTicker() {
		return Ticker;
	}
	public void setTicker(String ticker) {
		Ticker = ticker;
	}
	public String getInstrumentFullName() {
		return InstrumentFullName;
	}
	public void setInstrumentFullName(String instrumentFullName) {
		InstrumentFullName = instrumentFullName;
	}
	public String getPrice() {
		return Price;
	}
	public void setPrice(String price) {
		Price = price;
	}
	public String getPctMovement() {
		return PctMovement;
	}
	public void setPctMovement(String pctMovement) {
		PctMovement = pctMovement;
	}
	public String getMovement() {
		return Movement;
	}
	public void setMovement(String movement) {
		Movement = movement;
	}
	
	

}
