// Stand-in for the Cast framework's OptionsProvider (play-services-cast-framework needs Google Play
// services, absent here): the interface the app's CastOptionsProvider implements.
package com.google.android.gms.cast.framework;

import android.content.Context;

import java.util.List;

public interface OptionsProvider {
    CastOptions getCastOptions(Context context);

    List<SessionProvider> getAdditionalSessionProviders(Context context);
}
