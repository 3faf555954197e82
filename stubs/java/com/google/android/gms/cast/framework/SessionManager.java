// Stand-in for the Cast framework's SessionManager (play-services-cast-framework needs Google Play
// services, absent here): the session of the one stand-in device, which the cast menu item connects.
package com.google.android.gms.cast.framework;

import java.util.ArrayList;
import java.util.List;

public class SessionManager {
    private final CastSession session = new CastSession();
    private final List<SessionManagerListener<CastSession>> listeners = new ArrayList<>();

    SessionManager() {
    }

    /** The connected session, or null while the device is not connected. */
    public CastSession getCurrentCastSession() {
        return session.isConnected() ? session : null;
    }

    public void addSessionManagerListener(SessionManagerListener<CastSession> listener, Class<CastSession> sessionClass) {
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    public void removeSessionManagerListener(SessionManagerListener<CastSession> listener, Class<CastSession> sessionClass) {
        listeners.remove(listener);
    }

    /** Connects the device, telling the listeners; does nothing when it is connected already. */
    void connect() {
        if (session.isConnected()) return;
        for (SessionManagerListener<CastSession> l : new ArrayList<>(listeners)) l.onSessionStarting(session);
        session.connected = true;
        for (SessionManagerListener<CastSession> l : new ArrayList<>(listeners)) l.onSessionStarted(session, CastSession.ID);
    }
}
