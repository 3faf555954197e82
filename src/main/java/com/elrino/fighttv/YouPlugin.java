/*
 * Reports playback of a YouTube player to a tracker as media state events and periodic snapshots.
 * startMonitoring opens a new tracker session and attaches listeners. Those listeners drive two
 * clocks, watched time and buffering time, each kept as an elapsedRealtime mark plus a millisecond
 * total, and send state events through trackState. trackNow sends the totals in whole seconds
 * together with the MediaDetails fields. updateMedia reposts itself on a Handler and calls
 * trackNow at intervals that lengthen as watched time grows, until onVideoEnded, onStopped or
 * stopMonitoring cancels it.
 */
package com.elrino.fighttv;

import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;

import com.google.android.youtube.player.YouTubePlayer;

import org.tv2z.sdk.Tracker;
import org.tv2z.sdk.extra.TrackHelper;

public class YouPlugin {

    YouTubePlayer player;
    Tracker tracker;
    /**
     * Runs updateMedia; created without a Looper argument, so it posts to the Looper of the thread
     * that builds this object.
     */
    private Handler mediaHandler = new Handler();
    MediaDetails vDel;

    /**
     * All times are milliseconds from SystemClock.elapsedRealtime. lastTimeCheck and
     * lastBufferTimeCheck hold the start of a running clock and are 0 while it is stopped;
     * watchedTime and bufferTime are the totals. waitTime runs from startMonitoring to the first
     * onPlaying, and joinTime is the buffer total at that moment.
     */
    long waitTime = 0, initialTime =0,lastTimeCheck = 0, watchedTime = 0, lastBufferTimeCheck = 0, bufferTime =0, joinTime = 0;
    /**
     * errorCount is raised by onError and youTubeErrorCounter and sent by trackNow; interval is
     * the delay in seconds that updateMedia chose last.
     */
    Integer errorCount = 0, interval = 0;

    /**
     * isplaying is true while playback is counted after onPlaying; ispaused records that a pause
     * came during playback, so the next onPlaying takes the resume branch.
     */
    boolean isplaying = false,ispaused=false;
    /**
     * True until the first onPlaying after startMonitoring, which then records waitTime and
     * joinTime and reports play.
     */
    boolean isFirstPlay=true;
    /**
     * Set by onVideoStarted; onStopped reports stop and cancels updateMedia only once it is true.
     */
    boolean start = false;
    /**
     * Cleared by the first trackState, so the custom dimensions go out once per instance.
     */
    boolean customdimensions = true;
    /**
     * Constructor
     *
     * @param player YouTube player instance
     * @param tracker Tracker instance
     * @param vDel Media details used for tracking
     */
    public YouPlugin(YouTubePlayer player, Tracker tracker, MediaDetails vDel) {

        this.tracker = tracker;
        this.player = player;

        if (this.player == null) {
            Log.e("player_plugin", "player is null");
        } else {
            Log.e("player_plugin", "player is not null");
        }

        // This listener only logs; startMonitoring registers the one that drives the clocks and
        // events through the same setter.
        this.player.setPlaybackEventListener(new YouTubePlayer.PlaybackEventListener() {

            @Override
            public void onBuffering(boolean arg0) {
                Log.e("player_plugin", "buffering");
            }

            @Override
            public void onPaused() {
                Log.e("player_plugin", "paused");
            }

            @Override
            public void onPlaying() {
                Log.e("player_plugin", "playing");
            }

            @Override
            public void onSeekTo(int arg0) {
                Log.e("player_plugin", "seeking");
            }

            @Override
            public void onStopped() {
                Log.e("player_plugin", "stopped");
            }
        });
        this.vDel = vDel;

    }

    /**
     * Starts the watch clock by storing the current elapsedRealtime; stopWatchedTime or
     * updateTimerMethod later adds the time since this mark to watchedTime.
     */
    public void startWatchedTime()
    {
        lastTimeCheck = SystemClock.elapsedRealtime();
        Log.e("watched_time",String.valueOf(lastTimeCheck));
    }

