package com.lanviro.models;

import java.io.Serializable;

/**
 * One image of an article; it travels inside ArticleEntity, so it is Serializable too.
 */
public class ArticleImageEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private String url;

	private String caption;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getCaption() {
		return caption;
	}

	public void setCaption(String caption) {
		this.caption = caption;
	}
}
