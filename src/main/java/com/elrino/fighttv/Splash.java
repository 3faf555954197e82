/*
 * Splash screen that applies the saved locale, asks the server for the version and login settings,
 * and then decides where the app starts. The versionCheck result drives compareVersions. That
 * method either shows an update dialog, which can only end the splash, or starts the analytics
 * request and routes to a video page, the main screen or the login screen. State is shared through
 * fields: loginMode comes from the version response, fcmToken from the Firebase callback and
 * videoID from the launch intent. The analytics task runs alongside the routing and can itself
 * redirect to LocaleChanger.
 */
package com.elrino.fighttv;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.install.model.ActivityResult;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import java.io.IOException;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class Splash extends AppCompatActivity {

    /**
     * sd and editor point at the "fighttv" preferences file; the login check reads "ID" and
     * "TOKEN" from it, and routing writes "sendUserDetails".
     */
    SharedPreferences sd;
    SharedPreferences.Editor editor;
    String next_activity = "",videoID = "null";
    String androidId,fcmToken = "";
    /**
     * Set from the version response just before compareVersions runs; 1 and 2 are the only values
     * the logged-out routing acts on.
     */
    int loginMode;
    double appVersion;
    boolean userStatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature has to be requested before setContentView, otherwise the window
        // rejects the request.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash);

        sd = getSharedPreferences("fighttv", Context.MODE_PRIVATE);
        editor = sd.edit();

        androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);


        // The token arrives in a later callback and is read only in compareVersions, where an
        // empty value means no token is posted.
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(@NonNull Task<InstanceIdResult> task) {
                        if (!task.isSuccessful()) {
                            fcmToken = "";
                            Log.e("fcmTokenError",String.valueOf(task.getException()));
                        } else {
                            // Get new Instance ID token
                            fcmToken = task.getResult().getToken();
                            Log.e("fcmToken","token received");
                        }
                    }
                });

        // An "admin_video_id" entry replaces the "videoID" extra. Without one, the "videoID"
        // extra is kept, and videoID is null only when neither is given.
        videoID = getIntent().getStringExtra("videoID");
        Bundle bundle = getIntent().getExtras();
        if(bundle !=null)
            videoID = bundle.getString("admin_video_id", videoID);

        Log.e("splashLocale",sd.getString("locale","")+"hello");

        // The task's result is delivered on the main thread only after onCreate returns, so the
        // locale applied below is already in place when routing starts.
        new versionCheck().execute();

        // With no stored locale, English is applied and also saved through setApplicationLanguage.
        if (SharedPref.getKey(this,"locale").equalsIgnoreCase("")){

            this.setApplicationLanguage("en");
        } else {
            this.setApplicationLanguage(sd.getString("locale", ""));
        }
    }

//    starts an immediate in-app update flow
    private void requestUpdate(AppUpdateInfo appUpdateInfo, AppUpdateManager appUpdateManager){

        // Request code 100 ties this flow to the check in onActivityResult; IMMEDIATE requests the
        // full-screen update type.
        try {
            appUpdateManager.startUpdateFlowForResult(
                    appUpdateInfo,
                    AppUpdateType.IMMEDIATE,
                    this,
                    100);
        } catch (IntentSender.SendIntentException e) {
            e.printStackTrace();
        }
    }

//    handles the result of the in-app update flow
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results for request code 100 are handled: a completed update just logs, while a
        // cancelled or failed update closes the splash.
        if (requestCode == 100) {
            if (resultCode == RESULT_OK)
                Log.e("success","fullyUpdated");
            else if (resultCode == RESULT_CANCELED) {
                //e.g. when cancelled by user
                finish();
            } else if (resultCode == ActivityResult.RESULT_IN_APP_UPDATE_FAILED) {
                //e.g. there is a network problem
                finish();
            }
        }
    }

