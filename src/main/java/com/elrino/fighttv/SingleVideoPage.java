/*
 * Shows one video. load posts the videoID extra to singleVideo, and showVideo fills the shared
 * fields (title, type, URL, image, availability) that play, mediaDetails and the Cast load read
 * later. By availability, the video then plays, or the plans or pay-per-view flow starts. play
 * sends HLS to a connected Cast session or to ExoPlayer, and YouTube ids to the YouTube fragment.
 * releasePlayers tears down whatever was active. Subclasses can override load to set those fields
 * themselves and call play, as LiveSingleVideo does. Background tasks fetch "more like this",
 * toggle my list, fetch pay-per-view options and report the watch position on destroy.
 */
package com.elrino.fighttv;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.ui.TrackSelectionDialogBuilder;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.common.images.WebImage;
import com.google.android.material.tabs.TabLayout;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerSupportFragment;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Page of one (non-series) video, opened with the "videoID" extra: loads it with singleVideo, then
 * asks to subscribe (availability 1), opens pay-per-view (2) or plays it (3) in ExoPlayer (HLS),
 * the YouTube fragment or a connected Cast session. Also my list, share and "more like this".
 */
public class SingleVideoPage extends AppCompatActivity implements YouTubePlayer.OnInitializedListener {
    PlayerView exoPlayerView;
    ImageView thumbnail,playButton,addImage,fullScreenToggle;
    YouTubePlayerSupportFragment youTubePlayerSupportFragment;
    Toolbar singleVideoToolbar;
    ProgressBar pbSingleVideo,mkLoader;
    TextView tvThumbDescription,tvThumbTitleDown,addWishListText;
    LinearLayout ivBookmark;
    RelativeLayout llActionBar,llBanner;
    NestedScrollView nsSeries;
    FrameLayout mainMediaLayout,subVideoLayout;
    TabLayout tabLayout;
    ViewPager viewPager;
    RecyclerView rvMore;
    /**
     * Vector icons swapped by setWishlist: done when the video is in my list, add otherwise.
     */
    Drawable doneCircle,addCircle;
    SimpleExoPlayer exoPlayer;
    DefaultTrackSelector trackSelector;
    /**
     * Monitor created with the ExoPlayer instance; releasePlayers stops it and clears it.
     */
    CustPlugin custPlugin;
    /**
     * Monitor that owns the YouTube player; releasePlayers stops it and releases its player.
     */
    YouPlugin youPlugin;
    /**
     * Stays null when CastContext.getSharedInstance throws; play checks for null before asking for
     * a session.
     */
    CastContext castContext;
    /**
     * Created on the first toggleFullscreen call and reused afterwards.
     */
    Dialog mFullScreenDialog;
    /**
     * True while the player frame sits in the full-screen dialog. The player's back button then
     * leaves full screen instead of finishing the page.
     */
    boolean fullscreen=false;
    /**
     * Read once from SharedPref. It decides whether moreLikeThis carries id and token, and whether
     * onDestroy reports the watch position.
     */
    boolean sendUserDetails;
    private String API="YOUR_YOUTUBE_API_KEY";
    /**
     * videoId is the launching extra; the rest come from showVideo or a subclass's load.
     * initializeYoutubePlayer overwrites videoUrl with the bare YouTube id.
     */
    String userId,token,videoId,adminVideoId,title,description,image,videoType,videoUrl,sharelink;
    /**
     * 1 means a subscription is needed, 2 pay-per-view, 3 playable (see playOrPay); 0 when the
     * reply has no value.
     */
    int availability;
    /**
     * The reply's watched_duration, handed to ExoPlayer.seekTo, which takes milliseconds; 0 when
     * absent.
     */
    long resumePosition;
    /**
     * Screen width in pixels. Media views are sized to this width by width/1.5, truncated; for
     * example 1080 gives 720 and 1000 gives 666.
     */
    int deviceWidth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_series_single_video_page);
        // Without Play Services castContext stays null and videos play on the phone.
        try {
            // Fails without Google Play Services; the catch below keeps the page usable.
            castContext=CastContext.getSharedInstance(this);
        }catch (Exception e){
            e.printStackTrace();
        }
        // Keeps the screen on for the whole page, not only while a video plays.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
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
        // Hidden until initializeYoutubePlayer shows it in the media frame.
        youTubePlayerSupportFragment.getView().setVisibility(View.GONE);
        pbSingleVideo=(ProgressBar)findViewById(R.id.single_progress_bar);
        mkLoader=(ProgressBar)findViewById(R.id.mk_loader);
        tvThumbDescription=(TextView)findViewById(R.id.tv_video_description);
        tvThumbTitleDown=(TextView)findViewById(R.id.tv_thumb_title_down);
        ivBookmark=findViewById(R.id.add_wishList);
        addImage=(ImageView)findViewById(R.id.add_image);
        addWishListText=(TextView)findViewById(R.id.wishlist);
        llActionBar=(RelativeLayout)findViewById(R.id.ll_action);
        llBanner=(RelativeLayout)findViewById(R.id.ll_banner);
        nsSeries=(NestedScrollView)findViewById(R.id.ns_series);
        subVideoLayout=(FrameLayout)findViewById(R.id.sub_media_frame);
        mainMediaLayout=(FrameLayout)findViewById(R.id.main_media_frame);
        tabLayout=(TabLayout)findViewById(R.id.tabs);
        viewPager=(ViewPager)findViewById(R.id.view_pager);
        // Series-only parts of the shared layout.
        findViewById(R.id.iv_series_bookmark).setVisibility(View.GONE);
        findViewById(R.id.tv_seeMore).setVisibility(View.GONE);
        findViewById(R.id.paidLayout).setVisibility(View.GONE);
        llActionBar.setVisibility(View.GONE);
        tabLayout.setVisibility(View.GONE);
        viewPager.setVisibility(View.GONE);
        // The media frame keeps the 3:2 ratio of the series page.
        deviceWidth= Resources.getSystem().getDisplayMetrics().widthPixels;
        mainMediaLayout.getLayoutParams().width=deviceWidth;
        mainMediaLayout.getLayoutParams().height=(int)(deviceWidth/1.5);
        thumbnail.getLayoutParams().width=deviceWidth;
        thumbnail.getLayoutParams().height=(int)(deviceWidth/1.5);
        // loggedIn needs both ID and TOKEN to be non-empty.
        userId=SharedPref.getKey(this,"ID");
        token=SharedPref.getKey(this,"TOKEN");
        sendUserDetails=SharedPref.getBoolean(this,"sendUserDetails");
        // Sent as admin_video_id to singleVideo and moreLikeThis and as content_id to ppvApi. My
        // list and continue watching use adminVideoId from the reply instead.
        videoId=getIntent().getStringExtra("videoID");
        // Called last, so every view and field that load or an override touches is already set up.
        load();
    }

    void load(){
        // The task's onPostExecute hides the loaders and, on success, calls showVideo.
        new AsyncSingleVideo().execute(videoId);
    }

    boolean loggedIn(){
        return !userId.equalsIgnoreCase("")&&!token.equalsIgnoreCase("");
    }

    private void showVideo(JSONObject response){
        // The playable URL is the top-level "ios_video", not a field of the video object.
        JSONObject video=response.optJSONObject("video");
        title=video.optString("title");
        description=video.optString("description");
        videoType=video.optString("video_type");
        adminVideoId=video.optString("admin_video_id");
        videoUrl=response.optString("ios_video");
        sharelink=response.optString("share_link");
        availability=response.optInt("availability");
        resumePosition=video.optLong("watched_duration");
        // Orientation 1 uses the poster, 2 the default image.
        image=video.optString(response.optInt("orientation")==1?"poster":"default_image");
        // The reply can arrive after the user has left, and Glide must not be started for a
        // finishing activity.
        if (!isFinishing()){
            Glide.with(this).load(image).into(thumbnail);
        }
        tvThumbTitleDown.setText(title);
        tvThumbDescription.setText(description);
        // A status of "1" shows "added"; any other value, including "", shows "add".
        setWishlist(response.optString("wishlist_status"));
        ivBookmark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AsyncAddToWishList().execute();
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
        // The my-list and share row appears only for logged-in users.
        llActionBar.setVisibility(loggedIn()?View.VISIBLE:View.GONE);
        playButton.setVisibility(View.VISIBLE);
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playOrPay();
            }
        });
        // For anything but 3, the login, subscribe or pay prompt appears without a tap; a playable
        // video waits for the play button. With availability 0, a guest still gets the login
        // prompt, while a logged-in user sees nothing.
        if (availability!=3){
            playOrPay();
        }
        // Requested after the page is filled, whatever the availability.
        new AsyncMoreLikeThis().execute();
    }

    private void setWishlist(String status){
        addImage.setImageDrawable(status.equalsIgnoreCase("1")?doneCircle:addCircle);
        addWishListText.setText(status.equalsIgnoreCase("1")?R.string.added_to_mylist:R.string.add_to_mylist);
    }

    /**
     * Availability 3 plays; 1 offers the plans and 2 the pay-per-view options, or the login
     * prompt for a guest.
     */
    private void playOrPay(){
        if (availability==3){
            play();
        }else if (!loggedIn()){
            raiseDailog(getResources().getString(R.string.playNow));
        }else if (availability==1){
            AlertDialog.Builder builder=new AlertDialog.Builder(this,R.style.AlertDialogTheme);
            builder.setMessage(R.string.SubscribeToWatchVideo);
            builder.setCancelable(false);
            // Yes opens the plans screen with the title "View Plans", which PlansAcitivitySingle
            // puts on its toolbar.
            builder.setPositiveButton(R.string.Yes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent=new Intent(SingleVideoPage.this,PlansAcitivitySingle.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("title","View Plans");
                    intent.putExtra("type",1);
                    startActivity(intent);
                    dialog.dismiss();
                }
            });
            builder.setNegativeButton(R.string.No, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.show();
        }else if (availability==2){
            // On success, the reply opens SeriesPaymentConfirmation.
            new AsyncGetPaymentTypes().execute();
        }
    }

    private void raiseDailog(String string) {
        AlertDialog.Builder builder=new AlertDialog.Builder(this,R.style.AlertDialogTheme);
        // The message is PleaseLogin, a space, then the passed text.
        builder.setMessage(getResources().getString(R.string.PleaseLogin)+" "+string);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.login, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                startActivity(new Intent(SingleVideoPage.this,Login.class));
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
    }

    /**
     * Video types "1", "4" and "5" are HLS (on the Cast device when a session is connected), "2"
     * is YouTube; others do nothing.
     */
    void play(){
        if (videoType.equalsIgnoreCase("1")||videoType.equalsIgnoreCase("4")||videoType.equalsIgnoreCase("5")){
            // A null castContext gives a null session, so the video plays locally.
            CastSession castSession=castContext==null?null:castContext.getSessionManager().getCurrentCastSession();
            if (castSession!=null&&castSession.isConnected()){
                MediaMetadata metadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);
                metadata.putString(MediaMetadata.KEY_TITLE, title);
                metadata.putString(MediaMetadata.KEY_SUBTITLE, description);
                metadata.addImage(new WebImage(Uri.parse(image)));
                // The receiver gets the same HLS URL, marked with the HLS MIME type and the page's
                // title, description and image.
                MediaInfo mediaInfo = new MediaInfo.Builder(videoUrl)
                        .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
                        .setContentType("application/x-mpegURL")
                        .setMetadata(metadata)
                        .build();
                // Autoplay starts at the local player's current position, so a video already
                // playing carries on from there on the TV; 0 when no local player exists.
                castSession.getRemoteMediaClient().load(mediaInfo,true,exoPlayer==null?0:exoPlayer.getCurrentPosition());
            }else{
                initializeExoPlayer();
            }
        }else if (videoType.equalsIgnoreCase("2")){
            initializeYoutubePlayer();
        }
    }

    /**
     * Hides the toolbar, thumbnail, play button, banner and progress bar, then sizes the player
     * like the media frame.
     */
    private void showPlayer(View player){
        singleVideoToolbar.setVisibility(View.GONE);
        thumbnail.setVisibility(View.GONE);
        playButton.setVisibility(View.GONE);
        llBanner.setVisibility(View.GONE);
        pbSingleVideo.setVisibility(View.GONE);
        player.setVisibility(View.VISIBLE);
        player.getLayoutParams().width=deviceWidth;
        player.getLayoutParams().height=(int)(deviceWidth/1.5);
    }

    /**
     * The control listeners are bound every time, and the old player and monitors are released
     * before the new ones are built.
     */
    private void initializeExoPlayer(){
        showPlayer(exoPlayerView);
        ((TextView)findViewById(R.id.tv_video_name)).setText(title);
        findViewById(R.id.exo_closed_caption_icon).setVisibility(View.GONE);
        findViewById(R.id.img_back_video).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fullscreen){
                    toggleFullscreen();
                }else{
                    finish();
                }
            }
        });
        fullScreenToggle=(ImageView)findViewById(R.id.exo_fullscreen_toggle);
        fullScreenToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleFullscreen();
            }
        });
        findViewById(R.id.exo_quality_icon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mapped track info is null until the media has been prepared and tracks resolved,
                // so the dialog (for renderer 0) opens only after that.
                if (trackSelector.getCurrentMappedTrackInfo()!=null){
                    new TrackSelectionDialogBuilder(SingleVideoPage.this,getResources().getString(R.string.quality),trackSelector,0).build().show();
                }else{
                    Toast.makeText(SingleVideoPage.this,R.string.TracksEmpty,Toast.LENGTH_LONG).show();
                }
            }
        });
        // Releasing first means a second tap on play leaves no older player or monitor running.
        releasePlayers();
        trackSelector=new DefaultTrackSelector(this,new AdaptiveTrackSelection.Factory());
        exoPlayer=new SimpleExoPlayer.Builder(this).setTrackSelector(trackSelector).build();
        exoPlayerView.setPlayer(exoPlayer);
        exoPlayer.setMediaSource(new HlsMediaSource.Factory(new DefaultDataSourceFactory(this, Util.getUserAgent(this,"Exo2")))
                .createMediaSource(MediaItem.fromUri(videoUrl)));
        // Seeking before prepare makes playback start at the saved position instead of at 0.
        exoPlayer.seekTo(resumePosition);
        exoPlayer.prepare();
        exoPlayer.setPlayWhenReady(true);
        // MediaDetails reads the current title, URL and type, so it has to be built after those
        // fields are set.
        custPlugin=new CustPlugin(exoPlayer,AppController.getInstance().getTracker(),mediaDetails("ExoPlayer"));
        custPlugin.startMonitoring();
    }

    private void initializeYoutubePlayer(){
        // Keeps the id after "watch?v=", "/videos/" or "embed/"; a bare id is kept as it is.
        Matcher m = Pattern.compile("(?<=watch\\?v=|/videos/|embed\\/)[^#\\&\\?]*").matcher(videoUrl);
        // Example: "…watch?v=abc123&t=5" gives "abc123". The bare id is then stored in videoUrl,
        // and a later call finds no match and keeps it.
        if (m.find()){
            videoUrl=m.group();
        }
        releasePlayers();
        // ExoPlayer shares the frame, so its view is hidden while YouTube shows.
        exoPlayerView.setVisibility(View.GONE);
        youTubePlayerSupportFragment.getView().setBackgroundColor(Color.BLACK);
        showPlayer(youTubePlayerSupportFragment.getView());
        // The result arrives in onInitializationSuccess or onInitializationFailure.
        youTubePlayerSupportFragment.initialize(API,this);
    }

    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer youTubePlayer, boolean wasRestored) {
        youTubePlayer.setShowFullscreenButton(true);
        // The monitor keeps the player, and releasePlayers later releases it through
        // youPlugin.player.
        youPlugin=new YouPlugin(youTubePlayer,AppController.getInstance().getTracker(),mediaDetails("YouTube"));
        youPlugin.startMonitoring();
        youTubePlayer.loadVideo(videoUrl);
        youTubePlayer.play();
    }

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult youTubeInitializationResult) {
        Toast.makeText(this,R.string.ErrorOccurred,Toast.LENGTH_LONG).show();
    }

    /**
     * videoId fills the media, custom media and program ids, length and duration are 0, and the
     * size matches the frame: for example 1080 by 720.
     */
    private MediaDetails mediaDetails(String playerName){
        MediaDetails details=new MediaDetails();
        details.setMediaId(videoId);
        details.setMediaTitle(title);
        details.setMediaUrl(videoUrl);
        details.setPlayerName(playerName);
        details.setWidth(String.valueOf(deviceWidth));
        details.setHeight(String.valueOf((int)(deviceWidth/1.5)));
        details.setMediaLength(0);
        details.setCdDuration(0);
        details.setCdUserId(userId);
        details.setCdMediaId(videoId);
        details.setCdProgramType(videoType);
        details.setCdProgramId(videoId);
        return details;
    }

    /**
     * Moves the player frame into a full-screen dialog in landscape, and back.
     */
    private void toggleFullscreen(){
        if (mFullScreenDialog==null){
            // Back inside the dialog toggles back to the page instead of only closing the dialog,
            // so fullscreen and the frame's parent stay in step.
            mFullScreenDialog=new Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen) {
                @Override
                public void onBackPressed() {
                    toggleFullscreen();
                }
            };
        }
        fullscreen=!fullscreen;
        ((ViewGroup) subVideoLayout.getParent()).removeView(subVideoLayout);
        if (fullscreen){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            mFullScreenDialog.addContentView(subVideoLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // ExoPlayer's view fills the dialog; leaving full screen restores the width by
            // width/1.5 size.
            exoPlayerView.getLayoutParams().width=ViewGroup.LayoutParams.MATCH_PARENT;
            exoPlayerView.getLayoutParams().height=ViewGroup.LayoutParams.MATCH_PARENT;
            mFullScreenDialog.show();
        }else{
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            mainMediaLayout.addView(subVideoLayout);
            exoPlayerView.getLayoutParams().width=deviceWidth;
            exoPlayerView.getLayoutParams().height=(int)(deviceWidth/1.5);
            mFullScreenDialog.dismiss();
        }
        // The icon shows "shrink" while in full screen and "expand" otherwise.
        fullScreenToggle.setBackground(ContextCompat.getDrawable(this,fullscreen?R.drawable.ic_fullscreen_shrink:R.drawable.ic_fullscreen_expand));
    }

    /**
     * Monitors stop before their players are released. Each reference is set to null, so a
     * repeated call does nothing and later null checks see no player.
     */
    private void releasePlayers(){
        if (custPlugin!=null){
            custPlugin.stopMonitoring();
            custPlugin=null;
        }
        if (youPlugin!=null){
            youPlugin.stopMonitoring();
            youPlugin.player.release();
            youPlugin=null;
        }
        if (exoPlayer!=null){
            exoPlayer.release();
            exoPlayer=null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (exoPlayer!=null){
            // Only pauses; the player and its position are kept until onDestroy.
            exoPlayer.setPlayWhenReady(false);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The watch position (ms) is saved as on the series page.
        if (exoPlayer!=null&&adminVideoId!=null&&exoPlayer.getCurrentPosition()>15&&sendUserDetails){
            new AsyncContinueWatching().execute(String.valueOf(exoPlayer.getCurrentPosition()));
        }
        releasePlayers();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.castbutton, menu);
        // The route button is set up with the application context rather than the activity.
        CastButtonFactory.setUpMediaRouteButton(getApplicationContext(), menu, R.id.media_route_menu_item);
        return super.onCreateOptionsMenu(menu);
    }

    private class AsyncSingleVideo extends AsyncTask<String,String,JSONObject> {
        @Override
        protected JSONObject doInBackground(String... params) {
            JSONObject sendingData=new JSONObject();
            try {
                sendingData.put("id",userId);
                sendingData.put("token",token);
                sendingData.put("admin_video_id",params[0]);
                sendingData.put("device_type","android");
                return new PostHelper(SingleVideoPage.this).Post(URLUtils.singleVideo,sendingData.toString());
            } catch (JSONException | IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(JSONObject response) {
            super.onPostExecute(response);
            // Loaders are hidden and the content shown whatever the outcome, so errors appear over
            // the empty page.
            mkLoader.setVisibility(View.GONE);
            nsSeries.setVisibility(View.VISIBLE);
            pbSingleVideo.setVisibility(View.GONE);
            if (response!=null){
                if (response.optString("success").equalsIgnoreCase("true")){
                    showVideo(response);
                }else {
                    Toast.makeText(SingleVideoPage.this,response.optString("error_messages"),Toast.LENGTH_LONG).show();
                }
            }else {
                Toast.makeText(SingleVideoPage.this,R.string.con_timeout,Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * "More like this": data[0].list holds videos and data[1].list series, as in searchall. The
     * tabs switch the list between them.
     */
    private class AsyncMoreLikeThis extends AsyncTask<Void,Void,JSONObject> {
        @Override
        protected JSONObject doInBackground(Void... params) {
            try {
                // With sendUserDetails, the query starts "?id=7&token=t&admin_video_id=42…";
                // without it, it starts "?admin_video_id=42…".
                return new GetHelper(SingleVideoPage.this).run(URLUtils.moreLikeThis+"?"
                        +(sendUserDetails?"id="+userId+"&token="+token+"&":"")
                        +"admin_video_id="+videoId+"&device_type=android");
            } catch (IOException | JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(JSONObject response) {
            super.onPostExecute(response);
            // Any failure leaves the section hidden, and nothing is built once the page is
            // finishing.
            if (response==null||!response.optString("success").equalsIgnoreCase("true")||isFinishing()){
                return;
            }
            JSONArray data=response.optJSONArray("data");
            final JSONArray videos=data.optJSONObject(0).optJSONArray("list");
            final JSONArray series=data.optJSONObject(1).optJSONArray("list");
            // With both lists empty, no tabs or list are added.
            if (videos.length()==0&&series.length()==0){
                return;
            }
            rvMore=new RecyclerView(SingleVideoPage.this);
            rvMore.setLayoutManager(new LinearLayoutManager(SingleVideoPage.this,LinearLayoutManager.HORIZONTAL,false));
            ViewGroup parent=(ViewGroup)viewPager.getParent();
            // Inserted at the hidden ViewPager's index, so the list takes its place in the layout.
            parent.addView(rvMore,parent.indexOfChild(viewPager),new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
            if (videos.length()>0){
                // Tags "0" and "1" say which list a tab shows. Only non-empty lists get a tab, so
                // tab 0 may be the series tab.
                tabLayout.addTab(tabLayout.newTab().setText(R.string.videos).setTag("0"));
            }
            if (series.length()>0){
                tabLayout.addTab(tabLayout.newTab().setText(R.string.series).setTag("1"));
            }
            tabLayout.setVisibility(View.VISIBLE);
            TabLayout.OnTabSelectedListener listener=new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    if ("0".equals(tab.getTag())){
                        rvMore.setAdapter(new SingleVideoPageFirstAdapter(SingleVideoPage.this,videos,"0"));
                    }else{
                        rvMore.setAdapter(new SingleVideoPageSecondAdapter(SingleVideoPage.this,series,"1"));
                    }
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {

                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {

                }
            };
            tabLayout.addOnTabSelectedListener(listener);
            // The first added tab was selected before this listener was attached and was never
            // reported, so the listener is called here to fill the list at once.
            listener.onTabSelected(tabLayout.getTabAt(0));
        }
    }

    /**
     * Toggles this video in my list; the label and icon follow the reply's wishlist_status.
     */
    private class AsyncAddToWishList extends AsyncTask<Void,Void,JSONObject>{
        @Override
        protected JSONObject doInBackground(Void... params) {
            JSONObject sendingData=new JSONObject();
            try {
                sendingData.put("id",userId);
                sendingData.put("token",token);
                // Uses the reply's adminVideoId, not the videoID extra.
                sendingData.put("content_id",adminVideoId);
                sendingData.put("content_type","video");
                sendingData.put("device_type","android");
                return new PostHelper(SingleVideoPage.this).Post(URLUtils.addWishlist,sendingData.toString());
            } catch (JSONException | IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(JSONObject response) {
            super.onPostExecute(response);
            if (response!=null){
                if (response.optString("success").equalsIgnoreCase("true")){
                    // The display follows the status the server reports rather than flipping
                    // locally, so repeated taps stay in step with the server.
                    setWishlist(response.optString("wishlist_status"));
                }else {
                    Toast.makeText(SingleVideoPage.this,response.optString("error_messages"),Toast.LENGTH_LONG).show();
                }
            }else {
                Toast.makeText(SingleVideoPage.this,R.string.con_timeout,Toast.LENGTH_LONG).show();
            }
        }
    }

    private class AsyncGetPaymentTypes extends AsyncTask<Void,Void,JSONObject>{
        /**
         * A new dialog for each task; it is not cancelable until the reply arrives.
         */
        ProgressDialog pdLoading=new ProgressDialog(SingleVideoPage.this,R.style.AlertDialogTheme);

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pdLoading.setMessage(getResources().getString(R.string.Loading));
            pdLoading.setCancelable(false);
            pdLoading.show();
        }

        @Override
        protected JSONObject doInBackground(Void... params) {
            try {
                // The videoID extra is sent as content_id, with content_type "video".
                return new GetHelper(SingleVideoPage.this).run(URLUtils.ppvApi+"?id="+userId+"&token="+token
                        +"&content_id="+videoId+"&content_type=video&device_type=android");
            } catch (IOException | JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(JSONObject response) {
            super.onPostExecute(response);
            pdLoading.dismiss();
            // A reply whose success is not "true" shows the same timeout toast as no reply.
            if (response!=null&&response.optString("success").equalsIgnoreCase("true")){
                Intent intent=new Intent(SingleVideoPage.this,SeriesPaymentConfirmation.class);
                // The whole reply is passed as the "data" string extra for the confirmation
                // screen.
                intent.putExtra("data",response.toString());
                startActivity(intent);
            }else {
                Toast.makeText(SingleVideoPage.this,R.string.con_timeout,Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * params[0] is the position in ms. The reply is only logged.
     */
    private class AsyncContinueWatching extends AsyncTask<String, Void, JSONObject> {
        @Override
        protected JSONObject doInBackground(String... params) {
            JSONObject sendingData=new JSONObject();
            try {
                sendingData.put("id",userId);
                sendingData.put("token",token);
                sendingData.put("admin_video_id",adminVideoId);
                // The position string from onDestroy, in milliseconds.
                sendingData.put("duration",params[0]);
                return new PostHelper(SingleVideoPage.this).Post(URLUtils.continueWatcing,sendingData.toString());
            } catch (JSONException | IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(JSONObject response) {
            super.onPostExecute(response);
            if (response!=null){
                // The page is already destroyed, so the reply is only logged and nothing is shown.
                Log.e("continueWatching",response.toString());
            }
        }
    }
}
