/*
 * Serializable wrapper around a list of articles, set through the constructor or setEntityList and
 * returned by getEntities as the same list reference it was given.
 */
package com.lanviro.models;

import java.io.Serializable;
import java.util.List;

public class ArticleListContainer implements Serializable {
	private static final long serialVersionUID = 1L;
	private List<ArticleEntity> Entities;
	
	public ArticleListContainer(List<ArticleEntity> entityList){
		this.Entities = entityList;
	}
	
	public List<ArticleEntity> getEntities() {
		return Entities;
	}

	/**
	 * @param entityList the entityList to set
	 */
	public void setEntityList(List<ArticleEntity> entityList) {
		this.Entities = entityList;
	}
}
