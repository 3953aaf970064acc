package com.lanviro.xml.models;

/**
 * Holds one row of a winners list with the same five text fields as LosersModel. Values are stored
 * exactly as set, so price and movement stay strings and callers must parse them before comparing
 * or sorting; null passes through unchanged.
 */
public class WinnersModel {
	
	private String InstrumentFullName;
	private String Ticker;
	private String Price;
	private String PctMovement;
	private String Movement;
	
	/**
	 * @return the instrumentFullName
	 */
	public String getInstrumentFullName() {
		return InstrumentFullName;
	}
	/**
	 * @param instrumentFullName the instrumentFullName to set
	 */
	public void setInstrumentFullName(String instrumentFullName) {
		InstrumentFullName = instrumentFullName;
	}
	/**
	 * @return the ticker
	 */
	public String getTicker() {
		return Ticker;
	}
	/**
	 * @param ticker the ticker to set
	 */
	public void setTicker(String ticker) {
		Ticker = ticker;
	}
	/**
	 * @return the price
	 */
	public String getPrice() {
		return Price;
	}
	/**
	 * @param price the price to set
	 */
	public void setPrice(String price) {
		Price = price;
	}
	/**
	 * @return the pctMovement
	 */
	public String getPctMovement() {
		return PctMovement;
	}
	/**
	 * @param pctMovement the pctMovement to set
	 */
	public void setPctMovement(String pctMovement) {
		PctMovement = pctMovement;
	}
	/**
	 * @return the movement
	 */
	public String getMovement() {
		return Movement;
	}
	/**
	 * @param movement the movement to set
	 */
	public void setMovement(String movement) {
		Movement = movement;
	}

}
