package com.lanviro.models;

import java.util.List;

/**
 * Holder for a list of article images with no parsing.
 */
public class ArticleImageListContainer {
	private List<ArticleImageEntity> images;

	/**
	 * @return the images
	 */
	public List<ArticleImageEntity> getEntities() {
		return images;
	}

	/**
	 * @param images the images to set
	 */
	public void setEntityList(List<ArticleImageEntity> images) {
		this.images = images;
	}
}
