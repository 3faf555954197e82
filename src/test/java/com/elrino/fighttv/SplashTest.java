/*
 * Drives the launcher activity Splash against the test backend and checks where it sends the user:
 * the main screen, Login, or a pushed video. It also covers the update dialog and the timeout
 * toast shown when the backend gives no reply. Each test reads the intent Splash started with
 * next(), and it polls with until() for results that only arrive after launch returns.
 */
package com.elrino.fighttv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class SplashTest extends AppRun {
    @Test
    public void opensMainActivityForGuestsOrLoginByLoginMode() {
        launch(Splash.class, new Intent(Intent.ACTION_MAIN));
        assertEquals(MainActivity.class.getName(), next().getComponent().getClassName());

        // With login_mode 1, Splash opens Login even for a guest. It also sets sendUserDetails in
        // the fighttv preferences.
        backend.set("login_mode", 1);
        launch(Splash.class, new Intent(Intent.ACTION_MAIN));
        assertEquals(Login.class.getName(), next().getComponent().getClassName());
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("fighttv", 0).getBoolean("sendUserDetails", false));
    }

    @Test
    public void signedInOpensMainOrThePushedVideoAndStoresTrackerSettings() {
        signIn();
        launch(Splash.class, new Intent(Intent.ACTION_MAIN));
        assertEquals(MainActivity.class.getName(), next().getComponent().getClassName());
        SharedPreferences sd = RuntimeEnvironment.getApplication().getSharedPreferences("fighttv", 0);
        // site_id is polled because the tracker settings come in a later reply. site_url is built
        // by the backend as base() + "tracker".
        until(() -> sd.getString("site_id", "").equals("1"));
        assertEquals(backend.base() + "tracker", sd.getString("site_url", ""));

        // The admin_video_id extra and the videoID extra both lead to SingleVideoPage, with the id
        // passed on as videoID.
        launch(Splash.class, new Intent(Intent.ACTION_MAIN).putExtra("admin_video_id", "101"));
        Intent video = next();
        assertEquals(SingleVideoPage.class.getName(), video.getComponent().getClassName());
        assertEquals("101", video.getStringExtra("videoID"));
        launch(Splash.class, new Intent(Intent.ACTION_MAIN).putExtra("videoID", "102"));
        assertEquals("102", next().getStringExtra("videoID"));
    }

    @Test
    public void newerServerVersionAsksToUpdateAndNoReplyShowsTimeout() {
        // A server version of 2.0 makes Splash show an update dialog. Its positive button opens
        // the store page and finishes Splash.
        backend.set("version", 2.0);
        Splash splash = launch(Splash.class, new Intent(Intent.ACTION_MAIN));
        until(() -> ShadowDialog.getLatestDialog() != null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("https://play.google.com/store/apps/details?id=com.elrino.fighttv", next().getDataString());
        assertTrue(splash.isFinishing());

        // With the backend stopped, the version request gets no reply, so Splash shows con_timeout
        // as a toast.
        backend.stop();
        launch(Splash.class, new Intent(Intent.ACTION_MAIN));
        until(() -> splash.getString(R.string.con_timeout).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void linkOpensSplash() {
        // A view link to a video on the backend goes through URLHandler, which passes it on to
        // Splash.
        launch(URLHandler.class, new Intent(Intent.ACTION_VIEW, Uri.parse(backend.base() + "video/101")));
        assertEquals(Splash.class.getName(), next().getComponent().getClassName());
    }
}
