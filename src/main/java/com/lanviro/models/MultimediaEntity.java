package com.lanviro.models;

/**
 * One multimedia item: gallery (type 20), video (21) or soundslide (2). The shared fields keep
 * ArticleEntity's names, since MultimediaFrag turns it into one by a JSON round trip.
 */
public class MultimediaEntity {

	private String articleId;

	private String title;

	private String synopsis;

	private String publishedDate;

	private String articleURL;

	private String thumbnailURL;

	private String type;

	private ArticleExtendedProperty[] extendedProperties = new ArticleExtendedProperty[0];

	// An article item's (type 2 without "path") story, read only by the reader after that round trip.
	private String body;

	private String displayDate;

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

	public String getSynopsis() {
		return synopsis;
	}

	public void setSynopsis(String synopsis) {
		this.synopsis = synopsis;
	}

	public String getPublishedDate() {
		return publishedDate;
	}

	public void setPublishedDate(String publishedDate) {
		this.publishedDate = publishedDate;
	}

	public String getArticleURL() {
		return articleURL;
	}

	public void setArticleURL(String articleURL) {
		this.articleURL = articleURL;
	}

	public String getThumbnailURL() {
		return thumbnailURL;
	}

	public void setThumbnailURL(String thumbnailURL) {
		this.thumbnailURL = thumbnailURL;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public ArticleExtendedProperty[] getExtendedProperties() {
		return extendedProperties;
	}

	public void setExtendedProperties(ArticleExtendedProperty[] extendedProperties) {
		this.extendedProperties = extendedProperties;
	}

	/**
	 * Case-insensitive match on the key, as in ArticleEntity; an empty string stands for absent.
	 */
	public String getExtendedProperty(String key) {
		if (extendedProperties != null) {
			for (ArticleExtendedProperty property : extendedProperties) {
				if (key.equalsIgnoreCase(property.getKey())) {
					return property.getValue();
				}
			}
		}
		return "";
	}
}
