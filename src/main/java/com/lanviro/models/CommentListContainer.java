package com.lanviro.models;

import java.util.List;

/**
 * Holder for a list of comments with no parsing.
 */
public class CommentListContainer {
	private List<CommentEntity> Entities;

	/**
	 * @return the entityList
	 */
	public List<CommentEntity> getEntities() {
		return Entities;
	}

	/**
	 * @param entityList the entityList to set
	 */
	public void setEntityList(List<CommentEntity> entityList) {
		this.Entities = entityList;
	}
}
