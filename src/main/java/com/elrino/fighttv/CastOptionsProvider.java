/*
 * Supplies the Cast framework's settings: the receiver application ID, a media notification with
 * four controls, and the activity used as the expanded controller. The framework creates this
 * class and calls getCastOptions; the class keeps no state.
 */
package com.elrino.fighttv;

import android.content.Context;

import com.google.android.gms.cast.framework.CastOptions;
import com.google.android.gms.cast.framework.OptionsProvider;
import com.google.android.gms.cast.framework.SessionProvider;
import com.google.android.gms.cast.framework.media.CastMediaOptions;
import com.google.android.gms.cast.framework.media.MediaIntentReceiver;
import com.google.android.gms.cast.framework.media.NotificationOptions;

import java.util.ArrayList;
import java.util.List;

public class CastOptionsProvider implements OptionsProvider {
    @Override
    public CastOptions getCastOptions(Context context) {
        List<String> buttonActions = new ArrayList<>();
        // Order matters, because the compact-view indices below are positions in this list: rewind
        // 0, play/pause 1, forward 2, stop casting 3.
        buttonActions.add(MediaIntentReceiver.ACTION_REWIND);

        buttonActions.add(MediaIntentReceiver.ACTION_TOGGLE_PLAYBACK);
        buttonActions.add(MediaIntentReceiver.ACTION_FORWARD);
        buttonActions.add(MediaIntentReceiver.ACTION_STOP_CASTING);

        // Play/pause and stop casting (indices 1 and 3) also show in the compact notification.
        NotificationOptions notificationOptions = new NotificationOptions.Builder().setActions(buttonActions, new int[]{1, 3}).build();
        // The Cast framework opens ExpandableControlViewCast when the user expands the media
        // controls, for example from the notification.
        CastMediaOptions mediaOptions = new CastMediaOptions.Builder().setNotificationOptions(notificationOptions).setExpandedControllerActivityClassName(ExpandableControlViewCast.class.getName()).build();
        // The receiver application ID tells Cast which receiver app to launch on the cast device.
        return new CastOptions.Builder()
                .setReceiverApplicationId("FA00BCED")
                .setCastMediaOptions(mediaOptions)
                .build();
    }

    @Override
    public List<SessionProvider> getAdditionalSessionProviders(Context context) {
        // Returning null adds no session providers beyond the framework's own Cast sessions.
        return null;
    }
}
