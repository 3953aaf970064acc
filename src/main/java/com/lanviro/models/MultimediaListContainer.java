package com.lanviro.models;

import java.util.List;

/**
 * Holder for a list of multimedia entities.
 */
public class MultimediaListContainer {
	private List<MultimediaEntity> Entities;

	/**
	 * @return the entityList
	 */
	public List<MultimediaEntity> getEntities() {
		return Entities;
	}

	/**
	 * @param entityList the entityList to set
	 */
	public void setEntityList(List<MultimediaEntity> entityList) {
		this.Entities = entityList;
	}
}
