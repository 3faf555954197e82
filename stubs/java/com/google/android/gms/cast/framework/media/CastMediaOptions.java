// Stand-in for the Cast framework's CastMediaOptions (play-services-cast-framework needs Google
// Play services, absent here): holds the expanded controller activity the app names.
package com.google.android.gms.cast.framework.media;

public class CastMediaOptions {
    final String expandedControllerActivityClassName;

    CastMediaOptions(String expandedControllerActivityClassName) {
        this.expandedControllerActivityClassName = expandedControllerActivityClassName;
    }

    public static class Builder {
        private String expandedControllerActivityClassName;

        public Builder setExpandedControllerActivityClassName(String className) {
            expandedControllerActivityClassName = className;
            return this;
        }

        public CastMediaOptions build() {
            return new CastMediaOptions(expandedControllerActivityClassName);
        }
    }
}
