/*
 * Hosts the main screen: a toolbar, a navigation drawer and one content container whose fragment
 * is swapped when the user picks a drawer item, taps the toolbar logo or presses back. Login state
 * is read from SharedPref, where an empty TOKEN or ID counts as logged out. onCreate uses it to
 * hide or relabel drawer items, and the profile tap and the my-list item use it to send the user
 * to Login instead. A connectivity receiver shows network snackbars. Logout posts to the server,
 * then clears stored user data and redirects once any reply arrives.
 */
package com.elrino.fighttv;

import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.facebook.login.LoginManager;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.mikhaellopez.circularimageview.CircularImageView;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener{

    /**
     * Registered in onCreate and unregistered in onDestroy; unregistering a receiver that was
     * never registered throws, so the two calls must stay paired.
     */
    BroadcastReceiver br;
    TextView tvName;
    CircularImageView profileImage;
    /**
     * Shared Glide options for the header avatar: the decoded resource is cached on disk, and
     * ic_profile is shown if loading fails.
     */
    RequestOptions requestOptions;
    /**
     * ID and TOKEN are read once in onCreate and are the values callLogoutAPI sends; they are not
     * refreshed if the stored values change later.
     */
    String ID;

    Snackbar snackbar;
    ProgressBar pbVersion;

    String version = "";
    String TOKEN = "";
    /**
     * True while a screen other than HomeFragment fills the content area, so onBackPressed goes
     * back to home instead of moving toward exit.
     */
    boolean fragmentTransaction = false;
    /**
     * Set by the first back press on the home screen; nothing in this class clears it, so every
     * later such press exits.
     */
    boolean backPressed = false;
    /**
     * Stays false until a disconnect snackbar has been shown, so no connected snackbar appears
     * before any disconnect has been reported.
     */
    boolean showNetworkAlert = false;
    DrawerLayout mainLayout;
    int live_channel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // The visible title is the clickable toolBarTitle image rather than the action bar text.
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        mainLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        // NetworkListener subclass whose two hooks show snackbars; the connected message depends
        // on showNetworkAlert having been set by a disconnect.
        br = new NetworkListener() {
            @Override
            protected void onNetworkConnected() {
                if(showNetworkAlert)
                    Snackbar.make(mainLayout, getResources().getString(R.string.networkConnected), Snackbar.LENGTH_SHORT).show();
            }
            @Override
            protected void onNetworkDisConnected() {
                // The indefinite snackbar stays until dismissed or replaced, and its action opens
                // the system Settings screen so the user can restore the connection.
                snackbar = Snackbar.make(mainLayout, getResources().getString(R.string.networkDisconnected), Snackbar.LENGTH_INDEFINITE);
                snackbar.setAction("controleren", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(Settings.ACTION_SETTINGS);
                        startActivity(intent);
                    }
                }).setActionTextColor(getResources().getColor(R.color.mainOrange)).show();
                showNetworkAlert = true;
            }
        };
        // Receives CONNECTIVITY_ACTION broadcasts for as long as the activity lives, until
        // onDestroy unregisters it.
        IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(br, intentFilter);

        ID = SharedPref.getKey(MainActivity.this,"ID");
        TOKEN = SharedPref.getKey(MainActivity.this,"TOKEN");

        final DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The toggle ties the hamburger icon to the drawer; syncState aligns the icon with the
        // drawer's current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        toggle.getDrawerArrowDrawable().setColor(Color.WHITE);
        drawer.addDrawerListener(toggle);
        toggle.syncState();


        final NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);

        View header = navigationView.getHeaderView(0);
        profileImage = (CircularImageView) header.findViewById(R.id.profile_image);

        // Tapping the toolbar logo returns to HomeFragment, checks the first drawer item and
        // clears fragmentTransaction so back press behaves as on home.
        toolBarTitle = findViewById(R.id.toolbarTitle);
        toolBarTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                navigationView.getMenu().getItem(0).setChecked(true);
                HomeFragment fragment = new HomeFragment();
                getSupportFragmentManager().beginTransaction().replace(R.id.content_main, fragment, fragment.getTag()).commit();
                fragmentTransaction = false;
            }
        });
        tvName = (TextView) header.findViewById(R.id.profile_name);
        requestOptions = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .error(R.drawable.ic_profile);
        // Loads the stored profile image URL into the header avatar at start-up; the drawer
        // listener below repeats this on every open.
        Glide.with(MainActivity.this).load(SharedPref.getKey(MainActivity.this,"PROFILE_IMAGE")).apply(requestOptions).into(profileImage);

        DrawerLayout drawerLayout = (DrawerLayout)findViewById(R.id.drawer_layout);
        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(@NonNull View drawerView, float slideOffset) {

            }

            @Override
            public void onDrawerOpened(@NonNull View drawerView) {
                // Reloads avatar and name each time the drawer opens, so values stored after
                // onCreate show up without recreating the activity.
                Glide.with(MainActivity.this).load(SharedPref.getKey(MainActivity.this,"PROFILE_IMAGE")).apply(requestOptions).into(profileImage);
                Log.e("profileName", SharedPref.getKey(MainActivity.this,"NAME"));
                tvName.setText(SharedPref.getKey(MainActivity.this,"NAME"));
            }

            @Override
            public void onDrawerClosed(@NonNull View drawerView) {

            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }
        });
       profileImage.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View view) {
               // Only a user with non-empty TOKEN and ID reaches the profile screen and marks it
               // as non-home; anyone else gets the login dialog.
               if(!SharedPref.getKey(MainActivity.this, "TOKEN").equalsIgnoreCase("") && !SharedPref.getKey(MainActivity.this, "ID").equalsIgnoreCase("")) {
                   Profile fragment = new Profile();
                   getSupportFragmentManager().beginTransaction().replace(R.id.content_main, fragment, fragment.getTag()).commit();
                   drawerLayout.closeDrawer(Gravity.START);
                   fragmentTransaction = true;
               } else {
                   raiseDailog(getResources().getString(R.string.PleaseLogin)+getResources().getString(R.string.toContinue));
               }
           }
       });
       // The name set here is refreshed on every drawer open by the listener above.
       tvName.setText(SharedPref.getKey(MainActivity.this,"NAME"));
        navigationView.setNavigationItemSelectedListener(this);
        // Authenticate, history and languages are always hidden, though onNavigationItemSelected
        // still has branches for them.
        navigationView.getMenu().findItem(R.id.nav_authenticate).setVisible(false);
        navigationView.getMenu().findItem(R.id.nav_history).setVisible(false);
        navigationView.getMenu().findItem(R.id.nav_languages).setVisible(false);
        // The live item shows only when the stored live_channel integer is exactly 1; any other
        // value hides it.
        if (SharedPref.getInteger(MainActivity.this,"live_channel") == 1) {
            navigationView.getMenu().findItem(R.id.nav_live).setVisible(true);
        }else{
            navigationView.getMenu().findItem(R.id.nav_live).setVisible(false);
        }

        // Logged out when either TOKEN or ID is empty: the my-list item is relabelled as login,
        // which onNavigationItemSelected turns into opening Login, and plans, billing and logout
        // are hidden.
        if(SharedPref.getKey(MainActivity.this, "TOKEN").equalsIgnoreCase("") || SharedPref.getKey(MainActivity.this, "ID").equalsIgnoreCase("")){
            Log.e("details", SharedPref.getKey(MainActivity.this, "ID"));
            navigationView.getMenu().findItem(R.id.nav_mylist).setIcon(R.drawable.login_icon);
            navigationView.getMenu().findItem(R.id.nav_mylist).setTitle(R.string.login);
            navigationView.getMenu().findItem(R.id.nav_view_plans).setVisible(false);
            navigationView.getMenu().findItem(R.id.nav_billing_details).setVisible(false);
            navigationView.getMenu().findItem(R.id.nav_logout).setVisible(false);
        }
        // The first HomeFragment is committed with commitAllowingStateLoss; if it still throws
        // IllegalStateException, the user sees only an error toast.
        try {
            HomeFragment fragment = new HomeFragment();
            getSupportFragmentManager().beginTransaction().replace(R.id.content_main, fragment, fragment.getTag()).commitAllowingStateLoss();
        }catch (IllegalStateException e){
            Toast.makeText(MainActivity.this, R.string.ErrorOccurred, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in onCreate.
        unregisterReceiver(br);
    }

    /**
     * Shows a non-cancelable dialog with the given message, so back or an outside tap cannot close
     * it; the positive button opens Login and the negative one only dismisses.
     */
    private void raiseDailog(String message){
        AlertDialog.Builder builder = null;
            builder = new AlertDialog.Builder(MainActivity.this, R.style.AlertDialogTheme);
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setPositiveButton(getResources().getString(R.string.login), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                startActivity(new Intent(MainActivity.this, Login.class));
            }
        });
        builder.setNegativeButton(getResources().getString(R.string.Cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Back is handled in order: an open drawer is closed; a non-home screen is replaced by
     * HomeFragment; on home the first press shows a toast and a later press finishes through
     * super.
     */
    @Override
    public void onBackPressed() {

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            if(fragmentTransaction) {
                HomeFragment fragment = new HomeFragment();
                getSupportFragmentManager().beginTransaction().replace(R.id.content_main, fragment, fragment.getTag()).commit();
                fragmentTransaction = false;
            }else {
                if(!backPressed) {
                    backPressed = true;
                    Toast.makeText(this, R.string.PressOnceAgain, Toast.LENGTH_LONG).show();
                }
                else if(backPressed) {
                    super.onBackPressed();
                }
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    /**
     * Both items start an activity, and the method always returns what super returns rather than
     * true.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        if (id == R.id.action_settings) {
            // The action_settings item opens SearchActivity; CLEAR_TOP reuses a SearchActivity
            // already in the task by closing the activities above it.
            Intent search = new Intent(MainActivity.this, SearchActivity.class);
            search.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(search);
        }

        if (id == R.id.action_language) {
            Intent languages = new Intent(MainActivity.this, LocaleChanger.class);
            startActivity(languages);
        }

        return super.onOptionsItemSelected(item);
    }


    ImageView toolBarTitle;
    /**
     * Each item replaces the fragment in content_main, and every destination except home sets
     * fragmentTransaction so back returns to home. Languages start an activity, logout asks for
     * confirmation first, and my-list sends logged-out users to Login. The drawer is always closed
     * afterwards, and true is returned so the item shows as selected.
     */
    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (id == R.id.nav_home) {
            HomeFragment fragment = new HomeFragment();
            fragmentManager.beginTransaction().replace(R.id.content_main, fragment, fragment.getTag()).commit();
            fragmentTransaction = false;

        } else if (id == R.id.nav_mylist) {
            // The same logged-out test as in onCreate, where this item was relabelled as login.
            if (SharedPref.getKey(MainActivity.this, "TOKEN").equalsIgnoreCase("") || SharedPref.getKey(MainActivity.this, "ID").equalsIgnoreCase("")) {
                Intent Login = new Intent(MainActivity.this, Login.class);
                startActivity(Login);
            }else {
                WishList fragment = new WishList();
                fragmentManager.beginTransaction().replace(R.id.content_main, fragment, fragment.getTag()).commit();
                fragmentTransaction = true;
            }

        } else if (id == R.id.nav_history) {
            HistoryFragment fragment = new HistoryFragment();
            fragmentManager.beginTransaction().replace(R.id.content_main, fragment, fragment.getTag()).commit();
            fragmentTransaction = true;
        }else if (id == R.id.nav_settings) {
            SettingsFragment fragment = new SettingsFragment();
            fragmentManager.beginTransaction().replace(R.id.content_main, fragment, fragment.getTag()).commit();
            fragmentTransaction = true;
        }
        else if (id == R.id.nav_logout) {
            // Confirmation dialog; only Yes calls callLogoutAPI, so nothing is cleared when the
            // user answers No.
            AlertDialog.Builder builder = null;
                builder = new AlertDialog.Builder(MainActivity.this, R.style.AlertDialogTheme);

            builder.setMessage(MainActivity.this.getResources().getString(R.string.confirmLogout));
            builder.setPositiveButton(MainActivity.this.getResources().getString(R.string.Yes), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    callLogoutAPI();
                }
            });
            builder.setNegativeButton(MainActivity.this.getResources().getString(R.string.No), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.show();
        }else if (id == R.id.nav_view_plans) {
            ViewPlansFragment fragment = new ViewPlansFragment();
            fragmentManager.beginTransaction().replace(R.id.content_main, fragment, fragment.getTag()).commit();
            fragmentTransaction = true;
        }  else if (id == R.id.nav_billing_details){
            BillingDetailsFragment fragment = new BillingDetailsFragment();
            fragmentManager.beginTransaction().replace(R.id.content_main, fragment, fragment.getTag()).commit();
            fragmentTransaction = true;
        }  else if (id == R.id.nav_live){
            LiveFragment fragment = new LiveFragment();
            fragmentManager.beginTransaction().replace(R.id.content_main, fragment, fragment.getTag()).commit();
            fragmentTransaction = true;
        } else if (id == R.id.nav_contactus) {
            ContactUsFragment fragment = new ContactUsFragment();
            fragmentManager.beginTransaction().replace(R.id.content_main, fragment, fragment.getTag()).commit();
            fragmentTransaction = true;
        }else if (id == R.id.nav_feedback) {
            Feedback fragment = new Feedback();
            fragmentManager.beginTransaction().replace(R.id.content_main, fragment, fragment.getTag()).commit();
            fragmentTransaction = true;
        }else if (id == R.id.nav_authenticate){
            Authenticate fragment = new Authenticate();
            fragmentManager.beginTransaction().replace(R.id.content_main, fragment, fragment.getTag()).commit();
            fragmentTransaction = true;
        }else if (id == R.id.nav_languages){
            Intent languages = new Intent(MainActivity.this, LocaleChanger.class);
            startActivity(languages);
        }

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;

    }

    /**
     * Posts id, token and device_type to URLUtils.logout on a background thread and handles the
     * reply on the UI thread. Any non-null reply clears the local session through logout, whether
     * success is true or not. A failed reply also shows its error_messages, and error codes 104,
     * 103 or 3000 additionally open Login. A null reply, including one after a JSON or IO
     * exception, only shows a timeout toast and keeps the user logged in.
     */
    public void callLogoutAPI() {
        AsyncTask<JSONObject, JSONObject, JSONObject> asyncTask = new AsyncTask<JSONObject, JSONObject, JSONObject>() {
            @Override
            protected JSONObject doInBackground(JSONObject... jsonObjects) {

                JSONObject object = new JSONObject();
                JSONObject response = null;
                try {
                    object.put("id", ID);
                    object.put("token", TOKEN);
                    object.put("device_type", "android");
                    response = new PostHelper(MainActivity.this).Post(URLUtils.logout, object.toString());
                } catch (JSONException | IOException e) {
                    e.printStackTrace();

                }
                return response;

            }
            @Override
            protected void onPostExecute(JSONObject jsonObject) {
                super.onPostExecute(jsonObject);
                if (jsonObject != null) {
                    Log.e("kira", "logout response" + jsonObject);
                    // optString turns a boolean true into "true", so a boolean or a string success
                    // field both match.
                    if(jsonObject.optString("success").equalsIgnoreCase("true")) {

                        logout();
                    }else {
                        //logout anyway
                        logout();
                        Toast.makeText(MainActivity.this, jsonObject.optString("error_messages"), Toast.LENGTH_LONG).show();
                        // For these three codes Login is started in addition to any redirect that
                        // logout has already started.
                        if(jsonObject.optString("error_code").equalsIgnoreCase("104") || jsonObject.optString("error_code").equalsIgnoreCase("103") || jsonObject.optString("error_code").equalsIgnoreCase("3000")) {
                            Intent login = new Intent(MainActivity.this, Login.class);
                            login.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(login);
                        }
                    }
                }else{
                    Toast.makeText(MainActivity.this, R.string.con_timeout, Toast.LENGTH_LONG).show();
                }
            }
        };
        asyncTask.execute();
    }

    /**
     * Ends the session according to the stored login_type: facebook also logs out of the Facebook
     * SDK, while google and manual only clear local data. Then loginMode 1 opens Login, 2 restarts
     * MainActivity, any other value opens nothing, and the activity finishes. An empty or unknown
     * login_type does nothing, leaving the user data in place. login_type is read before
     * clearUserData empties it, and loginMode keeps its value because clearUserData does not touch
     * it.
     */
    public void logout(){
        if (SharedPref.getKey(MainActivity.this, "login_type").equalsIgnoreCase("facebook")) {
            LoginManager.getInstance().logOut();
            clearUserData();
            if (SharedPref.getInteger(MainActivity.this,"loginMode") == 1){
                redirection("login");
            }else if (SharedPref.getInteger(MainActivity.this,"loginMode") == 2) {
                redirection("mainActivity");
            }
            finish();
        } else if (SharedPref.getKey(MainActivity.this, "login_type").equalsIgnoreCase("google")) {
            clearUserData();
            if (SharedPref.getInteger(MainActivity.this,"loginMode") == 1){
                redirection("login");
            }else if (SharedPref.getInteger(MainActivity.this,"loginMode") == 2) {
                redirection("mainActivity");
            }
            finish();
        }
        else if (SharedPref.getKey(MainActivity.this, "login_type").equalsIgnoreCase("manual")) {

            clearUserData();
            if (SharedPref.getInteger(MainActivity.this,"loginMode") == 1){
                redirection("login");
            }else if (SharedPref.getInteger(MainActivity.this,"loginMode") == 2) {
                redirection("mainActivity");
            }
            finish();
        }
    }

    /**
     * Starts MainActivity or Login with CLEAR_TOP, matching the type string case-insensitively;
     * any other string starts nothing.
     */
    public void redirection(String type){

        if(type.equalsIgnoreCase("mainActivity")){
            Intent mainActivity = new Intent(MainActivity.this, MainActivity.class);
            mainActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(mainActivity);
        }else if(type.equalsIgnoreCase("login")){
            Intent Login = new Intent(MainActivity.this, Login.class);
            Login.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(Login);
        }
    }

    /**
     * Empties the stored session keys and sets sendUserDetails to false. With ID and TOKEN empty,
     * every logged-in check in this class fails. login_type is reset too, so a second logout call
     * would match no branch.
     */
    public void clearUserData(){

        SharedPref.putKey(MainActivity.this,"login_type", "");
        SharedPref.putBollean(MainActivity.this,"sendUserDetails", false);
        SharedPref.putKey(MainActivity.this,"ID", "");
        SharedPref.putKey(MainActivity.this,"TOKEN", "");
        SharedPref.putKey(MainActivity.this,"PROFILE_IMAGE", "");
        SharedPref.putKey(MainActivity.this,"NAME", "");
        SharedPref.putKey(MainActivity.this,"push_status", "");
        SharedPref.putKey(MainActivity.this,"user_type", "");
        SharedPref.putKey(MainActivity.this,"CHANGE_PASS", "");
    }

    private void checkUserType(){}
}
