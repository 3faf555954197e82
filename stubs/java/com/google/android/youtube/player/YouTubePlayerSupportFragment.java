// Stand-in for the YouTube Android Player API's support fragment (not served by any registry): a
// black view and a player that only keeps the video id and a play clock and reports its callbacks.
package com.google.android.youtube.player;

import android.graphics.Color;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

/**
 * Unlike the real fragment, the view is an empty black FrameLayout, and initialize reports success
 * to the listener at once, using neither the developer key nor the YouTube service.
 */
public class YouTubePlayerSupportFragment extends Fragment implements YouTubePlayer.Provider {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout view = new FrameLayout(inflater.getContext());
        view.setBackgroundColor(Color.BLACK);
        return view;
    }

    public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
        listener.onInitializationSuccess(this, new Player(), false);
    }

    static class Player implements YouTubePlayer {
        String videoId;
        boolean playing, started;
        long playedMillis, playStart;
        PlaybackEventListener playback;
        PlayerStateChangeListener state;
        OnFullscreenListener fullscreen;

        @Override
        public void setShowFullscreenButton(boolean show) {
        }

        @Override
        public void loadVideo(String id) {
            videoId = id;
            playing = started = false;
            playedMillis = 0;
            if (state != null) {
                state.onLoading();
                state.onLoaded(id);
            }
        }

        @Override
        public void setFullscreen(boolean on) {
            if (fullscreen != null) fullscreen.onFullscreen(on);
        }

        @Override
        public void play() {
            if (videoId == null || playing) return;
            playing = true;
            playStart = SystemClock.elapsedRealtime();
            if (!started && state != null) state.onVideoStarted();
            started = true;
            if (playback != null) playback.onPlaying();
        }

        @Override
        public void release() {
            playing = false;
            videoId = null;
            playback = null;
            state = null;
            fullscreen = null;
        }

        @Override
        public int getCurrentTimeMillis() {
            return (int) (playedMillis + (playing ? SystemClock.elapsedRealtime() - playStart : 0));
        }

        @Override
        public void setPlaybackEventListener(PlaybackEventListener l) {
            playback = l;
        }

        @Override
        public void setPlaylistEventListener(PlaylistEventListener l) {
        }

        @Override
        public void setPlayerStateChangeListener(PlayerStateChangeListener l) {
            state = l;
        }

        @Override
        public void setOnFullscreenListener(OnFullscreenListener l) {
            fullscreen = l;
        }
    }
}