//    store the site_url and site_id in shared preferences
    private void storeAnalyticsData(String site_url, String site_id) {
        editor.putString("site_url",site_url);
        editor.putString("site_id",site_id);
        // commit writes synchronously, so both values are stored before the method returns.
        editor.commit();
    }

    /**
     * Saves the code, then makes it the JVM default locale and pushes it into the resource
     * configuration so later string lookups use it.
     */
    private void setApplicationLanguage(String localeCode) {

        SharedPref.putKey(this,"locale",localeCode);

        Locale myLocale;

        if (localeCode.equalsIgnoreCase("en")){

            // English maps to an empty language code, so resource lookups use the unqualified
            // default resources rather than an "en" folder.
            myLocale = new Locale("");
        }else{
            myLocale = new Locale(localeCode);
        }
        Locale.setDefault(myLocale);
        Configuration config = getResources().getConfiguration();
        // setLocale exists from API 17; older versions assign the public locale field directly.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            config.setLocale(myLocale);
        else
            config.locale = myLocale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
    }

    /**
     * The installed versionName is parsed as a double and compared with the server value. For
     * example, installed "2.0" against 2.1 gives 2.0 < 2.1 and shows the update dialog, while
     * "2.1" against 2.1 goes on to routing.
     */
    private void compareVersions(double versionResponse) {
        PackageManager manager = this.getPackageManager();
        PackageInfo info = null;
        try {
            info = manager.getPackageInfo(this.getPackageName(), 0);
            appVersion = Double.parseDouble(info.versionName);
            if (appVersion < versionResponse)
                createUpdateDialog();
            else {
                //get appAnalytics
                new AsyncAnalytics().execute();

                // A user counts as logged in when the stored ID and TOKEN are both non-empty; such
                // users skip the login-mode handling.
                userStatus = checkUserStatus();
                if (userStatus){
                    editor.putBoolean("sendUserDetails",true);
                    editor.commit();
                    // A video id from the launch intent opens that video directly; an empty or
                    // missing id falls through to the main screen.
                    if (videoID != null && !videoID.equalsIgnoreCase("")){
                        // Both logged-in paths set "refresh" to "true" before starting the next
                        // screen.
                        SharedPref.putKey(Splash.this,"refresh","true");
                        Intent intent = new Intent(this,SingleVideoPage.class);
                        intent.putExtra("videoID",videoID);
                        startActivity(intent);
                        finish();
                    } else {
                        SharedPref.putKey(Splash.this,"refresh","true");
                        Intent intent = new Intent(this,MainActivity.class);
                        intent.putExtra("coming_from","splash");
                        // CLEAR_TOP removes the activities above any existing MainActivity in the
                        // task instead of stacking another copy on top.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        finish();
                    }
                } else {
                    // Logged-out users are routed by the server's login mode. Mode 1 sends them to
                    // Login. Mode 2 lets them into the main screen and registers the device token.
                    // Any other value starts nothing and leaves the splash open.
                    if (loginMode == 1){
                        editor.putBoolean("sendUserDetails",true);
                        editor.commit();
                        if (userStatus){
                            Intent intent = new Intent(this,MainActivity.class);
                            intent.putExtra("coming_from","splash");
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                        } else {
                            startActivity(new Intent(this,Login.class));
                        }
                        finish();
                    } else if(loginMode == 2){
                        editor.putBoolean("sendUserDetails",false);
                        editor.commit();
                        // The token is sent only if the Firebase callback has already delivered
                        // one by this point.
                        if (!fcmToken.equalsIgnoreCase("")){
                            new AsyncSendToken().execute();
                        }
                        SharedPref.putKey(Splash.this,"refresh","true");
                        Intent intent = new Intent(this,MainActivity.class);
                        intent.putExtra("coming_from","splash");
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        finish();
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
        }
    }

    private boolean checkUserStatus() {
        if (!sd.getString("ID", "").equalsIgnoreCase("") && !sd.getString("TOKEN", "").equalsIgnoreCase(""))
            return true;
        else
            return false;
    }

    private void createUpdateDialog() {
        // Back and outside taps don't dismiss the dialog; both buttons finish the splash, and Yes
        // first opens the app's store page.
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(Splash.this,R.style.AlertDialogTheme);
        dialogBuilder.setTitle(R.string.Update);
        dialogBuilder.setCancelable(false);
        dialogBuilder.setMessage(R.string.NewVersion);
        dialogBuilder.setPositiveButton(R.string.Yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

                Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse("https://play.google.com/store/apps/details?id=com.elrino.fighttv"));
                startActivity(intent);
                dialog.cancel();
                finish();
            }
        });
        dialogBuilder.setNegativeButton(R.string.No, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
                finish();
            }
        });
        dialogBuilder.show();
    }

    private class versionCheck extends AsyncTask<Void,Void, JSONObject>{

        @Override
        protected JSONObject doInBackground(Void... voids) {

            // The query fixes the platform to android; IO or JSON failures leave json null, which
            // onPostExecute reports as a timeout.
            GetHelper gh = new GetHelper(Splash.this);
            JSONObject json = null;

            try {
                json = gh.run(URLUtils.Android_vesion_url+"?type=android");
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return json;
        }

        @Override
        protected void onPostExecute(JSONObject jsonObject) {
            super.onPostExecute(jsonObject);

            if (jsonObject != null){
                Log.e("gotRes",jsonObject.toString());

                // loginMode is kept in the field for compareVersions and also in SharedPref;
                // optInt gives 0 when the key is missing, which matches neither login mode.
                loginMode = jsonObject.optInt("login_mode");
                SharedPref.putInteger(Splash.this,"loginMode",loginMode);
                SharedPref.putInteger(Splash.this,"live_channel",jsonObject.optInt("live_channel"));

                // The version is read from the nested "data" object; optDouble gives NaN when it
                // is absent, and appVersion < NaN is false, so routing goes ahead.
                JSONObject versionData = jsonObject.optJSONObject("data");
                double versionResponse = versionData.optDouble("version");
                compareVersions(versionResponse);

            } else {
                Toast.makeText(Splash.this, getResources().getString(R.string.con_timeout),Toast.LENGTH_LONG).show();
            }
        }
    }

    private class AsyncSendToken extends AsyncTask<Void,Void,JSONObject> {

        @Override
        protected JSONObject doInBackground(Void... voids) {

            PostHelper ph = new PostHelper(Splash.this);

            JSONObject tokenPost = new JSONObject();

            try {
                // The body identifies the device by its ANDROID_ID and pairs it with the Firebase
                // token.
                tokenPost.put("device_id",androidId);
                tokenPost.put("device_token",fcmToken);
                tokenPost.put("device_type","android");

                return ph.Post(URLUtils.fcmToken,tokenPost.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(JSONObject jsonObject) {
            super.onPostExecute(jsonObject);
            if (jsonObject != null){
                Log.e("noLoginTokenRes",jsonObject.toString());
            }
        }
    }

    private class AsyncAnalytics extends AsyncTask<Void,Void,String>{

        @Override
        protected String doInBackground(Void... voids) {
            GetHelper gh = new GetHelper(Splash.this);
            try {
                // String.valueOf turns a null response into the text "null", which fails
                // JSONObject parsing below and is caught there.
                return String.valueOf(gh.run(URLUtils.Analytics_api));
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (s != null) {
                Log.e("analytics_res",s);
                JSONObject response;
                try {
                    response = new JSONObject(s);
                    // On success the site URL and id are stored through storeAnalyticsData; error
                    // code 104 opens LocaleChanger and closes the splash, and any other failure
                    // shows the timeout message.
                    if (response.optString("success").equalsIgnoreCase("true")){
                        String site_url = response.optString("site_url");
                        String site_id = response.optString("site_id");

                        storeAnalyticsData(site_url,site_id);
                    } else {
                        if (response.optString("error_code").equalsIgnoreCase("104")){
                            startActivity(new Intent(Splash.this,LocaleChanger.class));
                            finish();
                        } else {
                            Toast.makeText(Splash.this, getString(R.string.con_timeout), Toast.LENGTH_LONG).show();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
