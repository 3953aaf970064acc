package com.lanviro.models;

/**
 * One related link of an article: the site it belongs to, its id and its title.
 */
public class RelatedArticleEntity {

	private String siteName;

	private String articleId;

	private String title;

	public String getSiteName() {
		return siteName;
	}

	public void setSiteName(String siteName) {
		this.siteName = siteName;
	}

	public String getArticleId() {
		return articleId;
	}

	public void setArticleId(String articleId) {
		this.articleId = articleId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