    public void stopWatchedTime()
    {
        // A zero mark means the clock is already stopped, so repeated stops from pause, buffer or
        // end add nothing twice. Example: mark 10000, now 13500 adds 3500 ms.
        if(lastTimeCheck != 0) {
            watchedTime += SystemClock.elapsedRealtime() - lastTimeCheck;
            lastTimeCheck = 0;
        }
    }

    public void startBufferTime()
    {
        // Only the first start counts: a seek during buffering keeps the earlier mark, so the
        // whole stall is measured once.
        if(lastBufferTimeCheck == 0) {
            lastBufferTimeCheck = SystemClock.elapsedRealtime();
        }
    }

    public void stopBufferTime()
    {
        // Called at each onPlaying, pause and stop; the zero check makes it do nothing when no
        // buffering was being measured.
        if(lastBufferTimeCheck != 0) {
            bufferTime += SystemClock.elapsedRealtime() - lastBufferTimeCheck;
            lastBufferTimeCheck = 0;
        }
    }

    // Create a random 10 character id
    public static String generateUniqueId(){
        // Math.random is below 1, so the index runs from 0 to 61 over the 62 allowed characters;
        // each of the 10 picks is independent, so characters can repeat.
        final String ALLOWED_CHARACTERS ="ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
        String randomID = "";
        for (int i=0;i<10;i++) {
            int randomInt =(int)Math.floor(Math.random()*ALLOWED_CHARACTERS.length());
            randomID +=ALLOWED_CHARACTERS.substring(randomInt,randomInt +1);
        }
        return randomID;
    }

    //store the time monitoring started, used to compute the waiting time
    public void updateInitialTime(long initialTime){
        this.initialTime = initialTime;
    }

    //subtract the initial time from the current time to get the waiting time
    public void updateWaitTime(long currentTime){
        // Example: initialTime 5000 and currentTime 7500 give waitTime 2500 ms, which trackNow
        // sends as 2 s.
        this.waitTime = currentTime -this.initialTime;
    }

    /**
     * Sends a MediaVideo event whose action is the state string and whose name is the media title,
     * with value 0; before the first one it sends the custom dimensions.
     */
    public  void trackState(String state)
    {
        if(customdimensions)
        {
            trackCustomDimensions();
            customdimensions = false;
        }
        TrackHelper.track().event("MediaVideo", state).name(this.vDel.getMediaTitle()).value(0.0f).with(tracker);
    }

    /**
     * Sends dimensions 1 to 5 from MediaDetails as one media hit; the duration is turned into text
     * with toString.
     */
    public void trackCustomDimensions()
    {
        TrackHelper.track().dimension(1, this.vDel.getCdUserId())
                .dimension(2, this.vDel.getCdMediaId())
                .dimension(3, this.vDel.getCdProgramType())
                .dimension(4, this.vDel.getCdProgramId())
                .dimension(5, this.vDel.getCdDuration().toString())
                .media()
                .with(tracker);
    }

    /**
     * Sends a full snapshot; updateTimerMethod runs first so a running watch clock is counted up
     * to now. Every time goes out in whole seconds, e.g. watchedTime 90999 ms as 90, and the
     * position comes from the player, so 125400 ms gives 125. Bitrate is always sent as 0.
     */
    public void trackNow(){

        Log.e("tracknow","called");
        updateTimerMethod();

        TrackHelper.track().media()
                .media_id(this.vDel.getMediaId())
                .playbackeat(Long.toString(convertMillisToSeconds(this.watchedTime)))
                .playername(this.vDel.getPlayerName())
                .media_title(this.vDel.getMediaTitle())
                .media_type(this.vDel.getMediaType())
                .media_url(this.vDel.getMediaUrl())
                .media_len(Long.toString(this.vDel.getMediaLength().intValue()))
                .media_pos(Long.toString(player.getCurrentTimeMillis() /1000)) // position we are in second
                .media_waiting_time(Long.toString(convertMillisToSeconds(this.waitTime)))
                .width(this.vDel.getWidth())
                .height(this.vDel.getHeight())
                .fullscreen(this.vDel.getFullScreen())
                .bitrate("0")
                .bufftime(Long.toString(convertMillisToSeconds(this.bufferTime)))
                .jointime(Long.toString(convertMillisToSeconds(this.joinTime)))
                .errorct(Integer.toString(this.errorCount))
                .with(tracker);

    }

