// Stand-in for the tv2z analytics SDK's Application base (not served by any registry): creates the
// Tracker on first use from the subclass's config.
package org.tv2z.sdk.extra;

import android.app.Application;

import org.tv2z.sdk.Tracker;
import org.tv2z.sdk.TrackerConfig;

public abstract class Tv2zApplication extends Application {
    private Tracker tracker;

    public synchronized Tracker getTracker() {
        if (tracker == null) tracker = new Tracker(onCreateTrackerConfig());
        return tracker;
    }

    public abstract TrackerConfig onCreateTrackerConfig();
}
