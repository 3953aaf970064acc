/*
 * Data holder for one feed entry: name, URL, ad identifiers, an int type and a breadcrumb path,
 * which prepareBreadcrumb derives from the name when none was set.
 */
package com.lanviro.models;

public class FeedEntity {
	
	String name;
	String url;
	String adId;
	String transAdId;
	String breadcrumb;
	private int type;
	
	public FeedEntity() {}
	
	public String getBreadcrumb(){
		return breadcrumb;
	}
	
	public void setBreadcrumb(String breadcrumb){
		this.breadcrumb = breadcrumb;
	}
	
	/**
	 * Only fills a missing breadcrumb: name "Top Stories" gives "Multimedia/Top-Stories", while a
	 * null name or "Latest" gives "Multimedia".
	 */
	public void prepareBreadcrumb(){
		if(this.breadcrumb == null){
			if(this.name != null && !"Latest".equals(this.name)){
				this.breadcrumb = "Multimedia/" + this.name.replace(" ","-");
			}else{
				this.breadcrumb = "Multimedia";
			} 
		}
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getAdId() {
		return adId;
	}

	public void setAdId(String adId) {
		this.adId = adId;
	}

	public String getTransAdId() {
		return transAdId;
	}

	public void setTransAdId(String transAdId) {
		this.transAdId = transAdId;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
