/*
 * Holds one video tile's fields as strings. The twelve-argument constructor sets every field. The
 * nine-argument one passes "" for poster, is_series and video_id, so those getters return empty
 * strings rather than null. Only eight fields have getters; publish_time, watch_count,
 * category_name and wishlist_id are reachable only through package access.
 */
package com.elrino.fighttv;

/**
 * One video tile. History rows use the short constructor, which leaves poster, is_series and
 * video_id empty.
 */
public class SingleItemModel {

    String admin_video_id, publish_time, watch_count, title, description, default_image, category_name, wishlist_id, subscription_type, poster, is_series, video_id;

    public SingleItemModel(String admin_video_id, String publish_time, String watch_count, String title, String description, String default_image, String category_name, String wishlist_id, String subscription_type, String poster, String is_series, String video_id) {
        this.admin_video_id = admin_video_id;
        this.publish_time = publish_time;
        this.watch_count = watch_count;
        this.title = title;
        this.description = description;
        this.default_image = default_image;
        this.category_name = category_name;
        this.wishlist_id = wishlist_id;
        this.subscription_type = subscription_type;
        this.poster = poster;
        this.is_series = is_series;
        this.video_id = video_id;
    }

    public SingleItemModel(String admin_video_id, String publish_time, String watch_count, String title, String description, String default_image, String category_name, String wishlist_id, String subscription_type) {
        // Delegating through this(...) keeps all field assignment in the full constructor.
        this(admin_video_id, publish_time, watch_count, title, description, default_image, category_name, wishlist_id, subscription_type, "", "", "");
    }

    public String getAdmin_video_id() {
        return admin_video_id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getDefault_image() {
        return default_image;
    }

    public String getSubscription_type() {
        return subscription_type;
    }

    public String getPoster() {
        return poster;
    }

    public String getIsSeries() {
        return is_series;
    }

    public String getVideoID() {
        return video_id;
    }
}
