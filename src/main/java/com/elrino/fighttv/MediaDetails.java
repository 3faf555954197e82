/*
 * Holds the details of one media item, filled through setters. The title, URL, width and height
 * getters turn an unset value into an empty string, the type getter into "Video" and the
 * fullScreen getter into "0", so those getters never return null. Every other getter returns the
 * field as stored, so it yields null until set.
 */
package com.elrino.fighttv;

public class MediaDetails {

    private String mediaId;
    private String mediaTitle;
    private String mediaType;
    private String mediaUrl;
    /**
     * Width and height are kept as strings rather than numbers, and read back as empty strings
     * when unset.
     */
    private String width;
    private String height;
    private String fullScreen;
    private Integer mediaLength;
    private String playerName;
    private String cdUserId;
    private String cdMediaId;
    private String cdProgramType;
    private String cdProgramId;
    private Integer cdDuration;

    public String getMediaId() {
        return mediaId;
    }

    public void setMediaId(String mediaId) {
        this.mediaId = mediaId;
    }

    public String getMediaTitle() {
        if(mediaTitle==null)
            return "";
        else
            return mediaTitle;
    }

    public void setMediaTitle(String mediaTitle) {
        this.mediaTitle = mediaTitle;
    }

    /**
     * An unset type reads as "Video"; any stored value, including an empty string, is returned
     * unchanged.
     */
    public String getMediaType() {
        if(mediaType==null)
            return "Video";
        else
            return mediaType;
    }

    public void setMediaType(String mediaType) {
        this.mediaType = mediaType;
    }

    public String getMediaUrl() {
        if(mediaUrl==null)
            return "";
        else
            return mediaUrl;
    }

    public void setMediaUrl(String mediaUrl) {
        this.mediaUrl = mediaUrl;
    }

    public String getWidth() {
        if(width==null)
            return "";
        else
            return width;
    }

    public void setWidth(String width) {
        this.width = width;
    }

    public String getHeight() {
        if(height==null)
            return "";
        else
            return height;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    /**
     * Full-screen is a string flag; unset reads as "0", and any stored string is returned as is.
     */
    public String getFullScreen() {
        if(fullScreen==null)
            return "0";
        else
            return fullScreen;
    }

    public void setFullScreen(String fullScreen) {
        this.fullScreen = fullScreen;
    }

    /**
     * mediaLength and cdDuration are boxed Integers that stay null until set, and unboxing a null
     * into an int throws NullPointerException.
     */
    public Integer getMediaLength() {
        return mediaLength;
    }

    public void setMediaLength(Integer mediaLength) {
        this.mediaLength = mediaLength;
    }

    /**
     * The cd-prefixed getters apply no default and may return null.
     */
    public String getCdUserId() {
        return cdUserId;
    }

    public void setCdUserId(String cdUserId) {
        this.cdUserId = cdUserId;
    }

    public String getCdMediaId() {
        return cdMediaId;
    }

    public void setCdMediaId(String cdMediaId) {
        this.cdMediaId = cdMediaId;
    }

    public String getCdProgramType() {
        return cdProgramType;
    }

    public void setCdProgramType(String cdProgramType) {
        this.cdProgramType = cdProgramType;
    }

    public String getCdProgramId() {
        return cdProgramId;
    }

    public void setCdProgramId(String cdProgramId) {
        this.cdProgramId = cdProgramId;
    }

    public Integer getCdDuration() {
        return cdDuration;
    }

    public void setCdDuration(Integer cdDuration) {
        this.cdDuration = cdDuration;
    }

    public String getPlayerName() {
        return playerName;
    }

    public void setPlayerName(String playerName) {
        this.playerName = playerName;
    }
}
