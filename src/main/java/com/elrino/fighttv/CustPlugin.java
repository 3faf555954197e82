/*
 * Measures playback of one ExoPlayer item and reports it through the tracker. A player listener
 * turns state changes into named events and drives three millisecond stopwatches: watched time,
 * buffer time and the wait before first play. Each stopwatch keeps a start checkpoint that is 0
 * while stopped and adds the elapsed span to its total when stopped. Once playback starts, a
 * self-rescheduling runnable on mediaHandler sends full progress reports through trackNow, spacing
 * them further apart as watched time grows. startMonitoring opens a tracker session and registers
 * the listener; stopMonitoring sends a final report and cancels the runnable.
 */
package com.elrino.fighttv;

import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;

import org.tv2z.sdk.Tracker;
import org.tv2z.sdk.extra.TrackHelper;

public class CustPlugin {

    /**
     * Built with no Looper argument, so it posts to the thread that constructed this object, and
     * updateMedia runs there.
     */
    private Handler mediaHandler = new Handler();
    long waitTime = 0;
    long initialTime = 0;
    /**
     * Start of the running watched-time segment in elapsedRealtime milliseconds; 0 means the watch
     * clock is stopped.
     */
    long lastTimeCheck = 0;
    long watchedTime = 0;
    /**
     * Start of the current buffering span; 0 means not buffering.
     */
    long lastBufferTimeCheck = 0;
    long bufferTime = 0;
    /**
     * Buffer time gathered before the first play, copied from bufferTime at that moment.
     */
    long joinTime = 0;
    Tracker tracker;
    ExoPlayer player;
    MediaDetails vDel;
    /**
     * errorCount is reported as errorct; interval is the report spacing in seconds, chosen by
     * updateMedia.
     */
    Integer errorCount=0, interval=0;
    /**
     * isplaying and ispaused decide how a READY event is handled; isFirstPlay marks the first
     * start of a session; start makes trackState send the custom dimensions only once per object.
     */
    boolean isplaying=false, ispaused=false, isFirstPlay = true, start = true;



    /**
     * Opens a watch segment at the current elapsedRealtime. It overwrites any running checkpoint,
     * so a segment still open is dropped rather than added.
     */
    public void startWatchedTime() {
        this.lastTimeCheck = SystemClock.elapsedRealtime();
        Log.e("watched_time", String.valueOf(lastTimeCheck));

    }
    /**
     * Closes the open segment into watchedTime, for example checkpoint 40000 and now 46500 adds
     * 6500 ms. With the clock already stopped it does nothing, so repeated calls never count time
     * twice.
     */
    public void stopWatchedTime() {
        if (this.lastTimeCheck != 0) {
            this.watchedTime += SystemClock.elapsedRealtime() - this.lastTimeCheck;
            this.lastTimeCheck = 0;
        }
    }

    public CustPlugin(ExoPlayer player, Tracker tracker, MediaDetails vDel) {
        this.tracker = tracker;
        this.player = player;
        if(this.player==null)
        {
            Log.e("player_plugin","player is null");
        }else{
            Log.e("player_plugin","player is not null");
        }
        this.vDel = vDel;
    }



    /**
     * Only sets the checkpoint when none is open, so repeated buffering events keep the earliest
     * start.
     */
    public void startBufferTime() {
        if (this.lastBufferTimeCheck == 0) {
            this.lastBufferTimeCheck = SystemClock.elapsedRealtime();
        }
    }


    /**
     * Adds the open buffering span to bufferTime and clears the checkpoint; it does nothing when
     * not buffering, which the pause branch relies on.
     */
    public void stopBufferTime() {
        if (this.lastBufferTimeCheck != 0) {
            this.bufferTime += SystemClock.elapsedRealtime() - this.lastBufferTimeCheck;
            this.lastBufferTimeCheck = 0;
        }
    }

    /**
     * Builds a 10-character id, picking each character uniformly from 62 letters and digits with
     * Math.random; floor(0.5 * 62) = 31 picks 'f'. Ids are not checked for repeats.
     */
    public static String generateUniqueId() {
        String sessionId = "";
        String chrs = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
        for (int i = 0; i < 10; i++) {
            sessionId += chrs.charAt((int) Math.floor(Math.random() * chrs.length()));
        }
        return sessionId;
    }

