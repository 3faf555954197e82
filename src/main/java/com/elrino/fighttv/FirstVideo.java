/*
 * Immutable value object holding one video's playback and display fields. The constructor fills
 * all ten fields, and each getter returns one of them unchanged. Nothing is checked or parsed, so
 * null or empty strings pass straight through to whoever reads the event.
 */
package com.elrino.fighttv;

/**
 * EventBus event carrying the first playable video of a series, used to arm the play button.
 */
public class FirstVideo {

    /**
     * Package-private, so classes in this package can read the fields directly as well as through
     * the getters.
     */
    String url, title, description, videotype, adtag, wishlist_status, is_liked, sharelink, adminVideoId, defaultImage;

    public FirstVideo(String url, String title, String description, String videotype, String adtag, String wishlist_status, String is_liked, String sharelink, String adminVideoId, String defaultImage) {
        this.url = url;
        this.title = title;
        this.description = description;
        this.videotype = videotype;
        this.adtag = adtag;
        this.wishlist_status = wishlist_status;
        this.is_liked = is_liked;
        this.sharelink = sharelink;
        this.adminVideoId = adminVideoId;
        this.defaultImage = defaultImage;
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

    public String getAdtag() {
        return adtag;
    }

    public String getWishlist_status() {
        return wishlist_status;
    }

    public String getIs_liked() {
        return is_liked;
    }

    public String getSharelink() {
        return sharelink;
    }

    public String getAdminVideoId() {
        return adminVideoId;
    }

    public String getDefaultImage() {
        return defaultImage;
    }
}
