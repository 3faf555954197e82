// Stand-in for the Cast framework's RemoteMediaClient (play-services-cast-framework needs Google
// Play services, absent here): the stand-in device's player. It keeps what is loaded or queued,
// is idle until something is loaded and playing after, and tells its listeners of each change.
package com.google.android.gms.cast.framework.media;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaQueueItem;
import com.google.android.gms.cast.MediaStatus;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RemoteMediaClient {
    private final List<Listener> listeners = new ArrayList<>();
    private final List<MediaQueueItem> queue = new ArrayList<>();
    private MediaInfo mediaInfo;
    private boolean autoplay;
    private long position;

    public int getPlayerState() {
        if (mediaInfo == null) return MediaStatus.PLAYER_STATE_IDLE;
        return autoplay ? MediaStatus.PLAYER_STATE_PLAYING : MediaStatus.PLAYER_STATE_PAUSED;
    }

    /** What the device plays: the loaded media, its start position, state and the queued items; null before a load. */
    public MediaStatus getMediaStatus() {
        if (mediaInfo == null) return null;
        return new MediaStatus.Builder().setMediaInfo(mediaInfo).setPlayerState(getPlayerState())
                .setStreamPosition(position).setQueueItems(new ArrayList<>(queue)).build();
    }

    public void load(MediaInfo mediaInfo, boolean autoplay) {
        load(mediaInfo, autoplay, 0);
    }

    public void load(MediaInfo mediaInfo, boolean autoplay, long playPosition) {
        this.mediaInfo = mediaInfo;
        this.autoplay = autoplay;
        position = playPosition;
        queue.clear();
        for (Listener l : new ArrayList<>(listeners)) {
            l.onMetadataUpdated();
            l.onStatusUpdated();
        }
    }

    public void queueInsertItems(MediaQueueItem[] items, int insertBeforeItemId, JSONObject customData) {
        queue.addAll(Arrays.asList(items));
        for (Listener l : new ArrayList<>(listeners)) {
            l.onQueueStatusUpdated();
            l.onStatusUpdated();
        }
    }

    public void addListener(Listener listener) {
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    public interface Listener {
        void onStatusUpdated();

        void onMetadataUpdated();

        void onQueueStatusUpdated();

        void onPreloadStatusUpdated();

        void onSendingRemoteMediaRequest();

        void onAdBreakStatusUpdated();
    }
}
