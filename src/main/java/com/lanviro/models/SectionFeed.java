/*
 * Describes one app section: display settings, a latest feed, and lists of category and multimedia
 * feeds. The first call to a getter that calls parse rewrites those feeds in place, prefixing each
 * URL with BASE_URL and giving multimedia entries breadcrumbs, then caches name arrays and
 * name-keyed maps. The parsed flag limits that rewrite to once per object, so categories and
 * latest must be set before the first such call; the plain list getters and all setters never
 * trigger it.
 */
package com.lanviro.models;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SectionFeed {
	
	private static final String BASE_URL = "http://mobile-api.example/";
	
	private String name;
	private String menuName;
	private String logo;
	private boolean showDate;
	private boolean showComments;
	private boolean showWeather;
	private String theme;
	private String pressedBackgroundStyle;
	private String activeMenuState;
	private FeedEntity latest;
	private List<FeedEntity> categories;
	private List<FeedEntity> multimedia;
	private int siteId = 0;
	/**
	 * Guards parse so URLs are prefixed only once; without it each parsing getter would prepend
	 * BASE_URL again.
	 */
	private boolean parsed = false;
	/**
	 * These stay null until parse runs, and the multimedia array and map stay null after it too
	 * when multimedia is null.
	 */
	private String[] multimediaArray = null;
	private String[] categoriesArray = null;
	private Map<String,FeedEntity> categoriesAsMap = null;
	private Map<String,FeedEntity> multimediaAsMap = null;
	
	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public String getMenuName() {
		return menuName;
	}
	
	public void setMenuName(String menuName) {
		this.menuName = menuName;
	}
	
	public String getLogo() {
		return logo;
	}
	
	public void setLogo(String logo) {
		this.logo = logo;
	}
	
	public boolean isShowDate() {
		return showDate;
	}
	
	public void setShowDate(boolean showDate) {
		this.showDate = showDate;
	}
	
	public boolean isShowComments() {
		return showComments;
	}
	public void setShowComments(boolean showComments) {
		this.showComments = showComments;
	}
	
	public boolean isShowWeather() {
		return showWeather;
	}
	
	public void setShowWeather(boolean showWeather) {
		this.showWeather = showWeather;
	}
	
	public String getTheme() {
		return theme;
	}
	
	public void setTheme(String theme) {
		this.theme = theme;
	}
	
	public String getPressedBackgroundStyle() {
		return pressedBackgroundStyle;
	}
	
	public void setPressedBackgroundStyle(String pressedBackgroundStyle) {
		this.pressedBackgroundStyle = pressedBackgroundStyle;
	}
	
	public String getActiveMenuState() {
		return activeMenuState;
	}
	
	public void setActiveMenuState(String activeMenuState) {
		this.activeMenuState = activeMenuState;
	}
	
	/**
	 * Unlike the category and multimedia list getters, this one parses first, so the returned
	 * entry's URL already carries BASE_URL.
	 */
	public FeedEntity getLatest() {
		parse();
		return latest;
	}
	
	public void setLatest(FeedEntity latest) {
		this.latest = latest;
	}
	
	public List<FeedEntity> getCategories() {
		return categories;
	}
	
	public void setCategories(List<FeedEntity> categories) {
		this.categories = categories;
	}
	
	public List<FeedEntity> getMultimedia() {
		return multimedia;
	}
	
	public void setMultimedia(List<FeedEntity> multimedia) {
		this.multimedia = multimedia;
	}
	
	/** Prefixes feed URLs with the base URL and builds the name arrays and lookup maps once. */
	public void parse() {
		if (!parsed) {

			// Requires a non-null categories list. Duplicate names each take a slot in the array,
			// but the map keeps only the last entity with that name.
			categoriesAsMap = new HashMap<String, FeedEntity>();
			categoriesArray = new String[categories.size()];
			int i = 0;
			for (FeedEntity feedEntity : categories) {
				// String.format joins base and relative URL with no separator, so url feeds/news
				// becomes BASE_URL followed directly by feeds/news.
				feedEntity.setUrl(String.format("%s%s", BASE_URL, feedEntity.getUrl()));
				categoriesArray[i++] = feedEntity.getName();
				categoriesAsMap.put(feedEntity.getName(), feedEntity);
			}
			
			i = 0;
			if (multimedia != null) {
				multimediaAsMap = new HashMap<String, FeedEntity>();
				multimediaArray = new String[multimedia.size()];
				
				for (FeedEntity multimediaEntity : multimedia) {
					// Runs before the URL rewrite and only sets a breadcrumb where none was given,
					// so a breadcrumb from the feed data is kept.
					multimediaEntity.prepareBreadcrumb();
					multimediaEntity.setUrl(String.format("%s%s", BASE_URL, multimediaEntity.getUrl()));
					multimediaArray[i++] = multimediaEntity.getName(); 
					multimediaAsMap.put(multimediaEntity.getName(), multimediaEntity);
				}
			}
			
			// latest must be non-null here; parsed is set only after this last rewrite.
			latest.setUrl(String.format("%s%s", BASE_URL, latest.getUrl()));
			parsed = true;
		}
	}

	public String[] getCategoriesArray() {
		parse();
		return categoriesArray;
	}
	
	/**
	 * A value set before the first parse is replaced by parse; one set after it is kept.
	 */
	public void setCategoriesArray(String[] categoriesArray) {
		this.categoriesArray = categoriesArray;
	}
	
	public String[] getMultimediaArray() {
		parse();
		return multimediaArray;
	}
	
	public void setMultimediaArray(String[] multimediaArray) {
		this.multimediaArray = multimediaArray;
	}
	
	public String getAdIdforCategory(String categoryName) {
		parse();
		// Returns an empty string for an unknown category name, and whatever ad id the entity
		// holds, possibly null, for a known one.
		return categoriesAsMap.containsKey(categoryName) ? categoriesAsMap.get(categoryName).getAdId() : "";
	}
	
	public String getTransAdIdforCategory(String categoryName) {
		parse();
		return categoriesAsMap.containsKey(categoryName) ? categoriesAsMap.get(categoryName).getTransAdId() : "";
	}
	
	public Map<String, FeedEntity> getCategoriesAsMap() {
		parse();
		return categoriesAsMap;
	}
	
	public void setCategoriesAsMap(Map<String, FeedEntity> categoriesAsMap) {
		this.categoriesAsMap = categoriesAsMap;
	}
	
	public Map<String, FeedEntity> getMultimediaAsMap() {
		parse();
		return multimediaAsMap;
	}
	
	public void setMultimediaAsMap(Map<String, FeedEntity> multimediaAsMap) {
		this.multimediaAsMap = multimediaAsMap;
	}
	
	public int getSiteId() {
		return siteId;
	}
	
	public void setSiteId(int siteId) {
		this.siteId = siteId;
	}
}
