// Stand-in for the YouTube Android Player API's YouTubePlayer interface (not served by any
// registry): only the members and listeners the app uses.
package com.google.android.youtube.player;

/**
 * Declares only part of the real YouTubePlayer, which also has members such as pause, seekToMillis
 * and cueVideo; ErrorReason here has no constants, unlike the real enum's NETWORK_ERROR and
 * others.
 */
public interface YouTubePlayer {
    void setShowFullscreenButton(boolean show);

    void loadVideo(String videoId);

    void setFullscreen(boolean fullscreen);

    void play();

    void release();

    int getCurrentTimeMillis();

    void setPlaybackEventListener(PlaybackEventListener listener);

    void setPlaylistEventListener(PlaylistEventListener listener);

    void setPlayerStateChangeListener(PlayerStateChangeListener listener);

    void setOnFullscreenListener(OnFullscreenListener listener);

    interface Provider {
    }

    enum ErrorReason {
    }

    interface OnInitializedListener {
        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

        void onInitializationFailure(Provider provider, YouTubeInitializationResult result);
    }

    interface PlayerStateChangeListener {
        void onLoading();

        void onLoaded(String videoId);

        void onAdStarted();

        void onVideoStarted();

        void onVideoEnded();

        void onError(ErrorReason reason);
    }

    interface PlaybackEventListener {
        void onPlaying();

        void onPaused();

        void onStopped();

        void onBuffering(boolean isBuffering);

        void onSeekTo(int newPositionMillis);
    }

    interface PlaylistEventListener {
        void onPrevious();

        void onNext();

        void onPlaylistEnded();
    }

    interface OnFullscreenListener {
        void onFullscreen(boolean isFullscreen);
    }
}
