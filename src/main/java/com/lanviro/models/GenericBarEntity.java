package com.lanviro.models;

import java.util.List;

/**
 * A generic bar and its items; an item's property1 is an app package and property2 a web URL.
 */
public class GenericBarEntity {

	private List<GenericBarItem> items;

	public List<GenericBarItem> getItems() {
		return items;
	}

	public void setItems(List<GenericBarItem> items) {
		this.items = items;
	}

	public static class GenericBarItem {

		private String url;

		private String property1;

		private String property2;

		public String getUrl() {
			return url;
		}

		public String getProperty1() {
			return property1;
		}

		public String getProperty2() {
			return property2;
		}
	}
}
