// Stand-in for the Cast framework's NotificationOptions (play-services-cast-framework needs Google
// Play services, absent here): holds the notification's button actions the app's provider sets.
package com.google.android.gms.cast.framework.media;

import java.util.List;

public class NotificationOptions {
    final List<String> actions;
    final int[] compatActionIndices;

    NotificationOptions(List<String> actions, int[] compatActionIndices) {
        this.actions = actions;
        this.compatActionIndices = compatActionIndices;
    }

    public static class Builder {
        private List<String> actions;
        private int[] compatActionIndices;

        public Builder setActions(List<String> actions, int[] compatActionIndices) {
            this.actions = actions;
            this.compatActionIndices = compatActionIndices;
            return this;
        }

        public NotificationOptions build() {
            return new NotificationOptions(actions, compatActionIndices);
        }
    }
}
