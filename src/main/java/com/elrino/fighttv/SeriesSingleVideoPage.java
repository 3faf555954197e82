/*
 * Shows one series as a detail page with a poster header, tabs for seasons or episodes, trailers
 * and more info, and playback through ExoPlayer, the YouTube player fragment or a Cast receiver.
 * onCreate binds the views, reads the series_id and video_id extras, registers on EventBus and
 * starts GetSeries, whose result fills the header and builds the tabs through SinglePagerAdapter.
 * When a video_id is given, AsyncSingleVideo fetches it and getVideoData posts a FirstVideo event,
 * which onEvent(FirstVideo) turns into a bound play button; VideoEvent and TrailerEvent posts
 * switch playback directly. HLS video types 1, 4 and 5 go to ExoPlayer and type 2 goes to YouTube,
 * each routed to the Cast session instead when one is connected. The handlers share
 * seriesAvailability, wishlist_status, adminVideoId, exoPlayer, localYouTubePlayer, mCastSession
 * and playerIntialized, and EventBus registration in onCreate is balanced by unregister in
 * onDestroy.
 */
package com.elrino.fighttv;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.Pair;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory;
import com.google.android.exoplayer2.trackselection.ExoTrackSelection;
import com.google.android.exoplayer2.ui.TrackSelectionDialogBuilder;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.ext.ima.ImaAdsLoader;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.source.ConcatenatingMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.ads.AdsMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaQueueItem;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.common.images.WebImage;
import com.google.android.material.tabs.TabLayout;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerSupportFragment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the YouTube initialization and player-state listeners itself, so
 * youTubePlayerSupportFragment.initialize(API, this) reports back to onInitializationSuccess or
 * onInitializationFailure in this class, and the state callbacks at the end of the class belong to
 * the same contract.
 */