    public  void updateInitialTime(long initialTime){
        this.initialTime=initialTime;
    }
    /**
     * Difference from the checkpoint set in startMonitoring: initialTime 10000 and currentTime
     * 12500 give 2500 ms, reported as 2 s.
     */
    public  void updateWaitTime(long currentTime){
        this.waitTime=currentTime-this.initialTime;
    }

    /**
     * Sends a MediaVideo event named after the media title; the first call on this object sends
     * the custom dimensions before it.
     */
    public void trackState(String state) {
        if(start){
            trackCustomDimensions();
            start=false;
        }
        TrackHelper.track()
                .event("MediaVideo", state)
                .name(vDel.getMediaTitle())
                .value(0f)
                .with(tracker);

    }


    /**
     * Sends dimensions 1 to 5 as one media hit; getCdDuration must return non-null because
     * toString is called on it.
     */
    public void trackCustomDimensions() {
        TrackHelper.track()
                .dimension(1, vDel.getCdUserId())
                .dimension(2, vDel.getCdMediaId())
                .dimension(3, vDel.getCdProgramType())
                .dimension(4, vDel.getCdProgramId())
                .dimension(5, vDel.getCdDuration().toString())
                .media()
                .with(tracker);

    }

    /**
     * Sends a full progress snapshot. Millisecond totals are truncated to whole seconds, position
     * and length are divided by 1000, and bitrate is always sent as 0.
     */
    public void trackNow() {
        Log.e("tracknow", vDel.getMediaId()+"\n"+watchedTime+"\n"+vDel.getPlayerName()+"\n"+vDel.getMediaTitle()+"\n"+vDel.getMediaType()+"\n"+vDel.getMediaUrl()+"\n"+vDel.getMediaLength()
        +"\n"+player.getCurrentPosition()+"\n"+this.waitTime+"\n"+vDel.getWidth()+"\n"+vDel.getHeight()+"\n"+vDel.getFullScreen()+"\n"+bufferTime+"\n"+joinTime+"\n"+errorCount);
        // Folds the running watch segment into watchedTime first, so the report includes time
        // played since the last check without stopping the clock.
        updateTimerMethod();
        TrackHelper.track()
                .media()
                .media_id(vDel.getMediaId())
                .playbackeat(Long.toString(convertMillisToSeconds(watchedTime)))
                .playername(vDel.getPlayerName())
                .media_title(vDel.getMediaTitle())
                .media_type(vDel.getMediaType())
                .media_url(vDel.getMediaUrl())
                .media_len(Long.toString(vDel.getMediaLength() / 1000))
                .media_pos(Long.toString(player.getCurrentPosition() / 1000))
                .media_waiting_time(Long.toString(convertMillisToSeconds(waitTime)))
                .width(vDel.getWidth())
                .height(vDel.getHeight())
                .fullscreen(vDel.getFullScreen())
                .bitrate("0")
                .bufftime(Long.toString(convertMillisToSeconds(bufferTime)))
                .jointime(Long.toString(convertMillisToSeconds(joinTime)))
                .errorct(Integer.toString(errorCount))
                .with(tracker);

    }
    /**
     * Returns whole seconds only, truncated: 125999 ms gives 125.
     */
    public static long convertMillisToSeconds(long millie) {
        return millie / 1000;
    }



    /**
     * Increments the count sent as errorct in each later report; nothing in this class resets it.
     */
    public void youTubeErrorCounter() {
        this.errorCount ++;
    }

