package com.elrino.fighttv;

/**
 * EventBus event that tells the video page to hide its progress bar.
 */
public class ProgressBarStatus {

    boolean status;

    public ProgressBarStatus(boolean status) {
        this.status = status;
    }
}