public class SeriesSingleVideoPage extends AppCompatActivity implements YouTubePlayer.OnInitializedListener,YouTubePlayer.PlayerStateChangeListener {
    PlayerView exoPlayerView;
    ImageView thumbnail;
    ImageView playButton;
    YouTubePlayerSupportFragment youTubePlayerSupportFragment;
    Toolbar singleVideoToolbar;
    /**
     * Set to true by onInitializationSuccess and back to false by onInitializationFailure.
     */
    boolean youtubeInitialized=false;
    ProgressBar pbSingleVideo;
    SimpleExoPlayer exoPlayer;
    TextView tvVideoName,tvThumbDescription,tvThumbTitleDown,tvSeeMore;
    ImageView fullScreenToggle,qulityIcon,closedCaptions,addImage,imgBack;
    TabLayout tabLayout;
    LinearLayout ivBookmark;
    ImageView ivSeriesBookmark;
    TextView addWishListText,ivShare;
    TextView tvPaidLayout;
    NestedScrollView nsSeries;
    ProgressBar mkLoader;
    /**
     * Rebuilt by initFullscreenDialog on every initializeExoPlayer call; while fullscreen it holds
     * subVideoLayout as its content view.
     */
    private Dialog mFullScreenDialog;
    /**
     * subVideoLayout holds the player and is moved between mainMediaLayout (inline) and
     * mFullScreenDialog (fullscreen), so it always has exactly one parent at a time.
     */
    FrameLayout mainMediaLayout,subVideoLayout;
    String posterUrl;
    /**
     * Built once in onCreate against the current theme and swapped into addImage: addCircle for
     * wishlist status "0", doneCircle for status "1".
     */
    Drawable doneCircle,addCircle;
    String id;
    String locale;
    String name;
    String description;
    String position;
    String isSeason;
    /**
     * Set from the series response; empty until a successful one, so taps before then do
     * nothing. The availability codes are "1" for subscription, "2" for pay-per-view and "3" for
     * playable.
     */
    String seriesAvailability="";
    String categoryid;
    String subCategoryId;
    /**
     * Filled from the series response before createTabs runs; createTabs reads its length to
     * decide whether a trailers tab is added, so it must be set first.
     */
    JSONArray trailerVideos;
    /**
     * Read by the fullscreen toggle button and the dialog's back handler; openFullscreenDialog and
     * closeFullscreenDialog set it together with fullscreen, and onCreate restores it from
     * savedInstanceState.
     */
    private boolean mExoPlayerFullscreen = false;
    private String API="YOUR_YOUTUBE_API_KEY";
    /**
     * Comes from the series_id intent extra and is the content id for the series request, the
     * series wishlist toggle and the pay-per-view request.
     */
    String seriesId="";
    /**
     * Holds either a full YouTube URL or just the extracted video id; onInitializationSuccess
     * reruns the id pattern on it, so both forms are accepted there.
     */
    String videoUrl;
    /**
     * When true, the series request carries the user's id and token, and onDestroy may report the
     * watch position.
     */
    boolean sendUserDetails;
    ViewPager viewPager;
    String userId;
    String token;
    CastContext castContext;
    /**
     * Player position in milliseconds, sampled in onDestroy just before the player is released.
     */
    long current_watched_time;
    CastSession mCastSession;
    /**
     * Strings taken from FirstVideo, VideoEvent or the single-video response; wishlist_status is
     * compared against "0" and "1" when choosing the add or added icon.
     */
    String wishlist_status,is_liked,sharelink,adminVideoId;
    /**
     * Taken from Resources.getSystem(), so these are the full display size in pixels rather than
     * this window's size; every media frame is sized to deviceWidth by deviceWidth/1.5, a 3:2 box,
     * e.g. 1080 px wide gives 720 px high.
     */
    int deviceWidth;
    int deviceHeight;
    String subProfileId;
    RelativeLayout llActionBar,llBanner;
    SessionManagerListener<CastSession> managerListener;
    String producter,director,cast,writer;
    /**
     * Read by the player's back arrow to decide between leaving fullscreen and finishing; it moves
     * together with mExoPlayerFullscreen.
     */
    boolean fullscreen=false;
    boolean isVideo=false;
    /**
     * Restored from savedInstanceState under STATE_RESUME_WINDOW and STATE_RESUME_POSITION in
     * onCreate.
     */
    private long mResumePosition;
    private int mResumeWindow;
    boolean enLarge=false;
    /**
     * Set by initializeExoPlayer and initializeYoutubePlayer; once true, onEvent(FirstVideo)
     * ignores further FirstVideo events, so a late event cannot rebind the play button and header
     * while a player is already running.
     */
    boolean playerIntialized=false;
    /**
     * True only when no video_id extra was given; createTabs hands it to SinglePagerAdapter.
     */
    boolean getFirstVideo=false;
    /**
     * Kept so that switching to another source can release the YouTube player and null it before a
     * new one is created.
     */
    YouTubePlayer localYouTubePlayer;
    /**
     * Bundle keys for the restored resume window, position and fullscreen flag.
     */
    private final String STATE_RESUME_WINDOW = "resumeWindow";
    private final String STATE_RESUME_POSITION = "resumePosition";
    private final String STATE_PLAYER_FULLSCREEN = "playerFullscreen";
    String givenVideoId="";
    /**
     * Binds the views, installs click handlers, sizes the media frames to 3:2, reads credentials
     * and extras, registers on EventBus and finally starts the series request. Everything that
     * GetSeries.onPostExecute touches is bound before that request starts, because its result
     * arrives on the main thread and writes straight into these views.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_series_single_video_page);
        // Any exception during cast setup is caught and logged, leaving castContext or
        // mCastSession null; onResume, onPause and every playback path check those for null before
        // using them.
        try {
            castContext= CastContext.getSharedInstance(this);
            initCastListerner();
            // Picks up a session that was already running before the page opened; sessions started
            // later reach mCastSession through managerListener once onResume attaches it.
            mCastSession = castContext.getSessionManager().getCurrentCastSession();
        }catch (Exception e){
            e.printStackTrace();
        }
        // Keeps the display awake for as long as this activity's window is shown, so playback is
        // not cut off by the screen timeout.
        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Stored so onConfigurationChanged can reapply the same language after a rotation back to
        // portrait.
        locale= SharedPref.getKey(SeriesSingleVideoPage.this,"locale");
        doneCircle= VectorDrawableCompat.create(getResources(), R.drawable.ic_done_white_24dp, getTheme());
        addCircle= VectorDrawableCompat.create(getResources(), R.drawable.ic_add_circle_white_24dp, getTheme());
        singleVideoToolbar=(Toolbar)findViewById(R.id.single_video_toolbar);
        singleVideoToolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        singleVideoToolbar.setTitle("");
        setSupportActionBar(singleVideoToolbar);
        singleVideoToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        exoPlayerView=(PlayerView)findViewById(R.id.player_view);
        thumbnail=(ImageView)findViewById(R.id.thumbnail);
        playButton=(ImageView)findViewById(R.id.full_video);
        youTubePlayerSupportFragment=(YouTubePlayerSupportFragment)getSupportFragmentManager().findFragmentById(R.id.youtube_view);
        pbSingleVideo=(ProgressBar)findViewById(R.id.single_progress_bar);
        tvThumbDescription=(TextView)findViewById(R.id.tv_video_description);
        ivSeriesBookmark=(ImageView)findViewById(R.id.iv_series_bookmark);
        ivSeriesBookmark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Counts as logged in only when both the stored ID and TOKEN are non-empty;
                // otherwise the login prompt is shown with the add-to-list wording. While
                // seriesAvailability is still empty none of the three branches match, so a tap
                // does nothing.
                if(!SharedPref.getKey(SeriesSingleVideoPage.this,"ID").equalsIgnoreCase("")
                        &&!SharedPref.getKey(SeriesSingleVideoPage.this,"TOKEN").equalsIgnoreCase("")){
                    // Playable series toggle the wishlist at once; subscription series ask the
                    // user to view plans; pay-per-view series fetch the payment options for this
                    // series.
                    if (seriesAvailability.equalsIgnoreCase("3")){
                        new AsyncAddToWishList().execute();
                    }else if(seriesAvailability.equalsIgnoreCase("1")){
                        AlertDialog.Builder builder=new AlertDialog.Builder(SeriesSingleVideoPage.this,AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
                        builder.setMessage(R.string.addToWishListPremium);
                        builder.setCancelable(false);
                        builder.setPositiveButton(R.string.subscribe, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // CLEAR_TOP reuses an existing plans screen in the back stack; the
                                // title and type extras are handed to it unchanged.
                                Intent intent=new Intent(SeriesSingleVideoPage.this,PlansAcitivitySingle.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                intent.putExtra("title","View Plans");
                                intent.putExtra("type",1);
                                startActivity(intent);
                                dialog.dismiss();
                            }
                        });
                        builder.setNegativeButton(R.string.dismiss, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        builder.show();
                    }else if (seriesAvailability.equalsIgnoreCase("2")){
                        new AsyncGetPaymentTypes().execute(seriesId,"series");
                    }
                }else{
                    raiseDailog(getResources().getString(R.string.add_to_mylist));
                }
            }
        });
        // Description and bookmark stay hidden until GetSeries.onPostExecute has a response and
        // shows them.
        tvThumbDescription.setVisibility(View.GONE);
        ivSeriesBookmark.setVisibility(View.GONE);
        tvSeeMore=(TextView)findViewById(R.id.tv_seeMore);
        // Toggles the description between 2 and 10 visible lines and flips the link text between
        // See more and See less; enLarge records which state is showing.
        tvSeeMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!enLarge){
                    tvThumbDescription.setMaxLines(10);
                    enLarge=true;
                    tvSeeMore.setText(getResources().getString(R.string.SeeLess));
                }else {
                    tvThumbDescription.setMaxLines(2);
                    enLarge=false;
                    tvSeeMore.setText(getResources().getString(R.string.SeeMore));
                }
            }
        });
        tvThumbTitleDown=(TextView)findViewById(R.id.tv_thumb_title_down);
        tabLayout=(TabLayout)findViewById(R.id.tabs);
        // The YouTube frame stays hidden until a type 2 video is played.
        youTubePlayerSupportFragment.getView().setVisibility(View.GONE);
        subVideoLayout=(FrameLayout)findViewById(R.id.sub_media_frame);
        mainMediaLayout=(FrameLayout)findViewById(R.id.main_media_frame);
        viewPager=(ViewPager)findViewById(R.id.view_pager);
        ivBookmark=findViewById(R.id.add_wishList);
        addImage=(ImageView)findViewById(R.id.add_image);
        addWishListText=(TextView)findViewById(R.id.wishlist);
        ivShare=findViewById(R.id.share_text);
        tvPaidLayout=(TextView)findViewById(R.id.paidLayout);
        nsSeries=(NestedScrollView)findViewById(R.id.ns_series);
        mkLoader=(ProgressBar)findViewById(R.id.mk_loader) ;
        llActionBar=(RelativeLayout)findViewById(R.id.ll_action);
        llBanner=(RelativeLayout)findViewById(R.id.ll_banner);
        deviceWidth= Resources.getSystem().getDisplayMetrics().widthPixels;
        deviceHeight= Resources.getSystem().getDisplayMetrics().heightPixels;
        // Example: a 1080 px wide display gives a 1080 by 720 media frame (1080 / 1.5 = 720),
        // truncated to int for odd widths.
        mainMediaLayout.getLayoutParams().width=deviceWidth;
        mainMediaLayout.getLayoutParams().height=(int)(deviceWidth/1.5);
        // Empty strings here mean no user is logged in; onResume rereads both so a login made
        // elsewhere takes effect.
        userId= SharedPref.getKey(SeriesSingleVideoPage.this,"ID");
        token=SharedPref.getKey(SeriesSingleVideoPage.this,"TOKEN");
        seriesId=getIntent().getStringExtra("series_id");
        givenVideoId=getIntent().getStringExtra("video_id");
        // A non-empty video_id means that video is fetched and played directly, so the adapter is
        // told not to supply a first video; a missing or empty one leaves that job to the adapter.
        if (givenVideoId!=null&&!givenVideoId.equalsIgnoreCase("")){
            getFirstVideo=false;
            new AsyncSingleVideo().execute(givenVideoId);
        }else{
            getFirstVideo=true;
        }
        sendUserDetails= SharedPref.getBoolean(this,"sendUserDetails");
        subProfileId=SharedPref.getKey(SeriesSingleVideoPage.this,"SUB_PROFILE");
        EventBus.getDefault();
        // Registers this instance so the four @Subscribe methods receive TrailerEvent,
        // ProgressBarStatus, FirstVideo and VideoEvent; onDestroy unregisters it.
        EventBus.getDefault().register(this);
        thumbnail.getLayoutParams().width=deviceWidth;
        thumbnail.getLayoutParams().height=(int)(deviceWidth/1.5);
        // Only present after the activity was recreated; on a first launch the three fields keep
        // their defaults of 0, 0 and false.
        if (savedInstanceState != null) {
            mResumeWindow = savedInstanceState.getInt(STATE_RESUME_WINDOW);
            mResumePosition = savedInstanceState.getLong(STATE_RESUME_POSITION);
            mExoPlayerFullscreen = savedInstanceState.getBoolean(STATE_PLAYER_FULLSCREEN);
        }
        // Started last so every view the response handler writes to is already bound.
        new GetSeries().execute();
    }

    /**
     * Runs only for configuration changes the activity handles itself. Landscape is left alone; on
     * any other orientation the stored locale is written back into the resources, so strings keep
     * the chosen language after returning to portrait.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Checks the orientation of the screen
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
        } else {
            Log.e("orientation","changed");
            setApplicationLanguage(locale);
        }
    }
    /**
     * Saves the language code and pushes it into the default Locale and this activity's resource
     * configuration. The code "en" maps to the empty root locale, so the default unqualified
     * resources are used instead of an English-specific set; any other code becomes its own
     * Locale. API 17 and later use setLocale, older releases set the public locale field.
     */
    private void setApplicationLanguage(String appLanguage) {
        SharedPref.putKey(SeriesSingleVideoPage.this,"locale",appLanguage);
        Locale locale;
        if (appLanguage.equalsIgnoreCase("en")){
            locale = new Locale("");
        }else {
            locale = new Locale(appLanguage);
        }
        Locale.setDefault(locale);
        Configuration configuration = getResources().getConfiguration();
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
            configuration.setLocale(locale);
        }else{
            configuration.locale = locale;
        }
        getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());
    }

    /**
     * Posts a wishlist change for the current single video, identified by adminVideoId together
     * with the status held in wishlist_status. On success the server's returned status, "0" or
     * "1", drives the add or added icon and text and is copied back into wishlist_status, keeping
     * the local value in step with the server. A null response, from a JSON or IO failure, is
     * ignored.
     */
    private void postValue(){
        AsyncTask<JSONObject, JSONObject, JSONObject> asyncTaskAddToWishlist=new AsyncTask<JSONObject, JSONObject, JSONObject>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected JSONObject doInBackground(JSONObject... params) {

                // The request body carries the user id, token, video id, sub-profile id, current
                // status and the fixed device type android.
                JSONObject sendingData=new JSONObject();
                try {
                    sendingData.put("id",userId);
                    sendingData.put("token",token);
                    sendingData.put("admin_video_id",adminVideoId);
                    sendingData.put("sub_profile_id",subProfileId);
                    sendingData.put("status",wishlist_status);
                    sendingData.put("device_type","android");
                    PostHelper postHelper=new PostHelper(SeriesSingleVideoPage.this);
                    return postHelper.Post(URLUtils.addWishlist,sendingData.toString());
                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                }
                return null;

            }

            @Override
            protected void onPostExecute(JSONObject response) {
                super.onPostExecute(response);
                if (response != null){
                    Log.e("addWishList",""+response);
                    if (response.optString("success").equalsIgnoreCase("true")){
                        if (response.optString("wishlist_status").equalsIgnoreCase("0")){
                            addImage.setImageDrawable(addCircle);
                            addWishListText.setText(getResources().getString(R.string.add_to_mylist));
                            wishlist_status=response.optString("wishlist_status");
                        }else if (response.optString("wishlist_status").equalsIgnoreCase("1")) {
                            addImage.setImageDrawable(doneCircle);
                            addWishListText.setText(getResources().getString(R.string.added_to_mylist));
                            wishlist_status=response.optString("wishlist_status");
                        }
                    }else {
                        String errorCode=response.optString("error_code");
                        if (errorCode.equalsIgnoreCase("104")){

                        }
                    }
                }

            }
        };
        asyncTaskAddToWishlist.execute();
    }


    /**
     * Posts a like for adminVideoId with the user's id, token and sub-profile id. A response is
     * only logged; a null response, from a JSON or IO failure in the background step, shows the
     * connection-timeout toast.
     */
    private void likeVideo(){
        AsyncTask<JSONObject, JSONObject, JSONObject> likeVideo=new AsyncTask<JSONObject, JSONObject, JSONObject>() {
            @Override
            protected JSONObject doInBackground(JSONObject... params) {
                JSONObject sendingData=new JSONObject();
                try {
                    sendingData.put("id",userId);
                    sendingData.put("token",token);
                    sendingData.put("sub_profile_id",subProfileId);
                    sendingData.put("admin_video_id",adminVideoId);
                    sendingData.put("device_type","android");
                    PostHelper postHelper=new PostHelper(SeriesSingleVideoPage.this);
                    return postHelper.Post(URLUtils.likeVideos,sendingData.toString());
                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(JSONObject response) {
                super.onPostExecute(response);
                if (response != null){
                    Log.e("likeVideoRes",response.toString());
                    boolean success=false;
                    success=response.optString("success").equalsIgnoreCase("true");
                }else {
                    Toast.makeText(SeriesSingleVideoPage.this,R.string.con_timeout,Toast.LENGTH_LONG).show();
                }
            }
        };
        likeVideo.execute();
    }

    /**
     * Plays a trailer picked from the trailers tab. The header action bar, play button and paid
     * banner are hidden first. A trailer type of 2 is treated as a YouTube URL; any other type is
     * played as HLS, sent to the Cast receiver when a session is connected, otherwise played
     * locally with an empty ad tag.
     */
    @Subscribe
    public void onEvent(final TrailerEvent trailerEvent){
        String name=trailerEvent.getName();
        String description=trailerEvent.getDescription();
        String mp4Url=trailerEvent.getTrailerVideo();
        boolean isVideo=trailerEvent.getTrailerExists() ==1;
        int type=trailerEvent.getTrailerExists();
        String seasonId=String.valueOf(trailerEvent.getSeasonId());
        llActionBar.setVisibility(View.GONE);
        playButton.setVisibility(View.GONE);
        tvPaidLayout.setVisibility(View.GONE);
        if (type==2){
            playOnYoutube(mp4Url,name,description);
        }else {
            if (mCastSession!=null&&mCastSession.isConnected()){
                initializeCast(trailerEvent.getName(),trailerEvent.getDescription(),trailerEvent.getTrailerVideo(),trailerEvent.getTrailerImage());
            }else{
                // initializeExoPlayer builds a new player and overwrites the field, so the old one
                // is released here first or it would keep decoding and holding its resources.
                if (exoPlayer!=null){
                    exoPlayer.release();
                }
                initializeExoPlayer(mp4Url,name,"",description);
            }
        }
    }

    /**
     * Only builds the listener; it is attached in onResume and detached in onPause. Of its
     * callbacks, only onSessionStarted changes state, by storing the new session in mCastSession;
     * the rest log session transitions.
     */
    private void initCastListerner() {
        managerListener = new SessionManagerListener<CastSession>() {
            @Override
            public void onSessionStarting(CastSession session) {
                Toast.makeText(SeriesSingleVideoPage.this, R.string.castSessionStarting,Toast.LENGTH_LONG).show();
            }

            @Override
            public void onSessionStarted(CastSession session, String sessionId) {
                Toast.makeText(SeriesSingleVideoPage.this,"SessionStarted",Toast.LENGTH_LONG);
                Log.e("CastSessionStarting","Called");
                // From here on, playback requests take the cast branches wherever
                // mCastSession.isConnected() is checked.
                mCastSession= session;
            }

            @Override
            public void onSessionStartFailed(CastSession session, int error) {
                Log.e("castData","castSessinFailed"+error);
            }

            @Override
            public void onSessionEnding(CastSession session) {
                Log.e("castData","cast session ending");
            }

            @Override
            public void onSessionEnded(CastSession session, int error) {
                Log.e("castData","castSessionEnded"+error);
            }

            @Override
            public void onSessionResuming(CastSession session, String sessionId) {
                Log.e("castData","castSessionResuming"+sessionId);
            }

            @Override
            public void onSessionResumed(CastSession session, boolean wasSuspended) {
                Log.e("castData","castSessionResumed");
            }

            @Override
            public void onSessionResumeFailed(CastSession session, int error) {
                Log.e("castData","castSessionResumeFailed"+error);
            }

            @Override
            public void onSessionSuspended(CastSession session, int reason) {
                Log.e("castData","castSessionSuspended"+reason);
            }
        };
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A login made from this page's prompts is in force when the user comes back.
        userId= SharedPref.getKey(SeriesSingleVideoPage.this,"ID");
        token=SharedPref.getKey(SeriesSingleVideoPage.this,"TOKEN");

        // Attaches the session listener while the page is visible (onPause detaches it), so
        // sessions started from the cast button reach mCastSession.
        if (castContext != null) {
            castContext.getSessionManager()
                    .addSessionManagerListener(managerListener, CastSession.class);
        }
    }

    /**
     * Posted when another component has finished loading; it only hides the page's loading
     * spinner.
     */
    @Subscribe
    public void  onEvent(ProgressBarStatus progressBarStatus){
        pbSingleVideo.setVisibility(View.GONE);
    }

    /**
     * Sets up the header for the first video and arms the play button, but only while no player
     * has been started. The play tap is routed by seriesAvailability: "1" opens plans, "2" fetches
     * payment options (both asking for login first when the user is logged out), and "3" plays by
     * video type. Types 1, 4 and 5 play as HLS, through Cast when connected, otherwise in
     * ExoPlayer with the event's ad tag; type 2 plays in the YouTube frame; any other type does
     * nothing.
     */
    @Subscribe
    public void onEvent(final FirstVideo firstVideo){
        if (!playerIntialized){
            wishlist_status=firstVideo.getWishlist_status();
            is_liked=firstVideo.getIs_liked();
            sharelink=firstVideo.getSharelink();
            adminVideoId=firstVideo.getAdminVideoId();
            if (SharedPref.getKey(this,"ID")==null||SharedPref.getKey(this,"ID").equalsIgnoreCase("")){

            }else{

            }
            // Any value other than "0" counts as already on the list and shows the done icon.
            if (wishlist_status.equalsIgnoreCase("0")){
                addImage.setImageDrawable(addCircle);
                addWishListText.setText(getResources().getString(R.string.add_to_mylist));
            }else {
                addImage.setImageDrawable(doneCircle);
                addWishListText.setText(getResources().getString(R.string.added_to_mylist));
            }
            // This button toggles the series-level wishlist through AsyncAddToWishList, keyed by
            // seriesId, not the single-video postValue call.
            ivBookmark.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new AsyncAddToWishList().execute();
                }
            });
            // Both share controls send the same plain-text ACTION_SEND intent with sharelink as
            // the text.
            ivShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent();
                    i.setAction(Intent.ACTION_SEND);
                    i.putExtra(Intent.EXTRA_TEXT, sharelink);
                    i.setType("text/plain");
                    startActivity(i);

                }
            });
            findViewById(R.id.share).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent();
                    i.setAction(Intent.ACTION_SEND);
                    i.putExtra(Intent.EXTRA_TEXT, sharelink);
                    i.setType("text/plain");
                    startActivity(i);
                }
            });
            pbSingleVideo.setVisibility(View.GONE);
            // The play button stays hidden only if a local player exists and has moved past
            // position 0; e.g. after returning to a video paused at 42 s it stays hidden, while a
            // fresh page shows it.
            if (exoPlayer!=null){
                if (exoPlayer.getCurrentPosition()!=0){
                    playButton.setVisibility(View.GONE);
                }else{
                    playButton.setVisibility(View.VISIBLE);
                }
            }else{
                playButton.setVisibility(View.VISIBLE);
            }
            playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (seriesAvailability.equalsIgnoreCase("1")){
                        if(!SharedPref.getKey(SeriesSingleVideoPage.this,"ID").equalsIgnoreCase("")
                                &&!SharedPref.getKey(SeriesSingleVideoPage.this,"TOKEN").equalsIgnoreCase("")){
                            startActivity(new Intent(SeriesSingleVideoPage.this,PlansAcitivitySingle.class));
                        }else {
                            raiseDailog(getResources().getString(R.string.playNow));
                        }
                    }else if (seriesAvailability.equalsIgnoreCase("2")){
                        if(!SharedPref.getKey(SeriesSingleVideoPage.this,"ID").equalsIgnoreCase("")
                                &&!SharedPref.getKey(SeriesSingleVideoPage.this,"TOKEN").equalsIgnoreCase("")){
                            new AsyncGetPaymentTypes().execute(seriesId,"series");
                        }else {
                            raiseDailog(getResources().getString(R.string.playNow));
                        }
                    }
                    else if (seriesAvailability.equalsIgnoreCase("3")) {
                        // The like and share bar is shown only to logged-in users, but playback
                        // itself proceeds either way.
                        if(!SharedPref.getKey(SeriesSingleVideoPage.this,"ID").equalsIgnoreCase("")
                                &&!SharedPref.getKey(SeriesSingleVideoPage.this,"TOKEN").equalsIgnoreCase("")){
                            llActionBar.setVisibility(View.VISIBLE);
                        }else {
                            llActionBar.setVisibility(View.GONE);
                        }
                        if (firstVideo.getVideotype().equalsIgnoreCase("1")
                                ||firstVideo.getVideotype().equalsIgnoreCase("4")
                                ||firstVideo.getVideotype().equalsIgnoreCase("5")){
                            if (mCastSession!=null&&mCastSession.isConnected()){
                                // An idle receiver loads this video right away; a receiver already
                                // playing something makes the user choose between playing now and
                                // queueing.
                                if (mCastSession.getRemoteMediaClient().getPlayerState()==MediaStatus.PLAYER_STATE_IDLE){
                                    MediaMetadata metadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);
                                    metadata.putString(MediaMetadata.KEY_TITLE, firstVideo.getTitle());
                                    metadata.putString(MediaMetadata.KEY_SUBTITLE, firstVideo.getDescription());
                                    Uri castImage=Uri.parse(firstVideo.getDefaultImage());
                                    WebImage image=new WebImage(castImage);
                                    metadata.addImage(image);
                                    String mediaUrl=firstVideo.getUrl();
                                    MediaInfo mediaInfo = new MediaInfo.Builder(mediaUrl)
                                            .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
                                            .setContentType("application/x-mpegURL")
                                            .setMetadata(metadata)
                                            .build();
                                    Log.e("castSession","started2");
                                    final RemoteMediaClient remoteMediaClient=mCastSession.getRemoteMediaClient();
                                    if (exoPlayer!=null){
                                        // Passes the local position in milliseconds as the start
                                        // point, so casting picks up where local playback stopped;
                                        // with no local player it starts from the beginning.
                                        remoteMediaClient.load(mediaInfo,true,exoPlayer.getCurrentPosition());
                                    }else{
                                        remoteMediaClient.load(mediaInfo,true);
                                    }
                                }else{
                                    createSelectionDialog(firstVideo.getTitle(),firstVideo.getDescription(),firstVideo.getUrl(),firstVideo.getDefaultImage());
                                }
                            }else {
                                initializeExoPlayer(firstVideo.getUrl(),firstVideo.getTitle(),firstVideo.getAdtag(),firstVideo.getDescription());
                            }
                        }
                        else if (firstVideo.getVideotype().equalsIgnoreCase("2")){
                            // The YouTube frame gets the same 3:2 size as the other media frames
                            // before the player is initialized.
                            youTubePlayerSupportFragment.getView().setVisibility(View.VISIBLE);
                            youTubePlayerSupportFragment.getView().getLayoutParams().width=deviceWidth;
                            youTubePlayerSupportFragment.getView().getLayoutParams().height=(int)(deviceWidth/1.5);
                            initializeYoutubePlayer(firstVideo.getUrl(),firstVideo.getTitle(),firstVideo.getDescription());
                        }
                    }
                }
            });
        }

    }

    /**
     * Non-cancelable list dialog offering Play now at index 0 and Add to queue at index 1; the
     * switch relies on that order, so reordering options must also reorder the cases. Both choices
     * need a connected mCastSession, which is the only state callers reach this from.
     */
    private void createSelectionDialog(final String title, final String description, final String mediaUrl, final String defaultImage) {
        AlertDialog.Builder builder=new AlertDialog.Builder(SeriesSingleVideoPage.this,R.style.AlertDialogTheme);
        builder.setCancelable(false);
        String[] options={getResources().getString(R.string.playNow),getResources().getString(R.string.addToQueue)};
        builder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which){
                    case 0:
                        playItem(title,description,mediaUrl,defaultImage);
                        break;
                    case 1:
                        addQueue(title,description,mediaUrl,defaultImage);
                        break;
                }
            }
        });
        builder.show();
    }

    /**
     * Appends a video to the Cast receiver's queue. Local playback is paused first so both devices
     * do not play at once. The media is declared as buffered HLS with the x-mpegURL content type,
     * and the queue item is set to autoplay and to preload 10 seconds before the previous item
     * ends.
     */
    private void addQueue(String title, String description, final String mediaUrl, String defaultImage) {
        if (exoPlayer!=null){
            exoPlayer.setPlayWhenReady(false);
        }
        MediaMetadata metadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);
        metadata.putString(MediaMetadata.KEY_TITLE, title);
        metadata.putString(MediaMetadata.KEY_SUBTITLE, description);
        Uri castImage=Uri.parse(defaultImage);
        WebImage image=new WebImage(castImage);
        metadata.addImage(image);
        MediaInfo mediaInfo = new MediaInfo.Builder(mediaUrl)
                .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
                .setContentType("application/x-mpegURL")
                .setMetadata(metadata)
                .build();
        MediaQueueItem item = new MediaQueueItem.Builder(mediaInfo)
                .setAutoplay(true)
                .setPreloadTime(10)
                .build();
        final RemoteMediaClient remoteMediaClient=mCastSession.getRemoteMediaClient();
        // One-shot listener that detaches itself at the first status update after the request is
        // sent.
        remoteMediaClient.addListener(new RemoteMediaClient.Listener() {
            @Override
            public void onStatusUpdated() {
                remoteMediaClient.removeListener(this);
            }

            @Override
            public void onMetadataUpdated() {

            }

            @Override
            public void onQueueStatusUpdated() {

            }

            @Override
            public void onPreloadStatusUpdated() {

            }

            @Override
            public void onSendingRemoteMediaRequest() {

            }

            @Override
            public void onAdBreakStatusUpdated() {

            }
        });
        // Inserting before MediaQueueItem.INVALID_ITEM_ID appends the item at the end of the
        // receiver's queue instead of interrupting what is playing.
        remoteMediaClient.queueInsertItems(new MediaQueueItem[] {item}, MediaQueueItem.INVALID_ITEM_ID, null);
        // The toast appears once the request is sent, not when the receiver confirms the insert.
        Toast.makeText(SeriesSingleVideoPage.this,R.string.AddedToQueue,Toast.LENGTH_SHORT).show();
    }

    /**
     * Replaces whatever the Cast receiver is playing with this video, autoplaying it. The local
     * player is paused and its position, in milliseconds, is used as the start point; without a
     * local player playback starts from 0.
     */
    private void playItem(String title, String description, final String mediaUrl, String defaultImage) {
        if (exoPlayer != null) {
            exoPlayer.setPlayWhenReady(false);
        }
        MediaMetadata metadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);
        metadata.putString(MediaMetadata.KEY_TITLE, title);
        metadata.putString(MediaMetadata.KEY_SUBTITLE, description);
        Uri castImage = Uri.parse(defaultImage);
        WebImage image = new WebImage(castImage);
        metadata.addImage(image);
        MediaInfo mediaInfo = new MediaInfo.Builder(mediaUrl)
                .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
                .setContentType("application/x-mpegURL")
                .setMetadata(metadata)
                .build();
        Log.e("castSession", "started2");
        final RemoteMediaClient remoteMediaClient = mCastSession.getRemoteMediaClient();
        remoteMediaClient.addListener(new RemoteMediaClient.Listener() {
            @Override
            public void onStatusUpdated() {
                remoteMediaClient.removeListener(this);
            }

            @Override
            public void onMetadataUpdated() {

            }

            @Override
            public void onQueueStatusUpdated() {

            }

            @Override
            public void onPreloadStatusUpdated() {

            }

            @Override
            public void onSendingRemoteMediaRequest() {

            }

            @Override
            public void onAdBreakStatusUpdated() {

            }
        });
        if (exoPlayer != null) {
            remoteMediaClient.load(mediaInfo, true, exoPlayer.getCurrentPosition());
        } else {
            remoteMediaClient.load(mediaInfo, true);
        }
    }

    /**
     * Shows a non-cancelable prompt reading the PleaseLogin text, a space and the given action
     * text; Login opens the login screen, and onResume rereads the stored credentials when the
     * user returns.
     */
    private void raiseDailog(String string) {
        AlertDialog.Builder builder=new AlertDialog.Builder(SeriesSingleVideoPage.this,R.style.AlertDialogTheme);
        builder.setMessage(getResources().getString(R.string.PleaseLogin)+" "+string);
        builder.setCancelable(false);
        builder.setPositiveButton(getResources().getString(R.string.login), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent=new Intent(SeriesSingleVideoPage.this,Login.class);
                startActivity(intent);
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(getResources().getString(R.string.dismiss), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Switches playback to an episode picked in the tabs. Unlike onEvent(FirstVideo) it is not
     * guarded by playerIntialized, so every event rebinds the buttons and may replace the running
     * player. Nothing plays unless availability is "3"; type 2 goes to YouTube or Cast, and types
     * 1, 4 and 5 release both local players and then go to Cast or ExoPlayer.
     */
    @Subscribe
    public void onEvent(final VideoEvent videoEvent){
        wishlist_status=videoEvent.getWishlistStatus();
        is_liked=videoEvent.getIsLiked();
        sharelink=videoEvent.getShareLink();
        adminVideoId=videoEvent.getAdminVideoId();
        if (wishlist_status.equalsIgnoreCase("0")){
            addImage.setImageDrawable(addCircle);
            addWishListText.setText(getResources().getString(R.string.add_to_mylist));
        }else {
            addImage.setImageDrawable(doneCircle);
            addWishListText.setText(getResources().getString(R.string.added_to_mylist));
        }
        ivBookmark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AsyncAddToWishList().execute();
            }
        });
        ivShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent();
                i.setAction(Intent.ACTION_SEND);
                i.putExtra(Intent.EXTRA_TEXT, sharelink);
                i.setType("text/plain");
                startActivity(i);
            }
        });
        findViewById(R.id.share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent();
                i.setAction(Intent.ACTION_SEND);
                i.putExtra(Intent.EXTRA_TEXT, sharelink);
                i.setType("text/plain");
                startActivity(i);
            }
        });
        // The action bar needs both stored ID and TOKEN to be non-empty; either missing hides it.
        if (!SharedPref.getKey(this,"ID").equalsIgnoreCase("")
                &&!SharedPref.getKey(this,"TOKEN").equalsIgnoreCase("")){
            llActionBar.setVisibility(View.VISIBLE);
        }else {
            llActionBar.setVisibility(View.GONE);
        }
        if (videoEvent.getAvailability().equalsIgnoreCase("3")) {
            if(videoEvent.getVideotype().equalsIgnoreCase("2")){
                // Stored so onInitializationSuccess can extract the id; playOnYoutube later
                // overwrites it with the bare id if the pattern matches.
                videoUrl=videoEvent.url;
                if (mCastSession!=null&&mCastSession.isConnected()){
                    initializeCast(videoEvent.getTitle(),videoEvent.getDescription(),videoEvent.getUrl(),videoEvent.getDefaultImage());
                }else{
                    playOnYoutube(videoEvent.getUrl(),videoEvent.getTitle(),videoEvent.getDescription());
                }
            }
            else if (videoEvent.getVideotype().equalsIgnoreCase("1")
                    ||videoEvent.getVideotype().equalsIgnoreCase("4")
                    ||videoEvent.getVideotype().equalsIgnoreCase("5")){
                if (exoPlayer!=null){
                    exoPlayer.release();
                }
                // Nulling it as well as releasing it means later checks see no YouTube player to
                // release twice.
                if (localYouTubePlayer!=null){
                    localYouTubePlayer.release();
                    localYouTubePlayer=null;
                }
                if (mCastSession!=null&&mCastSession.isConnected()){
                    initializeCast(videoEvent.getTitle(),videoEvent.getDescription(),videoEvent.getUrl(),videoEvent.getDefaultImage());
                }else{
                    initializeExoPlayer(videoEvent.getUrl(),videoEvent.getTitle(),videoEvent.getAdTag(),videoEvent.getDescription());
                }
            }
        }

    }

    /**
     * Sends a video to the connected Cast receiver. The caller must have checked that mCastSession
     * is non-null and connected, since the receiver state is read without a check. An idle
     * receiver loads the video at once, starting from the local player's position when one exists;
     * a busy one leads to the play-now or queue dialog.
     */
    public void initializeCast(String title,String description,String mediaUrl,String defaultImage) {
        if (mCastSession.getRemoteMediaClient().getPlayerState()==MediaStatus.PLAYER_STATE_IDLE){
            MediaMetadata metadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);
            metadata.putString(MediaMetadata.KEY_TITLE, title);
            metadata.putString(MediaMetadata.KEY_SUBTITLE, description);
            Uri castImage=Uri.parse(defaultImage);
            WebImage image=new WebImage(castImage);
            metadata.addImage(image);
            MediaInfo mediaInfo = new MediaInfo.Builder(mediaUrl)
                    .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
                    .setContentType("application/x-mpegURL")
                    .setMetadata(metadata)
                    .build();
            Log.e("castSession","started2");
            final RemoteMediaClient remoteMediaClient=mCastSession.getRemoteMediaClient();
            if (exoPlayer!=null){
                remoteMediaClient.load(mediaInfo,true,exoPlayer.getCurrentPosition());
            }else{
                remoteMediaClient.load(mediaInfo,true);
            }
        }else{
            createSelectionDialog(title,description,mediaUrl,defaultImage);
        }
    }

    /**
     * Switches the page from poster to local player and starts HLS playback of url. It marks a
     * player as started, swaps the toolbar and poster out for the player overlay, binds the
     * overlay's back, fullscreen and quality controls, and builds a fresh fullscreen dialog. A new
     * SimpleExoPlayer is created with an adaptive track selector and a default bandwidth meter;
     * the caller must release any previous player first, because the field is overwritten here.
     */
    private void initializeExoPlayer(String url, String title,String adTag,String description){
        playerIntialized=true;
        pbSingleVideo.setVisibility(View.VISIBLE);
        pbSingleVideo.setVisibility(View.VISIBLE);
        exoPlayerView.setVisibility(View.VISIBLE);
        // The toolbar is hidden because the player overlay supplies its own back arrow and title.
        singleVideoToolbar.setVisibility(View.GONE);
        singleVideoToolbar.setNavigationIcon(null);
        exoPlayerView.getLayoutParams().width=deviceWidth;
        exoPlayerView.getLayoutParams().height=(int)(deviceWidth/1.5);
        thumbnail.setVisibility(View.GONE);
        playButton.setVisibility(View.GONE);
        llBanner.setVisibility(View.GONE);
        tvThumbTitleDown.setVisibility(View.VISIBLE);
        tvThumbTitleDown.setText(title);
        tvThumbDescription.setText(description);
        if (youTubePlayerSupportFragment!=null){
            youTubePlayerSupportFragment.getView().setVisibility(View.GONE);
        }
        tvVideoName=(TextView)findViewById(R.id.tv_video_name);
        tvVideoName.setText(title);
        fullScreenToggle=(ImageView)findViewById(R.id.exo_fullscreen_toggle);
        qulityIcon=(ImageView)findViewById(R.id.exo_quality_icon);
        imgBack=(ImageView)findViewById(R.id.img_back_video);
        closedCaptions=(ImageView) findViewById(R.id.exo_closed_caption_icon);
        closedCaptions.setVisibility(View.GONE);
        imgBack.setVisibility(View.VISIBLE);
        tvVideoName.setVisibility(View.VISIBLE);
        // Inside fullscreen the arrow only returns to the inline layout; otherwise it releases the
        // player and closes the page.
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fullscreen){
                    closeFullscreenDialog();
                }else{
                    exoPlayer.release();
                    finish();
                }
            }
        });
        // The dialog must exist before the fullscreen toggle below can open it.
        initFullscreenDialog();
        fullScreenToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens or closes fullscreen depending on mExoPlayerFullscreen.
                if (!mExoPlayerFullscreen) {
                    openFullscreenDialog();
                } else {
                    closeFullscreenDialog();
                }
            }
        });

        Handler handler = new Handler();
        DefaultBandwidthMeter defaultBandwidthMeter=new DefaultBandwidthMeter();
        ExoTrackSelection.Factory videoTrackSelectionFactory =
                new AdaptiveTrackSelection.Factory();
        final DefaultTrackSelector trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);
        exoPlayer = new SimpleExoPlayer.Builder(this).setTrackSelector(trackSelector).setLoadControl(new DefaultLoadControl()).setBandwidthMeter(defaultBandwidthMeter).build();
        exoPlayerView.setPlayer(exoPlayer);
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        DataSource.Factory dataSourceFactory =
                new DefaultDataSourceFactory(SeriesSingleVideoPage.this,
                        Util.getUserAgent(SeriesSingleVideoPage.this, "Exo2"),
                        bandwidthMeter
                );
        ExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
        // The source is always built as HLS, so url must point to an HLS playlist; other formats
        // fail when the player loads them.
        MediaSource mediaSource = new HlsMediaSource.Factory(dataSourceFactory).createMediaSource(Uri.parse(url));
        ConcatenatingMediaSource concatenatingMediaSource = new ConcatenatingMediaSource();
        concatenatingMediaSource.addMediaSource(mediaSource);
        ImaAdsLoader imaAdsLoader = new ImaAdsLoader(SeriesSingleVideoPage.this, Uri.parse(adTag));
        MediaSource mediaSourceAd=new AdsMediaSource(mediaSource,new DataSpec(Uri.parse(adTag)),adTag,new DefaultMediaSourceFactory(dataSourceFactory),imaAdsLoader,exoPlayerView);
        // Prepares the concatenating source, which holds just the one HLS item, and starts playing
        // as soon as it is ready.
        exoPlayer.prepare(concatenatingMediaSource);
        exoPlayer.setPlayWhenReady(true);
        exoPlayer.addListener(new Player.EventListener() {
            @Override
            public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {

            }

            @Override
            public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

            }

            @Override
            public void onLoadingChanged(boolean isLoading) {

            }

            // Shows the spinner only while buffering; ready, ended and idle all hide it.
            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                if (playbackState== Player.STATE_BUFFERING){
                    pbSingleVideo.setVisibility(View.VISIBLE);
                }
                else if (playbackState==Player.STATE_READY){
                    pbSingleVideo.setVisibility(View.GONE);
                }else if (playbackState==Player.STATE_ENDED){
                    pbSingleVideo.setVisibility(View.GONE);
                }else if (playbackState==Player.STATE_IDLE){
                    pbSingleVideo.setVisibility(View.GONE);
                }
            }

            @Override
            public void onRepeatModeChanged(int repeatMode) {

            }

            @Override
            public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

            }

            @Override
            public void onPlayerError(ExoPlaybackException error) {

            }

            @Override
            public void onPositionDiscontinuity(int reason) {

            }

            @Override
            public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

            }

            @Override
            public void onSeekProcessed() {

            }
        });

        // Opens the track selection dialog for renderer index 0, which in the player's default
        // renderer order is video, with adaptive selection and a disable option allowed. Before
        // the tracks are known getCurrentMappedTrackInfo returns null, and a tracks-empty toast is
        // shown instead.
        qulityIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    MappingTrackSelector.MappedTrackInfo mappedTrackInfo=trackSelector.getCurrentMappedTrackInfo();
                    if (mappedTrackInfo!=null){
                        int rendererTypeIndex = 0;
                        int rendererType = mappedTrackInfo.getRendererType(rendererTypeIndex);
                        String title=getResources().getString(R.string.quality);
                        new TrackSelectionDialogBuilder(SeriesSingleVideoPage.this, title, trackSelector, rendererTypeIndex)
                                .setShowDisableOption(true).setAllowAdaptiveSelections(true).build().show();
                    }else {
                        Toast.makeText(SeriesSingleVideoPage.this,getResources().getString(R.string.TracksEmpty),Toast.LENGTH_LONG).show();
                    }
                }catch (NullPointerException e){
                    e.printStackTrace();
                    Log.e("exception",e.toString());
                }
            }
        });
    }

    /**
     * Unregisters from EventBus and, if a local player exists, reads its position in milliseconds,
     * formats it as hour:minute:second and releases the player. Example: 3,725,000 ms gives 3725
     * s, so second = 3725 % 60 = 5, minute = 62 % 60 = 2, hour = 1, formatted as 1:2:5. The raw
     * millisecond value is reported only when it exceeds 15 and sendUserDetails is set; that task
     * reads userId, token and adminVideoId from this instance when it runs.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (exoPlayer!=null){
            current_watched_time=exoPlayer.getCurrentPosition();
            long second = (current_watched_time / 1000) % 60;
            long minute = (current_watched_time / (1000 * 60)) % 60;
            long hour = (current_watched_time / (1000 * 60 * 60)) % 24;
            String watch_time = String.format("%d:%d:%d", hour, minute, second);
            if (current_watched_time>15&&sendUserDetails){
                new AsyncContinueWatching().execute(String.valueOf(current_watched_time));
            }
            exoPlayer.release();
        }
    }

    /**
     * Creates a black, titleless full-screen dialog. Its back press first moves the player back
     * inline if fullscreen, then lets the dialog dismiss itself.
     */
    private void initFullscreenDialog() {

        mFullScreenDialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen) {
            @Override
            public void onBackPressed() {
                if (mExoPlayerFullscreen)
                    closeFullscreenDialog();
                super.onBackPressed();
            }
        };
    }

    /**
     * Pauses local playback while the page is hidden and detaches the cast listener attached in
     * onResume.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (exoPlayer!=null){
            exoPlayer.setPlayWhenReady(false);
        }
        if (castContext != null) {
            castContext.getSessionManager()
                    .removeSessionManagerListener(managerListener, CastSession.class);
        }
    }

    /**
     * Returns the player from the fullscreen dialog to main_media_frame, sized to 3:2 again, and
     * locks the orientation to portrait. The view is removed from its current parent before
     * addView, because a view that still has a parent cannot be added elsewhere.
     */
    private void closeFullscreenDialog() {
        tvVideoName.setVisibility(View.VISIBLE);
        imgBack.setVisibility(View.VISIBLE);
        fullscreen=false;
        exoPlayerView.getLayoutParams().width=deviceWidth;
        exoPlayerView.getLayoutParams().height=(int)(deviceWidth/1.5);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        ((ViewGroup) subVideoLayout.getParent()).removeView(subVideoLayout);
        ((FrameLayout) findViewById(R.id.main_media_frame)).addView(subVideoLayout);
        mExoPlayerFullscreen = false;
        if (mFullScreenDialog!=null){
            mFullScreenDialog.dismiss();
        }
        fullScreenToggle.setBackground(ContextCompat.getDrawable(this,R.drawable.ic_fullscreen_expand));
        subVideoLayout.setFocusable(true);

    }

    /**
     * Locks landscape, moves subVideoLayout from the inline frame into the fullscreen dialog at
     * full size and flips the toggle icon. The dialog is shown, and the player view stretched to
     * MATCH_PARENT, only while the activity is not finishing, so no dialog is opened over a
     * closing activity.
     */
    private void openFullscreenDialog() {
        tvVideoName.setVisibility(View.VISIBLE);
        imgBack.setVisibility(View.VISIBLE);
        fullscreen=true;
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        ((ViewGroup) subVideoLayout.getParent()).removeView(subVideoLayout);
        mFullScreenDialog.addContentView(subVideoLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        fullScreenToggle.setBackground(ContextCompat.getDrawable(this,R.drawable.ic_fullscreen_shrink));
        mExoPlayerFullscreen = true;
        if (!isFinishing()) {
            mFullScreenDialog.show();
            exoPlayerView.getLayoutParams().width=ViewGroup.LayoutParams.MATCH_PARENT;
            exoPlayerView.getLayoutParams().height=ViewGroup.LayoutParams.MATCH_PARENT;
        }
    }

    /**
     * Stops and releases both local players, nulling each field, then shows the YouTube frame and
     * initializes the player for url.
     */
    private void playOnYoutube(String url,String name,String description){
        if (localYouTubePlayer!=null){
            localYouTubePlayer.release();
            localYouTubePlayer=null;
        }
        if (exoPlayer!=null){
            exoPlayer.release();
            exoPlayer=null;
        }
        youTubePlayerSupportFragment.getView().setVisibility(View.VISIBLE);
        initializeYoutubePlayer(url,name,description);
    }

    /**
     * Extracts the YouTube video id and, if one is found, hides the other media views and
     * initializes the YouTube fragment. The pattern takes the text after watch?v=, /videos/ or
     * embed/ up to the first #, & or ?; e.g. a URL ending in watch?v=abc123&t=5 yields abc123.
     * With no match the fragment is not initialized, while the toolbar stays hidden and the title
     * and description are still set.
     */
    private void initializeYoutubePlayer(String mp4Url,String name,String description){
        playerIntialized=true;
        youTubePlayerSupportFragment.getView().getLayoutParams().width=deviceWidth;
        youTubePlayerSupportFragment.getView().setBackgroundColor(Color.BLACK);
        youTubePlayerSupportFragment.getView().getLayoutParams().height=(int)(deviceWidth/1.5);
        Pattern p = Pattern.compile("(?<=watch\\?v=|/videos/|embed\\/)[^#\\&\\?]*");
        Matcher m = p.matcher(mp4Url);
        singleVideoToolbar.setVisibility(View.GONE);
        llBanner.setVisibility(View.GONE);
        tvThumbTitleDown.setVisibility(View.VISIBLE);
        tvThumbTitleDown.setText(name);
        tvThumbDescription.setText(description);
        if (m.find()) {
            pbSingleVideo.setVisibility(View.GONE);
            exoPlayerView.setVisibility(View.GONE);
            thumbnail.setVisibility(View.GONE);
            playButton.setVisibility(View.GONE);
            videoUrl=m.group();
            Log.e("MainVideo",""+videoUrl);
            // The API key field is passed with this activity as listener; the result arrives in
            // onInitializationSuccess or onInitializationFailure, with videoUrl now holding the
            // bare id.
            youTubePlayerSupportFragment.initialize(API,this);
        }
    }

    /**
     * Builds the tabs in a fixed order: Seasons when isSeason is "1", Episodes otherwise; then
     * Trailers only when trailerVideos is non-empty; then More info. The tab count and the same
     * trailer data go to SinglePagerAdapter, which must map pages in that order. Tabs are
     * appended, so this expects an empty TabLayout and is called once per series response.
     */
    private void createTabs(String seasonData) {
        if (isSeason.equalsIgnoreCase("1")){
            tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.seasons)));
        }else{
            tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.episodes)));
        }
        if (trailerVideos.length()>0){
            tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.trailers)));
        }
        tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.moreInfo)));
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        // seasonData is the seasons JSON for seasonal series and "" otherwise. getFirstVideo
        // is true only when no video_id extra was given.
        SinglePagerAdapter adapter=new SinglePagerAdapter(getSupportFragmentManager(), tabLayout.getTabCount(),seasonData,seriesId,isSeason,name,description,trailerVideos,producter,director,cast,writer,getFirstVideo);
        viewPager.setOffscreenPageLimit(0);
        viewPager.setAdapter(adapter);
        // Keeps the pair in step both ways: swiping the pager selects the matching tab, and
        // tapping a tab moves the pager.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    /**
     * Fetches the series details by GET, adding the user's id and token only when sendUserDetails
     * is set. IO and JSON failures are logged and yield null.
     */
    private class GetSeries extends AsyncTask<Void,Void, JSONObject> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(Void... params) {
            GetHelper getHelper=new GetHelper(SeriesSingleVideoPage.this);
            if (sendUserDetails){
                try {
                    return getHelper.run(URLUtils.series+"?id="+userId+"&token="+token+"&series_id="+seriesId+"&content_type="+"series"+"&device_type="+"android");
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }else {
                try {
                    return getHelper.run(URLUtils.series+"?series_id="+seriesId+"&content_type="+"series"+"&device_type="+"android");
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        /**
         * The loader is always hidden and the content shown, even when the request failed; a null
         * response gives the timeout toast, and a non-success response shows the server's
         * error_messages.
         */
        @Override
        protected void onPostExecute(JSONObject response) {
            super.onPostExecute(response);
            mkLoader.setVisibility(View.GONE);
            nsSeries.setVisibility(View.VISIBLE);
            if (response != null){
                Log.e("sereiesRes",response.toString());
                // Set before any tab building, since createTabs reads it to decide on the trailers
                // tab.
                trailerVideos=response.optJSONArray("trailer_videos");
                tvThumbDescription.setVisibility(View.VISIBLE);
                ivSeriesBookmark.setVisibility(View.VISIBLE);
                tvSeeMore.setVisibility(View.VISIBLE);
                if (response.optString("success").equalsIgnoreCase("true")){
                    JSONObject object=response.optJSONObject("series");
                    producter=object.optString("producer");
                    director=object.optString("director");
                    cast=object.optString("actor");
                    writer=object.optString("writer");
                    isSeason=object.optString("is_season");
                    seriesAvailability=object.optString("availability");
                    // The price text is concatenated without separators: the Pay string, the
                    // amount, then the toContinue string. ppv_sub_amt is used when user_type is
                    // "1" and ppv_nor_amt when it is "0"; any other user_type leaves the banner
                    // text unchanged.
                    if (seriesAvailability.equalsIgnoreCase("1")){
                        tvPaidLayout.setVisibility(View.VISIBLE);
                        tvPaidLayout.setText(getResources().getString(R.string.SubscribeToWatchVideo));
                    }else if (seriesAvailability.equalsIgnoreCase("2")){
                        tvPaidLayout.setVisibility(View.VISIBLE);
                        if (object.optString("user_type").equalsIgnoreCase("1")){
                            tvPaidLayout.setText(getResources().getString(R.string.Pay)+object.optString("ppv_sub_amt")+getResources().getString(R.string.toContinue));
                        }else if (object.optString("user_type").equalsIgnoreCase("0"))
                            tvPaidLayout.setText(getResources().getString(R.string.Pay)+object.optString("ppv_nor_amt")+getResources().getString(R.string.toContinue));
                    }
                    // Seasonal series build their tabs inside parseJsonData from the season list;
                    // others fill the header here and get tabs with an empty season string.
                    if (object.optString("is_season").equalsIgnoreCase("1")){
                        parseJsonData(response);
                    }else {
                        parseSeriesData(response);
                        createTabs("");
                    }
                    // A status of 0 shows the empty heart and any value of 1 or more the filled
                    // one; a negative value leaves the icon as it was.
                    if (object.optInt("wishlist_status")==0){
                        ivSeriesBookmark.setImageDrawable(getResources().getDrawable(R.drawable.heart));
                    }else if (object.optInt("wishlist_status")>=1){
                        ivSeriesBookmark.setImageDrawable(getResources().getDrawable(R.drawable.heart_filled));
                    }
                }else {
                    Toast.makeText(SeriesSingleVideoPage.this,response.optString("error_messages"),Toast.LENGTH_LONG).show();
                }
            }else {
                Toast.makeText(SeriesSingleVideoPage.this,R.string.con_timeout,Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Copies the series fields used by the header and the adapter, switches the header from player
     * to poster and loads the poster with Glide, skipping the load while the activity is
     * finishing.
     */
    private void parseSeriesData(JSONObject response) {
        JSONObject series=response.optJSONObject("series");
        id=series.optString("id");
        name=series.optString("name");
        description=series.optString("raw_description");
        position=series.optString("position");
        isSeason=series.optString("is_season");
        categoryid=series.optString("category_id");
        subCategoryId=series.optString("sub_category_id");
        posterUrl=series.optString("poster");
        isSeason=series.optString("is_season");
        Log.e("img341",posterUrl);
        exoPlayerView.setVisibility(View.GONE);
        thumbnail.setVisibility(View.VISIBLE);
        if (!isFinishing()){
            Glide.with(SeriesSingleVideoPage.this).load(posterUrl).into(thumbnail);
        }
        tvThumbTitleDown.setText(name);
        tvThumbDescription.setText(description);
    }

    /**
     * Fills the header just like parseSeriesData, then reduces season_videos to an array of {id,
     * name} objects built from each entry's season_id and season_name, and passes its JSON text to
     * createTabs. Example: two entries with season ids 7 and 8 give a two-element array in the
     * same order. An entry whose put throws is logged and left out.
     */
    private void parseJsonData(JSONObject response) {
        JSONObject series=response.optJSONObject("series");
        id=series.optString("id");
        name=series.optString("name");
        description=series.optString("raw_description");
        position=series.optString("position");
        isSeason=series.optString("is_season");
        categoryid=series.optString("category_id");
        subCategoryId=series.optString("sub_category_id");
        posterUrl=series.optString("poster");
        isSeason=series.optString("is_season");
        Log.e("img341",posterUrl);
        exoPlayerView.setVisibility(View.GONE);
        thumbnail.setVisibility(View.VISIBLE);
        if (!isFinishing()){
            Glide.with(SeriesSingleVideoPage.this).load(posterUrl).into(thumbnail);
        }
        tvThumbTitleDown.setText(name);
        tvThumbDescription.setText(description);
        new ArrayList<>();
        JSONArray seasonVideos=response.optJSONArray("season_videos");
        JSONArray seasons=new JSONArray();
        for (int i=0;i<seasonVideos.length();i++) {
            JSONObject object=seasonVideos.optJSONObject(i);
            JSONObject season=new JSONObject();
            try {
                season.put("id",object.optString("season_id"));
                season.put("name",object.optString("season_name"));
                seasons.put(season);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        createTabs(seasons.toString());

    }

    /**
     * Fetches one video by POST with the user's id and token and the video id passed as the first
     * parameter; success goes to getVideoData, and both a failed and a missing response show the
     * timeout toast.
     */
    private class AsyncSingleVideo extends AsyncTask<String,String,JSONObject> {
        @Override
        protected JSONObject doInBackground(String... params) {
            JSONObject sendingData=new JSONObject();
            try {
                sendingData.put("id",userId);
                sendingData.put("token",token);
                sendingData.put("admin_video_id",params[0]);
                sendingData.put("device_type","android");
                PostHelper postHelper=new PostHelper(SeriesSingleVideoPage.this);
                return postHelper.Post(URLUtils.singleVideo,sendingData.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(JSONObject response) {
            super.onPostExecute(response);
            if (response!=null){
                if (response.optString("success").equalsIgnoreCase("true")){
                    getVideoData(response);
                }else {
                    Toast.makeText(SeriesSingleVideoPage.this,R.string.con_timeout,Toast.LENGTH_LONG).show();
                }
            }else {
                Toast.makeText(SeriesSingleVideoPage.this,R.string.con_timeout,Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Reads the single-video response and acts on its availability. The header image is the poster
     * when orientation is 1 and default_image when it is 2; any other value loads an empty URL.
     * Availability 1 prompts for a subscription, 2 fetches payment options for the series, and 3
     * posts a FirstVideo event whose playback URL comes from the response's ios_video field.
     */
    private void getVideoData(JSONObject response) {
        JSONObject object=response.optJSONObject("video");
        String user_type=object.optString("type_of_user");
        String type_of_subscription=object.optString("type_of_subscription");
        String videoType=object.optString("video_type");
        String ad_tag=object.optString("ad_tag");
        String name=object.optString("title");
        String description=object.optString("description");
        String mp4Url=response.optString("ios_video");
        wishlist_status=response.optString("wishlist_status");
        is_liked=response.optString("is_liked");
        String shareLink=response.optString("share_link");
        adminVideoId=object.optString("admin_video_id");
        int availability=response.optInt("availability");
        Log.e("videoObjectImg",object.optString("default_image"));
        String imgUrl="";
        if (response.optInt("orientation")==1){
            imgUrl=object.optString("poster");
        }else if(response.optInt("orientation")==2){
            imgUrl=object.optString("default_image");
        }
        if (!isFinishing()){
            Glide.with(SeriesSingleVideoPage.this).load(imgUrl).into(thumbnail);
        }
        if (availability==1){
            pbSingleVideo.setVisibility(View.GONE);
            AlertDialog.Builder builder=new AlertDialog.Builder(SeriesSingleVideoPage.this,AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
            builder.setMessage(getResources().getString(R.string.SubscribeToWatchVideo));
            builder.setCancelable(false);
            builder.setPositiveButton(getResources().getString(R.string.Yes), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent=new Intent(SeriesSingleVideoPage.this,PlansAcitivitySingle.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("title","View Plans");
                    intent.putExtra("type",1);
                    startActivity(intent);
                    dialog.dismiss();
                }
            });
            builder.setNegativeButton(getResources().getString(R.string.No), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.show();
        }else if (availability==2){
            new AsyncGetPaymentTypes().execute(seriesId,"series");
        }else if (availability==3){
            // The constructor argument order (url, title, description, type, ad tag, wishlist,
            // liked, share link, video id, image) must match FirstVideo's getters. The event is
            // delivered synchronously on this main thread, since @Subscribe defaults to the
            // posting thread.
            EventBus.getDefault().post(new FirstVideo(mp4Url,name,description,videoType,ad_tag,wishlist_status,is_liked,shareLink,adminVideoId,imgUrl));
        }
    }

    /**
     * Reports the watch position, a millisecond count passed as a string, for adminVideoId; the
     * response is only logged, and failures are logged and dropped.
     */
    private class AsyncContinueWatching extends AsyncTask<String, Void, JSONObject> {
        @Override
        protected JSONObject doInBackground(String... params) {
            JSONObject sendingData=new JSONObject();
            try {
                sendingData.put("id",userId);
                sendingData.put("token",token);
                sendingData.put("admin_video_id",adminVideoId);
                sendingData.put("duration",params[0]);
                PostHelper postHelper=new PostHelper(SeriesSingleVideoPage.this);
                return postHelper.Post(URLUtils.continueWatcing,sendingData.toString());
            } catch (JSONException | IOException e) {
                e.printStackTrace();
            }
            return null;

        }

        @Override
        protected void onPostExecute(JSONObject response) {
            super.onPostExecute(response);
            if (response!=null){
                Log.e("continueWatching",response.toString());
            }
        }
    }

    /**
     * Toggles this series on the wishlist using seriesId as content id and content type series.
     * The server's returned status sets the heart and the add icon and text together: "1" shows
     * them as added, "0" as not added. An unsuccessful response shows the server's error_messages,
     * and a null one the timeout toast.
     */
    private class AsyncAddToWishList extends AsyncTask<Void,Void,JSONObject>{
        @Override
        protected JSONObject doInBackground(Void... params) {
            JSONObject sendingData=new JSONObject();
            try {
                sendingData.put("id",userId);
                sendingData.put("token",token);
                sendingData.put("content_id",seriesId);
                sendingData.put("content_type","series");
                sendingData.put("device_type","android");
                PostHelper postHelper=new PostHelper(SeriesSingleVideoPage.this);
                return postHelper.Post(URLUtils.addWishlist,sendingData.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(JSONObject response) {
            super.onPostExecute(response);
            if (response!=null){
                Log.e("addToWIshlisRes",response.toString());
                if (response.optString("success").equalsIgnoreCase("true")){
                    if (response.optString("wishlist_status").equalsIgnoreCase("1")){
                        ivSeriesBookmark.setImageDrawable(getResources().getDrawable(R.drawable.heart_filled));
                        addImage.setImageDrawable(doneCircle);
                        addWishListText.setText(getResources().getString(R.string.added_to_mylist));
                    }else if (response.optString("wishlist_status").equalsIgnoreCase("0")){
                        ivSeriesBookmark.setImageDrawable(getResources().getDrawable(R.drawable.heart));
                        addImage.setImageDrawable(addCircle);
                        addWishListText.setText(getResources().getString(R.string.add_to_mylist));
                    }
                }else {
                    Toast.makeText(SeriesSingleVideoPage.this,response.optString("error_messages"),Toast.LENGTH_LONG).show();
                }
            }else {
                Toast.makeText(SeriesSingleVideoPage.this,R.string.con_timeout,Toast.LENGTH_LONG).show();
            }

        }
    }

    /**
     * Fetches pay-per-view options by GET with the content id and content type as the first and
     * second parameters. A non-cancelable loading dialog, created with each task instance, blocks
     * the screen until the response arrives. On success the raw response JSON is passed to
     * SeriesPaymentConfirmation under the data extra; anything else shows the timeout toast.
     */
    private class AsyncGetPaymentTypes extends AsyncTask<String,String,JSONObject>{


        ProgressDialog pdLoading=new ProgressDialog(SeriesSingleVideoPage.this,R.style.AlertDialogTheme);
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pdLoading.setMessage(getResources().getString(R.string.Loading));
            pdLoading.setCancelable(false);
            pdLoading.show();
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            GetHelper getHelper=new GetHelper(SeriesSingleVideoPage.this);
            try {
                return getHelper.run(URLUtils.ppvApi+"?id="+userId
                        +"&token="+token
                        +"&content_id="+params[0]
                        +"&content_type="+params[1]
                        +"&device_type="+"android");
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(JSONObject response) {
            super.onPostExecute(response);
            pdLoading.dismiss();
            if (response!=null){
                Log.e("ppvResponse",response.toString());
                if (response.optString("success").equalsIgnoreCase("true")){
                    pbSingleVideo.setVisibility(View.GONE);
                    Intent intent=new Intent(SeriesSingleVideoPage.this,SeriesPaymentConfirmation.class);
                    intent.putExtra("data",response.toString());
                    startActivity(intent);
                }else {
                    Toast.makeText(SeriesSingleVideoPage.this,R.string.con_timeout,Toast.LENGTH_LONG).show();
                }
            }else {
                Toast.makeText(SeriesSingleVideoPage.this,R.string.con_timeout,Toast.LENGTH_LONG).show();
            }
        }
    }

    // YouTube player callbacks

    @Override
    public void onAdStarted() {

    }

    @Override
    public void onLoading() {

    }

    @Override
    public void onLoaded(String s) {

    }

    /**
     * Of the state callbacks, only onError does anything; loading, loaded, start, end and ad
     * events are ignored.
     */
    @Override
    public void onVideoEnded() {

    }

    @Override
    public void onVideoStarted() {

    }

    /**
     * Keeps the player so later source switches can release it, then loads and plays the video.
     * Rerunning the id pattern is harmless: a full URL is cut down to its id, while a bare id has
     * no watch?v=, /videos/ or embed/ prefix, does not match and is used as is. The player starts
     * inline, with its fullscreen button available.
     */
    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer youTubePlayer, boolean wasRestored) {
        youTubePlayer.setShowFullscreenButton(true);
        youtubeInitialized=true;
        localYouTubePlayer=youTubePlayer;
        Pattern p = Pattern.compile("(?<=watch\\?v=|/videos/|embed\\/)[^#\\&\\?]*");
        Matcher m = p.matcher(videoUrl);
        if (m.find()) {
            videoUrl=m.group();
        }
        try {
            Log.e("videoUrl",videoUrl);
            youTubePlayer.loadVideo(videoUrl);
        }catch(Exception e){
            e.printStackTrace();
        }
        youTubePlayer.setFullscreen(false);
        youTubePlayer.play();
    }

    /**
     * Reports the failure to the user and clears the initialized flag; no retry is attempted.
     */
    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult youTubeInitializationResult) {
        Toast.makeText(SeriesSingleVideoPage.this,"Unable to initialize player", Toast.LENGTH_LONG).show();
        youtubeInitialized=false;
    }

    /**
     * Playback errors from the YouTube player are only logged.
     */
    @Override
    public void onError(YouTubePlayer.ErrorReason reason) {
        Log.e("youtubeError",reason.toString());
    }

    /**
     * Inflates the cast menu and wires its media route button, which is how the user starts the
     * Cast sessions this page reacts to.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.castbutton, menu);
        CastButtonFactory.setUpMediaRouteButton(getApplicationContext(), menu,
                R.id.media_route_menu_item);
        return super.onCreateOptionsMenu(menu);
    }



}
