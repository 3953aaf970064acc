package com.lanviro.models;

/**
 * One picture of a gallery, or the video of a video item.
 */
public class MultimediaGalleryEntity {

	private String url;

	private String thumbnail;

	private String blurb;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getThumbnail() {
		return thumbnail;
	}

	public void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
	}

	public String getBlurb() {
		return blurb;
	}

	public void setBlurb(String blurb) {
		this.blurb = blurb;
	}
}
