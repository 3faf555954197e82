// Stand-in for the tv2z analytics SDK's TrackerConfig (the SDK is not served by any registry):
// the site URL and site id a Tracker reports to.
package org.tv2z.sdk;

public class TrackerConfig {
    final String apiUrl;
    final int siteId;

    TrackerConfig(String apiUrl, int siteId) {
        this.apiUrl = apiUrl;
        this.siteId = siteId;
    }

    public static TrackerConfig createDefault(String apiUrl, int siteId) {
        return new TrackerConfig(apiUrl, siteId);
    }
}