    /**
     * Integer division truncates, so 90999 ms gives 90.
     */
    public static long convertMillisToSeconds(long millie){
        return millie /1000;

    }

    /**
     * Raises the same errorCount that onError raises.
     */
    public void youTubeErrorCounter(){
        errorCount++;
    }

    /**
     * Starts a new tracking session, records the initial time
     * and registers the player listeners that call trackState(state)
     */

    public void startMonitoring(){

        // Start a new tracking session
        this.tracker.startNewSession();
        // Reset so the first onPlaying of this session reports play and records waitTime and
        // joinTime.
        this.isFirstPlay = true;

        // Start of the waiting time; updateWaitTime subtracts it at the first onPlaying.
        this.initialTime = SystemClock.elapsedRealtime();

        this.updateInitialTime(this.initialTime);

        // Playlist events are received but not reported.
        this.player.setPlaylistEventListener(new YouTubePlayer.PlaylistEventListener(){
            @Override
            public void onNext() {
            }

            @Override
            public void onPlaylistEnded() {
            }

            @Override
            public void onPrevious() {
            }
        });

        this.player.setPlayerStateChangeListener(new YouTubePlayer.PlayerStateChangeListener() {
            @Override
            public void onAdStarted() {
            }

            @Override
            public void onError(YouTubePlayer.ErrorReason arg0) {
                // Only counted here; the total goes out with the next trackNow.
                errorCount++;
            }

            @Override
            public void onLoaded(String arg0) {
            }

            @Override
            public void onLoading() {
            }

            @Override
            public void onVideoEnded() {
                // The watch clock stops before finish is sent, and the repeating snapshot is
                // cancelled after it.
                stopWatchedTime();
                trackState("finish");
                mediaHandler.removeCallbacks(updateMedia);
            }

            @Override
            public void onVideoStarted() {
                Log.e("waiting_time",String.valueOf(waitTime));
                // Do track media start.
                start = true;
                trackState("start");
            }
        });

        this.player.setOnFullscreenListener(new YouTubePlayer.OnFullscreenListener() {

            @Override
            public void onFullscreen(boolean fullscreenState) {
                // Stores the state in MediaDetails as "1" or "0"; it is reported only with the
                // next trackNow.
                if(fullscreenState)
                {
                    vDel.setFullScreen("1");
                }
                else
                {
                    vDel.setFullScreen("0");
                }

            }
        });

        // Replaces the logging listener from the constructor and drives both clocks.
        this.player.setPlaybackEventListener(new YouTubePlayer.PlaybackEventListener() {

            @Override
            public void onPlaying() {

                // Buffering or a seek ends when playback resumes, so the buffer clock stops first
                // in every branch.
                stopBufferTime();

                String playerState = "resume";
                // The first onPlaying after a pause takes this branch. It restarts the watch clock
                // and reports "resume" without reposting updateMedia.
                if(ispaused)
                {
                    Log.e("paused","paused");
                    startWatchedTime();
                    isplaying = true;
                    ispaused = false;
                }
                else if(!isplaying) {
                    isplaying = true;
                    ispaused = false;
                    startWatchedTime();
                    if(isFirstPlay){
                        updateWaitTime(SystemClock.elapsedRealtime());
                        // Buffering measured before the first play becomes the join time; for
                        // example, 1800 ms of buffering gives jointime 1 in trackNow.
                        joinTime = bufferTime;
                        playerState = "play";
                    }
                    isFirstPlay = false;
                    // A delay of 0 sends the first snapshot as soon as the handler runs. A copy
                    // left from before a rebuffer is removed first, so only one runs.
                    mediaHandler.removeCallbacks(updateMedia);
                    mediaHandler.postDelayed(updateMedia,0);
                }
                else{
                    // Already playing: no event and no clock change.
                    return;
                }
                trackState(playerState);
            }

            @Override
            public void onPaused() {
                Log.e("onpause", "called");
                // Only a pause during playback sets ispaused; a pause while buffering leaves both
                // flags false, so the next onPlaying takes the second branch, reports resume and
                // reposts updateMedia.
                if(isplaying)
                {
                    ispaused = true;
                    isplaying = false;

                }
                // The clocks stop before trackNow so the snapshot holds the time up to the pause;
                // the pause event follows it.
                stopBufferTime();
                stopWatchedTime();
                trackNow();
                trackState("pause");
            }

            @Override
            public void onStopped() {
                stopBufferTime();
                stopWatchedTime();
                // Both flags reset so the next onPlaying restarts the watch clock and reposts
                // updateMedia.
                isplaying = false;
                ispaused = false;
                if(start)
                {
                    trackState("stop");
                    mediaHandler.removeCallbacks(updateMedia);
                }
            }

            @Override
            public void onBuffering(boolean arg0) {
                // arg0 is false when buffering ends; onPlaying then stops the buffer clock.
                if(!arg0)
                {
                    return;
                }
                startBufferTime();
                // The watch clock stops during a stall, and setting isplaying to false lets the
                // following onPlaying restart it and report resume.
                stopWatchedTime();
                isplaying = false;
                trackState("buffer");

            }

            @Override
            public void onSeekTo(int arg0) {
                // A seek is timed as buffering until the next onPlaying stops the buffer clock.
                startBufferTime();
                stopWatchedTime();
                trackState("seek");

            }

        });



    }

