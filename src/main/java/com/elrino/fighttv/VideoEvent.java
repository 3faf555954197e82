/*
 * Holder for one video entry whose fields are all set by the constructor and read through getters;
 * only defaultImage can be changed afterwards. Flags such as wishlistStatus, isLiked and
 * availability are kept as strings, so callers compare text rather than numbers or booleans.
 */
package com.elrino.fighttv;

public class VideoEvent {

    /**
     * No constructor or method here assigns clicked, so getClickEvent returns false unless code in
     * the same package writes the field directly.
     */
    boolean clicked;
    String url,title,description,videotype,adTag,wishlistStatus,isLiked,shareLink;

    String adminVideoId,availability,defaultImage;

    /**
     * Eleven String parameters with no distinguishing types, so two swapped arguments still
     * compile.
     */
    public VideoEvent(
            String url,
            String title,
            String description,
            String videotype,
            String adTag,
            String wishlistStatus,
            String isLiked,
            String shareLink,
            String adminVideoId,
            String availability,
            String defaultImage)
    {
        this.url = url;
        this.title = title;
        this.description = description;
        this.videotype = videotype;
        this.adTag = adTag;
        this.wishlistStatus = wishlistStatus;
        this.isLiked = isLiked;
        this.shareLink = shareLink;

        this.adminVideoId = adminVideoId;
        this.availability = availability;
        this.defaultImage = defaultImage;
    }

    public boolean getClickEvent() {
        return clicked;
    }


    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getVideotype() {
        return videotype;
    }

    public String getAdTag() {
        return adTag;
    }

    public String getWishlistStatus() {
        return wishlistStatus;
    }

    public String getIsLiked() {
        return isLiked;
    }

    public String getShareLink() {
        return shareLink;
    }

    public String getAdminVideoId() {
        return adminVideoId;
    }

    public String getAvailability() {
        return availability;
    }
    public void setDefaultImage(String defaultImage) {
        this.defaultImage = defaultImage;
    }

    public String getDefaultImage() {
        return defaultImage;
    }
}
