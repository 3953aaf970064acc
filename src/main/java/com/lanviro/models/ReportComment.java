/*
 * Data holder for reporting a comment, carrying the comment id, a user id, a parent id and a site;
 * its fields are package-private, so same-package code can read them without the getters.
 */
package com.lanviro.models;

public class ReportComment {
	String id;
	String rapUserId;
	String parentId;
	String site;
	String decrementlikes;
	String action;

	/**
	 * Presets decrementlikes to the string "true" and action to "report"; both stay strings and
	 * can be changed later through their setters.
	 */
	public ReportComment(String id, String rapUserId, String parentId,
			String site) {
		this.id = id;
		this.rapUserId = rapUserId;
		this.parentId = parentId;
		this.site = site;
		this.decrementlikes = "true";
		this.action = "report";
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getRapUserId() {
		return rapUserId;
	}

	public void setRapUserId(String rapUserId) {
		this.rapUserId = rapUserId;
	}

	public String getParentId() {
		return parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public String getSite() {
		return site;
	}

	public void setSite(String site) {
		this.site = site;
	}

	public String getDecrementlikes() {
		return decrementlikes;
	}

	public void setDecrementlikes(String decrementlikes) {
		this.decrementlikes = decrementlikes;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

}
