package com.elrino.fighttv;

/**
 * The app as Robolectric starts it in the tests (it takes "Test" + the manifest's application class): until Splash
 * has stored the backend's tracker settings, the tracker reports to a closed port on this machine instead of the
 * built-in analytics host.
 */
public class TestAppController extends AppController {
    @Override
    public void onCreate() {
        if (!getSharedPreferences("fighttv", 0).contains("site_url"))
            getSharedPreferences("fighttv", 0).edit().putString("site_url", "http://127.0.0.1:9/").putString("site_id", "0").commit();
        super.onCreate();
    }
}
