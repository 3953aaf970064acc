/*
 * Holds the list of section feeds with app version, config version and package name strings, and
 * finds a section by its menu name.
 */
package com.lanviro.models;

import java.util.Iterator;
import java.util.List;

public class SectionFeedListContainer {
	public String getAppVersion() {
		return appVersion;
	}

	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}

	public String getConfigVersion() {
		return configVersion;
	}

	public void setConfigVersion(String configVersion) {
		this.configVersion = configVersion;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	private List<SectionFeed> sections;
	private String appVersion;
	private String configVersion;
	private String packageName;

	public List<SectionFeed> getSections() {
		return sections;
	}

	public void setSections(List<SectionFeed> sections) {
		this.sections = sections;
	}
	
	/**
	 * Scans in list order and returns the first section whose menu name equals the argument
	 * ignoring case, or null if none does; sections and each menu name met before a match must be
	 * non-null.
	 */
	public SectionFeed getSectionFeedByMenuName(String section) {
		Iterator<SectionFeed> iterator = sections.iterator();
		while (iterator.hasNext()) {
			SectionFeed sectionFeed = iterator.next();
			if (sectionFeed.getMenuName().equalsIgnoreCase(section)) {
				return sectionFeed;
			}
		}
		return null;
	}
	
	@Override
	public String toString() {
		return "";
	}
}