    /**
     * Nothing here resets the accumulated totals or errorCount, so they carry over from an earlier
     * session on the same object.
     */
    public void startMonitoring() {

        tracker.startNewSession();
        isFirstPlay = true;
        this.initialTime=SystemClock.elapsedRealtime();
        updateInitialTime(initialTime);
        player.addListener(new Player.EventListener() {
            @Override
            public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {

            }

            @Override
            public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

            }

            @Override
            public void onLoadingChanged(boolean isLoading) {

            }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                String status = "swipe";
                // Buffering stops the watch clock and clears isplaying, so the next READY with
                // play takes the starting branch, restarts the clock and reposts updateMedia.
                if (Player.STATE_BUFFERING == playbackState) {
                    startBufferTime();
                    stopWatchedTime();
                    isplaying = false;
                    trackState("buffer");

                } else if (Player.STATE_ENDED == playbackState) {
                    // The watch clock stops and the report loop is cancelled; no final trackNow is
                    // sent here.
                    stopWatchedTime();
                    status = "finish";
                    trackState(status);
                    mediaHandler.removeCallbacks(updateMedia);

                } else if (playbackState == Player.STATE_READY && playWhenReady) {
                    // Ends any buffering span before choosing between resume, repeated READY and
                    // start.
                    stopBufferTime();
                    status = "resume";


                    // Coming back from pause, the clock restarts but updateMedia is not reposted,
                    // because the pause branch leaves it scheduled.
                    if (ispaused) {
                        startWatchedTime();
                        isplaying = true;
                        ispaused = false;
                    } else if (isplaying) {
                        //already playing
                        return;
                    } else {
                        //starting
                        isplaying = true;
                        ispaused = false;

                        startWatchedTime();
                        status = "resume";
                        // On the first start the event becomes play and the wait and join times
                        // are fixed; for example, 1800 ms of initial buffering gives joinTime
                        // 1800, reported as 1 s.
                        if(isFirstPlay) {
                            status = "play";
                            updateWaitTime(SystemClock.elapsedRealtime());
                            joinTime = bufferTime;
                        }
                        isFirstPlay=false;
                        // With a delay of 0 the first report runs on the next loop pass; after
                        // that the runnable reschedules itself. A copy left from before a rebuffer
                        // is removed first, so only one runs.
                        mediaHandler.removeCallbacks(updateMedia);
                        mediaHandler.postDelayed(updateMedia, 0);
                    }

                    trackState(status);
                }
                else {
                    //Pause, or ready with play-when-ready off
                    Log.e("onpause", "called");
                    // Also reached for STATE_IDLE. Only a playing session becomes paused, so a
                    // pause before the first start leaves the next READY on the starting branch.
                    if (isplaying) {
                        ispaused = true;
                        isplaying = false;
                    }
                    status = "pause";
                    stopBufferTime();
                    stopWatchedTime();
                    trackState(status);
                    // Each pause sends a full report in addition to the pause event.
                    trackNow();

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
    }



    /**
     * Closes the watch segment, sends the last report and cancels the loop; the player listener
     * stays registered.
     */
    public void stopMonitoring() {

        this.stopWatchedTime();
        trackNow();
        mediaHandler.removeCallbacks(updateMedia);
    }

    // Periodically reports progress; the longer the watch time, the longer the reporting interval.
    public Runnable updateMedia = new Runnable() {


        // Picks the next delay from watchedTime as it stood at the previous report, since trackNow
        // refreshes it only afterwards. Example: 125000 ms is 125 s, in the 60 to 299 band, so the
        // next run is 15 s later; under 15 s gives 5.
        public void run() {

            long watchedTimeInseconds= watchedTime/1000;
            Log.e("watchedTimeInseconds", String.valueOf(watchedTimeInseconds));

            if(watchedTimeInseconds>=3600){
                interval=90;

            }else if(watchedTimeInseconds>=1800 && watchedTimeInseconds<3600){
                interval=60;
            }
            else if(watchedTimeInseconds>=600 && watchedTimeInseconds<1800){
                interval=45;

            }
            else if(watchedTimeInseconds>=300 && watchedTimeInseconds<600){
                interval=30;

            }else if(watchedTimeInseconds>=60 && watchedTimeInseconds<300){
                interval=15;
            }
            else if(watchedTimeInseconds>=30 && watchedTimeInseconds<60){
                interval=10;

            }
            else if(watchedTimeInseconds>=15 && watchedTimeInseconds<30){
                interval=7;

            }
            else {
                interval=5;
            }

            trackNow();
            // interval is in seconds and postDelayed takes milliseconds, hence the factor of 1000.
            mediaHandler.postDelayed(this, interval*1000);
        }
    };


	/**
	 * Adds the elapsed span and moves the checkpoint to now, so a later stopWatchedTime counts
	 * only the rest. Example: checkpoint 20000 and now 26000 add 6000 and set the checkpoint to
	 * 26000. With the clock stopped nothing changes.
	 */
	public void updateTimerMethod() {

		long curTime = SystemClock.elapsedRealtime();

		if (lastTimeCheck != 0) {
			watchedTime += curTime - lastTimeCheck;
			lastTimeCheck = curTime;
		}
	}



}
