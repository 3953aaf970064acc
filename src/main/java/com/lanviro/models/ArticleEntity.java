package com.lanviro.models;

import com.lanviro.utils.DateFormatting;

import java.io.Serializable;

/**
 * Serializable model of one article; title, synopsis, body and published date are rewritten in
 * place the first time parse runs.
 */
public class ArticleEntity implements Serializable {

    /**
     * Changing this breaks reading instances serialized under the current value.
     */
    private static final long serialVersionUID = 5268059920997513950L;

    private String articleId;

    private String siteId;

    private String articleURL;

    private String author;

    private String body;

    private int commentCount;

    private String commentStatus;
    
    /**
     * Starts as an empty array so lookups work before any setter runs; a setter may still store
     * null.
     */
    private ArticleExtendedProperty[] extendedProperties = new ArticleExtendedProperty[0];

    private ArticleImageEntity[] images = new ArticleImageEntity[0];

    private String mobileURL;

    private String publishedDate;
    
    private String displayDate;

    private String source;

    private String synopsis;

    private String thumbnailURL;

    private String title;

    private String type;

    private String userId;

    private boolean parsed = false;
    
    public boolean isParsed() {
        return parsed;
    }
    
    public void setParsed(boolean parsed) {
        this.parsed = parsed;
    }
    
    public String getDisplayDate() {
    	// Formats on every call and leaves the stored display date unformatted, unlike the
    	// published date.
    	return DateFormatting.getInstance().formatDateString(displayDate);
    }
    
    public void setDisplayDate(String displayDate) {
        this.displayDate = displayDate;
    }

    /**
     * @return the serialversionuid
     */
    public static long getSerialversionuid() {
        return serialVersionUID;
    }

    /**
     * @return the articleId
     */
    public String getArticleId() {
        return articleId;
    }

    /**
     * @param articleId the articleId to set
     */
    public void setArticleId(String articleId) {
        this.articleId = articleId;
    }

    /**
     * @return the siteId
     */
    public String getSiteId() {
        return siteId;
    }

    /**
     * @param siteId the siteId to set
     */
    public void setSiteId(String siteId) {
        this.siteId = siteId;
    }

    /**
     * @return the articleURL
     */
    public String getArticleURL() {
        return articleURL;
    }

    /**
     * @param articleURL the articleURL to set
     */
    public void setArticleURL(String articleURL) {
        this.articleURL = articleURL;
    }

    /**
     * @return the author
     */
    public String getAuthor() {
        return author;
    }

    /**
     * @param author the author to set
     */
    public void setAuthor(String author) {
        this.author = author;
    }

    /**
     * @return the body
     */
    public String getBody() {
        // Reading the body triggers parse, so the first getter of body, title, synopsis or published
        // date fixes all four.
        parse();
        return body;
    }

    /**
     * @param body the body to set
     */
    public void setBody(String body) {
        this.body = body;
    }

    /**
     * @return the commentCount
     */
    public int getCommentCount() {
        return commentCount;
    }

    /**
     * @param commentCount the commentCount to set
     */
    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    /**
     * @return the commentStatus
     */
    public String getCommentStatus() {
        return commentStatus;
    }
    
    /**
     * @return the ExtendedProperties
     */
    public ArticleExtendedProperty[] getExtendedProperties() {
        return extendedProperties;
    }
    
    /**
     * Does not reset parsed; properties have no part in parse anyway.
     */
    public void setExtendedProperties(ArticleExtendedProperty[] extendedProperties) {
        this.extendedProperties = extendedProperties;
    }

    /**
     * @param commentStatus the commentStatus to set
     */
    public void setCommentStatus(String commentStatus) {
        this.commentStatus = commentStatus;
    }

    /**
     * @return the images
     */
    public ArticleImageEntity[] getImages() {
        return images;
    }

    /**
     * @param images the images to set
     */
    public void setImages(ArticleImageEntity[] images) {
        this.images = images;
    }

