/*
 * Mutable holder for one trailer entry: four strings (name, description, video and image) and
 * three ints (trailerExists, trailerType, seasonId), each with a getter and setter and no checks
 * on the values stored.
 */
package com.elrino.fighttv;

public class TrailerEvent{

    String name, description,trailerVideo,trailerImage;
    int trailerExists,trailerType,seasonId;

    /**
     * Parameter order differs from the field declarations: the two int flags come before
     * trailerVideo, and seasonId sits between trailerVideo and trailerImage, so positional callers
     * must follow this order. Swapping any two of the String arguments still compiles.
     */
    public TrailerEvent(
             String name,
             String description,
             int trailerExists,
             int trailerType,
             String trailerVideo, int seasonId,
            String trailerImage)
    {
        this.name = name;
        this.description = description;
        this.trailerVideo = trailerVideo;
        this.trailerExists = trailerExists;
        this.trailerType = trailerType;
        this.seasonId = seasonId;
        this.trailerImage = trailerImage;

    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    public void setTrailerVideo(String trailerVideo) {
        this.trailerVideo = trailerVideo;
    }

    public String getTrailerVideo() {
        return trailerVideo;
    }

    public void setTrailerExists(int trailerExists) {
        this.trailerExists = trailerExists;
    }

    public int getTrailerExists() {
        return trailerExists;
    }

    public void setTrailerType(int trailerType) {
        this.trailerType = trailerType;
    }

    public int getTrailerType() {
        return trailerType;
    }

    public void setSeasonId(int seasonId) {
        this.seasonId = seasonId;
    }

    public int getSeasonId() {
        return seasonId;
    }

    public String getTrailerImage() {
        return trailerImage;
    }

    public void setTrailerImage(String trailerImage) {
        this.trailerImage = trailerImage;
    }
}
