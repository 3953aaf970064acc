package com.lanviro.models;

import java.io.Serializable;

/**
 * One key and value pair of an article's extended properties, e.g. "path" on soundslides.
 */
public class ArticleExtendedProperty implements Serializable {

	private static final long serialVersionUID = 1L;

	private String key;

	private String value;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
