// Stand-in for the tv2z analytics SDK's Tracker (not served by any registry): sends each hit as an
// HTTP GET to the configured URL on one background thread.
package org.tv2z.sdk;

import android.util.Log;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Tracker {
    private static final ExecutorService SENDER = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "tv2z-tracker");
        t.setDaemon(true);
        return t;
    });
    private final String url;
    private final int siteId;
    private String userId;
    private boolean newSession = true;

    public Tracker(TrackerConfig config) {
        url = config.apiUrl.contains("://") ? config.apiUrl : "http://" + config.apiUrl;
        siteId = config.siteId;
    }

    public Tracker setUserId(String userId) {
        this.userId = userId;
        return this;
    }

    public void startNewSession() {
        newSession = true;
    }

    public synchronized void track(Map<String, String> params) {
        StringBuilder q = new StringBuilder(url).append(url.contains("?") ? "&" : "?")
                .append("idsite=").append(siteId).append("&rec=1&cdt=").append(System.currentTimeMillis() / 1000);
        if (newSession) q.append("&new_visit=1");
        newSession = false;
        try {
            if (userId != null) q.append("&uid=").append(URLEncoder.encode(userId, "UTF-8"));
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (e.getValue() != null)
                    q.append('&').append(e.getKey()).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
            }
        } catch (java.io.UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
        final String hit = q.toString();
        SENDER.execute(() -> {
            try {
                HttpURLConnection c = (HttpURLConnection) new URL(hit).openConnection();
                c.setConnectTimeout(10000);
                c.setReadTimeout(10000);
                Log.d("Tracker", hit + " -> " + c.getResponseCode());
                c.disconnect();
            } catch (Exception e) {
                Log.w("Tracker", "hit not sent: " + e);
            }
        });
    }
}
