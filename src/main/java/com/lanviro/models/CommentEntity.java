package com.lanviro.models;

import java.io.Serializable;
import java.util.List;

/**
 * One comment of an article; replies are held in childComments. Intents carry it, so it is
 * Serializable.
 */
public class CommentEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;

	private String parentId;

	private String author;

	private String body;

	private String creationDate;

	/**
	 * Either "placeholder" or the URL of the author's picture.
	 */
	private String profilePic;

	private List<CommentEntity> childComments;

	public CommentEntity() {
	}

	/**
	 * Makes the local entry for a comment just posted; it has no id yet and shows the placeholder
	 * picture.
	 */
	public CommentEntity(String author, String body, String creationDate, String parentId) {
		this.author = author;
		this.body = body;
		this.creationDate = creationDate;
		this.parentId = parentId;
		this.profilePic = "placeholder";
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getParentId() {
		return parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public String getCreationDate() {
		return creationDate;
	}

	public void setCreationDate(String creationDate) {
		this.creationDate = creationDate;
	}

	public String getProfilePic() {
		return profilePic;
	}

	public void setProfilePic(String profilePic) {
		this.profilePic = profilePic;
	}

	public List<CommentEntity> getChildComments() {
		return childComments;
	}

	public void setChildComments(List<CommentEntity> childComments) {
		this.childComments = childComments;
	}
}
