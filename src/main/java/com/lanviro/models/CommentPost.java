/*
 * Holds five request values that the constructor sets once and getters read back; there are no
 * setters, but the fields are package-private, so code in this package can still change them.
 */
package com.lanviro.models;

/**
 * Request body for posting a comment; userToken is the encrypted, Base64 user token.
 */
public class CommentPost {
	String articleId;
	String userToken;
	String site;
	String body;
	String parentId;

	/**
	 * Arguments are stored as given, with no checks, so a null parentId or body stays null.
	 */
	public CommentPost(String articleId, String userToken, String site, String body, String parentId) {
		this.articleId = articleId;
		this.userToken = userToken;
		this.site = site;
		this.body = body;
		this.parentId = parentId;
	}

	public String getArticleId() {
		return articleId;
	}

	public String getUserToken() {
		return userToken;
	}

	public String getSite() {
		return site;
	}

	public String getBody() {
		return body;
	}

	public String getParentId() {
		return parentId;
	}
}
