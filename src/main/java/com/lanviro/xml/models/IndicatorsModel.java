package com.lanviro.xml.models;

/**
 * One market indicator record: a currency pair, a commodity or an index. Values are kept as the
 * raw text they were set with; FinFeedHandler finds the one-String setters by name.
 */
public class IndicatorsModel {
	
	private String name;
	private String price;
	private String pctmove;
	private String jsecode;
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getPrice() {
		return price;
	}
	public void setPrice(String price) {
		this.price = price;
	}
	public String getPctmove() {
		return pctmove;
	}
	public void setPctmove(String pctmove) {
		this.pctmove = pctmove;
	}
	public String getJsecode() {
		return jsecode;
	}
	public void setJsecode(String jsecode) {
		this.jsecode = jsecode;
	}

}
