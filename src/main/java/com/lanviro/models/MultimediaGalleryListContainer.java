package com.lanviro.models;

import java.util.List;

/**
 * Holder for a list of gallery entities.
 */
public class MultimediaGalleryListContainer {
	private List<MultimediaGalleryEntity> Entities;

	/**
	 * @return the entityList
	 */
	public List<MultimediaGalleryEntity> getEntities() {
		return Entities;
	}

	/**
	 * @param entityList the entityList to set
	 */
	public void setEntityList(List<MultimediaGalleryEntity> entityList) {
		this.Entities = entityList;
	}
}
