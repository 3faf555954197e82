// Stand-in for the Cast framework's SessionProvider (play-services-cast-framework needs Google Play
// services, absent here): the app names it only as a type and adds no provider.
package com.google.android.gms.cast.framework;

public abstract class SessionProvider {
}
