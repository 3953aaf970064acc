package com.lanviro.models;

import java.util.List;

/**
 * Holder for a list of extended properties; the setter name differs from the getter name.
 */
public class ArticleExtendedPropertyContainer {
	private List<ArticleExtendedProperty> extendedProperties;

	/**
	 * @return the extendedProperties
	 */
	public List<ArticleExtendedProperty> getEntities() {
		return extendedProperties;
	}

	/**
	 * @param extendedProperties the extendedProperties to set
	 */
	public void setEntityList(List<ArticleExtendedProperty> extendedProperties) {
		this.extendedProperties = extendedProperties;
	}
}