    /**
     * Stops the watch clock before the final snapshot so it includes the last interval, then
     * cancels the repeating snapshot; the listeners stay registered.
     */
    public void stopMonitoring(){
       stopWatchedTime();
       trackNow();
       mediaHandler.removeCallbacks(updateMedia);
    }

    /**
     * Adds the time since the mark and moves the mark to now without stopping the clock, so
     * repeated snapshots never count a span twice. Example: mark 10000, now 14000 adds 4000 and
     * sets the mark to 14000. Does nothing when the clock is stopped.
     */
    public void updateTimerMethod()
    {
        long time = SystemClock.elapsedRealtime();
        if(lastTimeCheck != 0) {
            watchedTime += time - lastTimeCheck;
            lastTimeCheck = time;
        }
    }

    // Reports progress periodically; the interval grows with the watched time
    public Runnable updateMedia = new Runnable() {


        @Override
        public void run() {

            // Reads watchedTime before trackNow brings it up to date below. Example: 45000 ms
            // gives interSec 45 and interval 10, so the next run is 10 s later; below 15 s the
            // delay is 5 s, and from 3600 s on it is 90 s.
            long interSec = watchedTime/1000 ;

                        if(interSec >= 3600)
                        {
                            interval = 90;
                        }
                        else if(interSec >= 1800 && interSec < 3600)
                        {
                            interval = 60;
                        }
                        else if(interSec >= 600 && interSec < 1800)
                        {
                            interval = 45;
                        }
                        else if(interSec >= 300 && interSec < 600)
                        {
                            interval = 30;
                        }
                        else if(interSec >= 60 && interSec < 300)
                        {
                            interval = 15;
                        }
                        else if(interSec >= 30 && interSec < 60)
                        {
                            interval = 10;
                        }
                        else if(interSec >= 15 && interSec < 30)
                        {
                            interval = 7;
                        }
                        else
                        {
                            interval = 5;
                        }

            trackNow();

            // Reposts itself, so it repeats until removeCallbacks runs in onVideoEnded, onStopped,
            // stopMonitoring or before a new post in onPlaying.
            mediaHandler.postDelayed(this,interval*1000);

        }
    };

}
