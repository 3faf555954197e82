// Stand-in for the tv2z analytics SDK's TrackHelper (not served by any registry): builders that
// collect a hit's parameters and hand them to Tracker.track.
package org.tv2z.sdk.extra;

import org.tv2z.sdk.Tracker;

import java.util.LinkedHashMap;
import java.util.Map;

public class TrackHelper {
    final Map<String, String> params = new LinkedHashMap<>();

    public static TrackHelper track() {
        return new TrackHelper();
    }

    public TrackHelper dimension(int id, String value) {
        params.put("dimension" + id, value);
        return this;
    }

    public Download download() {
        return new Download(this);
    }

    public Event event(String category, String action) {
        params.put("e_c", category);
        params.put("e_a", action);
        return new Event(this);
    }

    public Media media() {
        return new Media(this);
    }

    public static class Hit {
        final Map<String, String> params;

        Hit(TrackHelper h) {
            params = h.params;
        }

        public void with(Tracker tracker) {
            tracker.track(params);
        }
    }

    public static class Download extends Hit {
        Download(TrackHelper h) {
            super(h);
        }

        public Download identifier(DownloadTracker.Extra extra) {
            params.put("download", extra.value);
            return this;
        }
    }

    public static class Event extends Hit {
        Event(TrackHelper h) {
            super(h);
        }

        public Event name(String name) {
            params.put("e_n", name);
            return this;
        }

        public Event value(Float value) {
            params.put("e_v", String.valueOf(value));
            return this;
        }
    }

    public static class Media extends Hit {
        Media(TrackHelper h) {
            super(h);
        }

        private Media put(String key, String value) {
            params.put(key, value);
            return this;
        }

        public Media media_id(String s) { return put("media_id", s); }
        public Media playbackeat(String s) { return put("playbackeat", s); }
        public Media playername(String s) { return put("playername", s); }
        public Media media_title(String s) { return put("media_title", s); }
        public Media media_type(String s) { return put("media_type", s); }
        public Media media_url(String s) { return put("media_url", s); }
        public Media media_len(String s) { return put("media_len", s); }
        public Media media_pos(String s) { return put("media_pos", s); }
        public Media media_waiting_time(String s) { return put("media_waiting_time", s); }
        public Media width(String s) { return put("width", s); }
        public Media height(String s) { return put("height", s); }
        public Media fullscreen(String s) { return put("fullscreen", s); }
        public Media bitrate(String s) { return put("bitrate", s); }
        public Media bufftime(String s) { return put("bufftime", s); }
        public Media jointime(String s) { return put("jointime", s); }
        public Media errorct(String s) { return put("errorct", s); }
    }
}
