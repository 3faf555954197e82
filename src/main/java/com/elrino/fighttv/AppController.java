/*
 * Application subclass that, at startup, reads an analytics site URL and site id from the private
 * "fighttv" preferences. It then starts the Facebook SDK and app-event logging, enables vector
 * resources, installs a StrictMode VM policy that logs every detected violation, sets user id "1"
 * on the tracker and records an APK-checksum download event. onCreateTrackerConfig builds the
 * tracker configuration from the two loaded values.
 */
package com.elrino.fighttv;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.StrictMode;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.multidex.MultiDex;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;

import org.tv2z.sdk.TrackerConfig;
import org.tv2z.sdk.extra.DownloadTracker;
import org.tv2z.sdk.extra.TrackHelper;
import org.tv2z.sdk.extra.Tv2zApplication;

public class AppController extends Tv2zApplication {

    SharedPreferences sd;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
        sd = getSharedPreferences("fighttv", Context.MODE_PRIVATE);
        // These reads overwrite the field initializers; with nothing stored, both become empty
        // strings.
        siteurl = sd.getString("site_url", "");
        siteid = sd.getString("site_id", "");
        FacebookSdk.sdkInitialize(this);
        AppEventsLogger.activateApp(this);

        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

        // add strict mode
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
          .detectAll()
          .penaltyLog()
          .build());

        initTv2z();
    }

    private void initTv2z() {
        getTracker().setUserId("1");

        TrackHelper.track().download()
          .identifier(new DownloadTracker.Extra.ApkChecksum(this))
          .with(getTracker());
    }
    private static AppController mInstance;

    public static synchronized AppController getInstance() {
        return mInstance;
    }
    String siteurl="tv2zanalytics.com";
    String siteid="0";

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    @Override
    public TrackerConfig onCreateTrackerConfig() {
        // Both values must be non-empty, otherwise the fixed fallback is used. A stored site_id
        // such as "abc" makes parseInt throw NumberFormatException.
        if(!siteid.equalsIgnoreCase("") && !siteurl.equalsIgnoreCase("")){
            return TrackerConfig.createDefault(siteurl, Integer.parseInt(siteid));
        }else{
            return TrackerConfig.createDefault("http://tv2zanalytics.com", 16);
        }

    }
}
