// Stand-in for the Cast framework's CastContext (play-services-cast-framework needs Google Play
// services, absent here): one per application, made from the options the manifest's
// OPTIONS_PROVIDER_CLASS_NAME provider gives, with a session manager for one stand-in device.
package com.google.android.gms.cast.framework;

import android.content.Context;
import android.content.pm.PackageManager;

public class CastContext {
    static final String OPTIONS_PROVIDER = "com.google.android.gms.cast.framework.OPTIONS_PROVIDER_CLASS_NAME";
    private static CastContext shared;

    final Context app;
    final CastOptions castOptions;
    private final SessionManager sessionManager = new SessionManager();

    private CastContext(Context app, CastOptions castOptions) {
        this.app = app;
        this.castOptions = castOptions;
    }

    /** The application's context; a new application (as in each Robolectric test) gets a new one, not yet connected. */
    public static synchronized CastContext getSharedInstance(Context context) {
        Context app = context.getApplicationContext();
        if (shared == null || shared.app != app) {
            try {
                String name = app.getPackageManager()
                        .getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA).metaData.getString(OPTIONS_PROVIDER);
                OptionsProvider provider = (OptionsProvider) Class.forName(name).getDeclaredConstructor().newInstance();
                shared = new CastContext(app, provider.getCastOptions(app));
            } catch (Exception e) {
                throw new IllegalStateException("Failed to load the options provider named by " + OPTIONS_PROVIDER, e);
            }
        }
        return shared;
    }

    public SessionManager getSessionManager() {
        return sessionManager;
    }
}