    /**
     * @return the mobileURL
     */
    public String getMobileURL() {
        return mobileURL;
    }

    /**
     * @param mobileURL the mobileURL to set
     */
    public void setMobileURL(String mobileURL) {
        this.mobileURL = mobileURL;
    }

    /**
     * @return the publishedDate
     */
    public String getPublishedDate() {
        // After parse this returns the formatted string, and parse never runs twice, so calling
        // setPublishedDate later stores an unformatted value that is returned as is.
        parse();
        return publishedDate;
    }

    /**
     * @param publishedDate the publishedDate to set
     */
    public void setPublishedDate(String publishedDate) {
        this.publishedDate = publishedDate;
    }

    /**
     * @return the source
     */
    public String getSource() {
        return source;
    }

    /**
     * @param source the source to set
     */
    public void setSource(String source) {
        this.source = source;
    }

    /**
     * @return the synopsis
     */
    public String getSynopsis() {
        parse();
        return synopsis;
    }

    /**
     * @param synopsis the synopsis to set
     */
    public void setSynopsis(String synopsis) {
        this.synopsis = synopsis;
    }

    /**
     * @return the thumbnailURL
     */
    public String getThumbnailURL() {
        return thumbnailURL;
    }

    /**
     * @param thumbnailURL the thumbnailURL to set
     */
    public void setThumbnailURL(String thumbnailURL) {
        this.thumbnailURL = thumbnailURL;
    }

    /**
     * @return the title
     */
    public String getTitle() {
        parse();
        return title;
    }

    /**
     * @param title the title to set
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * @return the type
     */
    public String getType() {
        return type;
    }

    /**
     * @param type the type to set
     */
    public void setType(String type) {
        this.type = type;
    }

    /**
     * @return the userId
     */
    public String getUserId() {
        return userId;
    }

    /**
     * @param userId the userId to set
     */
    public void setUserId(String userId) {
        this.userId = userId;
    }
    
    /** Formats the published date and converts markup once; later calls do nothing. */
    public void parse() {
        if (!parsed) {
            // The parsed flag is set before the markup rewrite, so an exception here leaves the
            // flag false and the next getter retries.
            publishedDate = DateFormatting.getInstance().formatDateString(publishedDate);
            parsed = true;
            
            if (title != null) {
                // The replaceAll patterns hold no regex metacharacters, so each is a plain
                // substring swap to the simpler italic and bold tags.
                title = title.replaceAll("<em>", "<i>");
                title = title.replaceAll("</em>", "</i>");
                title = title.replaceAll("<strong>", "<b>");
                title = title.replaceAll("</strong>", "</b>");
            }
            
            if (synopsis != null) {
                synopsis = synopsis.replaceAll("<em>", "<i>");
                synopsis = synopsis.replaceAll("</em>", "</i>");
                synopsis = synopsis.replaceAll("<strong>", "<b>");
                synopsis = synopsis.replaceAll("</strong>", "</b>");
            }
            
            if (body != null) {
                // Puts a space before each newline, then collapses the " \n " and double-space
                // cases, e.g. "a\nb" becomes "a \nb".
                body = body.replaceAll("\\n", " \n");
                body = body.replaceAll(" \\n ", " \n");
                body = body.replaceAll("  \\n", " \n");
            }
        }
    }
    
    /**
     * Case-insensitive match on the key; the first match wins and an empty string stands for
     * absent.
     */
    public String getExtendedProperty(String key) {
    	if (getExtendedProperties() != null) {
    		for (ArticleExtendedProperty articleExtendedProperty : getExtendedProperties()) {
    			// A null key throws NullPointerException.
    			if (key.equalsIgnoreCase(articleExtendedProperty.getKey())) {
    				return articleExtendedProperty.getValue();
    			}
    		}
    	}
    	return "";
    }
    
    public boolean hasExtendedProperty(String key) {
    	// A property whose value is blank counts as not present.
    	return !getExtendedProperty(key).trim().equals("");
    }
}
