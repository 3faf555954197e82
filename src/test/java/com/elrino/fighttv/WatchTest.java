/*
 * Tests the playback pages end to end against the test backend. For SingleVideoPage and
 * SeriesSingleVideoPage it covers the subscribe, pay-per-view and sign-in gates, HLS streams in
 * ExoPlayer, YouTube ids in the YouTube fragment, and casting. It also covers the live channel
 * page and the My List and history sections of MainActivity. Some pages are built with an
 * ActivityController so a test can pause, stop and destroy them, then check that late replies,
 * taps or cast sessions no longer change them. Data is seeded with real PostHelper requests, and
 * backend.set changes server settings such as page_size for one test.
 */
package com.elrino.fighttv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inspector.WindowInspector;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.Player;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaStatus;
import com.jaredrummler.materialspinner.MaterialSpinner;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

public class WatchTest extends AppRun {

    /** Restarts the app as after a reboot: a new AppController reads the stored tracker settings. */
    static void restartApp() {
        // A fresh AppController attached to the test application runs onCreate again, so it reads
        // the site_url and site_id that Splash stored. Without this, the tracker keeps the
        // closed-port address that TestAppController wrote, and no hit ever reaches
        // backend.trackerHits.
        AppController app = new AppController();
        app.attachBaseContext(RuntimeEnvironment.getApplication());
        app.onCreate();
    }

    static Intent video(String id) {
        // Only the videoID extra is set here. Callers that use buildActivity add the target class
        // themselves with setClass.
        return new Intent().putExtra("videoID", id);
    }

    /** Waits until the player has prepared its stream and its position moves on. */
    static void plays(Player player) {
        until(() -> player.getPlaybackState() == Player.STATE_READY);
        // STATE_READY only means the stream is prepared. The position is therefore sampled and
        // polled until it grows, which shows that playback really advances.
        long at = player.getCurrentPosition();
        until(() -> player.getCurrentPosition() > at);
    }

    @Test
    public void singleVideoAsksToSubscribeOrPayOrPlaysAndSavesPosition() {
        launch(Splash.class, new Intent(Intent.ACTION_MAIN));
        next();
        // Splash runs once so the backend's tracker settings are stored. restartApp then points
        // the tracker at the backend, which the pause check below relies on.
        until(() -> SharedPref.getKey(RuntimeEnvironment.getApplication(), "site_url").equals(backend.base() + "tracker"));
        restartApp();
        signIn();

        // For video 103, the page shows a dialog whose positive button opens PlansAcitivitySingle.
        launch(SingleVideoPage.class, video("103"));
        until(() -> ShadowDialog.getLatestDialog() != null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(PlansAcitivitySingle.class.getName(), next().getComponent().getClassName());

        launch(SingleVideoPage.class, video("104"));
        // Video 104 goes straight to SeriesPaymentConfirmation, with no dialog.
        assertEquals(SeriesPaymentConfirmation.class.getName(), next().getComponent().getClassName());

        // Video 102 plays through YouTube: videoUrl holds the id FTVsample01 and the YouTube
        // fragment is shown.
        SingleVideoPage yt = launch(SingleVideoPage.class, video("102"));
        until(() -> yt.playButton.getVisibility() == View.VISIBLE);
        yt.playButton.performClick();
        assertEquals("FTVsample01", yt.videoUrl);
        assertTrue(yt.youTubePlayerSupportFragment.getView().isShown());

        // Built with a controller rather than launch, so the test itself can end this page later
        // and check what the page reports on the way out.
        ActivityController<SingleVideoPage> c = Robolectric.buildActivity(SingleVideoPage.class,
                video("101").setClass(RuntimeEnvironment.getApplication(), SingleVideoPage.class)).setup();
        SingleVideoPage page = c.get();
        until(() -> page.playButton.getVisibility() == View.VISIBLE);
        assertTrue(texts(page.nsSeries).contains("Twelve rounds for the middleweight belt."));
        page.playButton.performClick();
        plays(page.exoPlayer);
        // a pause is reported and stops the watch clock
        page.exoPlayer.setPlayWhenReady(false);
        // The hit is matched on its e_a parameter. The tracker route stores each hit's parameters
        // in trackerHits, whether the hit was sent alone or inside a bulk requests array.
        until(() -> backend.trackerHits.stream().anyMatch(h -> h.optString("e_a").equals("pause")));
        assertEquals(0, page.custPlugin.lastTimeCheck);
        page.ivBookmark.performClick();
        until(() -> page.addWishListText.getText().toString().equals("Added to My List"));
        page.findViewById(R.id.share).performClick();
        assertEquals(backend.base() + "watch/101", next().getStringExtra(Intent.EXTRA_TEXT));
        // The page is destroyed after a seek to 60000 ms. It then reports an ExoPlayer hit for
        // media 101 and saves the position, so the next page for 101 gets a resumePosition of
        // 60000.
        page.exoPlayer.seekTo(60000);
        c.pause().stop().destroy();
        until(() -> backend.trackerHits.stream().anyMatch(h -> h.optString("playername").equals("ExoPlayer")
                && h.optString("media_id").equals("101")));

        SingleVideoPage again = launch(SingleVideoPage.class, video("101"));
        until(() -> again.resumePosition == 60000);
        // The bookmark is kept on the server, so a new page for 101 shows it as added without a
        // tap.
        assertEquals("Added to My List", again.addWishListText.getText().toString());
    }

    static int count(RecyclerView rv) {
        // Returns 0 for a missing view or an adapter that is not set yet. This lets until() poll
        // before the list is built without throwing.
        return rv == null || rv.getAdapter() == null ? 0 : rv.getAdapter().getItemCount();
    }

    static void click(RecyclerView rv, int i, int id) {
        // Taps the child view id inside the item at adapter position i, as a user tapping that
        // card.
        item(rv, i).findViewById(id).performClick();
    }

    static ActivityController<SeriesSingleVideoPage> series(String id) {
        // Set up with an explicit class so it runs without launch. The caller owns its lifecycle
        // and must destroy it.
        return Robolectric.buildActivity(SeriesSingleVideoPage.class,
                new Intent().putExtra("series_id", id).setClass(RuntimeEnvironment.getApplication(), SeriesSingleVideoPage.class)).setup();
    }

    @Test
    public void seriesListsSeasonsPlaysEpisodesAndTrailersAndKeepsMyList() {
        // a page left before its series arrives
        hold();
        // This page is finished and destroyed between hold() and answer(), so the series reply
        // must not touch a page that is gone.
        ActivityController<SeriesSingleVideoPage> early = series("203");
        early.get().finish();
        early.pause().stop().destroy();
        answer();
        // a page left before the first episode of the season picked on it arrives
        ActivityController<SeriesSingleVideoPage> left = series("201");
        // Once two cards show, the second season is picked on the spinner and the page is
        // destroyed before that season's episodes come back.
        until(() -> count(left.get().findViewById(R.id.rv_seasons)) == 2);
        ((MaterialSpinner) left.get().findViewById(R.id.season_spinner)).getListView().performItemClick(null, 1, 1);
        left.pause().stop().destroy();

        // Launched as a guest: picking a season shows a dialog whose positive button is the login
        // string and opens Login.
        SeriesSingleVideoPage guestPage = launch(SeriesSingleVideoPage.class, new Intent().putExtra("series_id", "201"));
        until(() -> count(guestPage.findViewById(R.id.rv_seasons)) == 2);
        ((MaterialSpinner) guestPage.findViewById(R.id.season_spinner)).getListView().performItemClick(null, 0, 0);
        until(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog guest = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(guest.getContext().getString(R.string.login), guest.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        guest.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(Login.class.getName(), next().getComponent().getClassName());

        // a guest who signs in and comes back pays for the series' episodes and the series itself
        ActivityController<SeriesSingleVideoPage> ppvGuest = series("202");
        // The page is paused, the user signs in, and the page is resumed. Tapping an episode of
        // series 202 and its bookmark then both lead to SeriesPaymentConfirmation, so the page
        // uses the new session after resume.
        until(() -> count(ppvGuest.get().findViewById(R.id.rv_seasons)) == 2);
        ppvGuest.pause();
        signIn();
        ppvGuest.resume();
        click(ppvGuest.get().findViewById(R.id.rv_seasons), 0, R.id.cv_card);
        assertEquals(SeriesPaymentConfirmation.class.getName(), next().getComponent().getClassName());
        ppvGuest.get().ivSeriesBookmark.performClick();
        assertEquals(SeriesPaymentConfirmation.class.getName(), next().getComponent().getClassName());

        // a series the server does not give: the given video shows; play and bookmark do nothing
        SeriesSingleVideoPage missing = launch(SeriesSingleVideoPage.class, new Intent().putExtra("series_id", "299").putExtra("video_id", "126"));
        // Series 299 is not on the server, so the page falls back to video 126. Play and bookmark
        // become visible, but tapping them starts no player, and exoPlayer stays null.
        until(() -> missing.playButton.getVisibility() == View.VISIBLE && missing.ivSeriesBookmark.getVisibility() == View.VISIBLE);
        missing.playButton.performClick();
        missing.ivSeriesBookmark.performClick();
        assertNull(missing.exoPlayer);

        SeriesSingleVideoPage seasons = launch(SeriesSingleVideoPage.class, new Intent().putExtra("series_id", "201"));
        // Series 201 shows its title and two cards. Picking spinner position 0 reloads the list to
        // one card, and its bookmark leads through a dialog to the plans page.
        until(() -> count(seasons.findViewById(R.id.rv_seasons)) == 2);
        assertTrue(texts(seasons.getWindow().getDecorView()).contains("Fight Night Stories"));
        ((MaterialSpinner) seasons.findViewById(R.id.season_spinner)).getListView().performItemClick(null, 0, 0);
        until(() -> count(seasons.findViewById(R.id.rv_seasons)) == 1);
        seasons.ivSeriesBookmark.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(PlansAcitivitySingle.class.getName(), next().getComponent().getClassName());

        // For the signed-in user, series 202 opens SeriesPaymentConfirmation at once, and its
        // bookmark does the same.
        SeriesSingleVideoPage ppv = launch(SeriesSingleVideoPage.class, new Intent().putExtra("series_id", "202"));
        assertEquals(SeriesPaymentConfirmation.class.getName(), next().getComponent().getClassName());
        ppv.ivSeriesBookmark.performClick();
        assertEquals(SeriesPaymentConfirmation.class.getName(), next().getComponent().getClassName());

        // Series 203 hides the season spinner and lists two cards. The play button starts
        // ExoPlayer on its first episode.
        ActivityController<SeriesSingleVideoPage> c = series("203");
        SeriesSingleVideoPage page = c.get();
        until(() -> page.playButton.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, page.findViewById(R.id.season_spinner).getVisibility());
        assertEquals(2, count(page.findViewById(R.id.rv_seasons)));
        page.playButton.performClick();
        plays(page.exoPlayer);
        View fullscreen = page.findViewById(R.id.exo_fullscreen_toggle);
        // The fullscreen toggle shows a dialog, and a second tap hides it again.
        fullscreen.performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        fullscreen.performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The quality dialog must list both variants in the backend's master playlist, 640 × 360
        // and 1280 × 720. The list is the assertion message so a failure shows what was offered.
        page.findViewById(R.id.exo_quality_icon).performClick();
        List<String> qualities = texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertTrue(qualities.toString(), qualities.stream().anyMatch(q -> q.startsWith("640 × 360"))
                && qualities.stream().anyMatch(q -> q.startsWith("1280 × 720")));
        ShadowDialog.getLatestDialog().dismiss();
        page.ivSeriesBookmark.performClick();
        until(() -> page.addWishListText.getText().toString().equals("Added to My List"));
        page.ivShare.performClick();
        assertEquals(backend.base() + "watch/126", next().getStringExtra(Intent.EXTRA_TEXT));

        // Card 1 plays in YouTube and exoPlayer becomes null. Trailer 0 then plays in ExoPlayer as
        // "Camp trailer" and hides the fragment, and trailer 1 goes back to YouTube.
        click(page.findViewById(R.id.rv_seasons), 1, R.id.cv_card);
        until(() -> page.youTubePlayerSupportFragment.getView().isShown());
        assertNull(page.exoPlayer);
        click(page.findViewById(R.id.rv_trailers), 0, R.id.cv_card);
        assertEquals("Camp trailer", page.tvThumbTitleDown.getText().toString());
        assertFalse(page.youTubePlayerSupportFragment.getView().isShown());
        plays(page.exoPlayer);
        click(page.findViewById(R.id.rv_trailers), 1, R.id.cv_card);
        until(() -> page.youTubePlayerSupportFragment.getView().isShown());
        assertNull(page.exoPlayer);

        // a closed series page no longer takes the episodes tapped on the next one
        c.pause().stop().destroy();
        // After page is destroyed, a tap on the new page must change only the new page. The old
        // page keeps "Fight week trailer", the title its last trailer tap set.
        SeriesSingleVideoPage next = launch(SeriesSingleVideoPage.class, new Intent().putExtra("series_id", "203"));
        until(() -> count(next.findViewById(R.id.rv_seasons)) == 2);
        click(next.findViewById(R.id.rv_seasons), 0, R.id.cv_card);
        until(() -> next.exoPlayer != null);
        assertEquals("Fight week trailer", page.tvThumbTitleDown.getText().toString());

        // a season whose episodes can't be fetched stops its progress bar
        SeriesSingleVideoPage offline = launch(SeriesSingleVideoPage.class, new Intent().putExtra("series_id", "201"));
        until(() -> count(offline.findViewById(R.id.rv_seasons)) == 2);
        // With the backend stopped before a season is picked, the episode request fails.
        // pb_seasons must still end up GONE.
        backend.stop();
        ((MaterialSpinner) offline.findViewById(R.id.season_spinner)).getListView().performItemClick(null, 1, 1);
        until(() -> offline.findViewById(R.id.pb_seasons).getVisibility() == View.GONE);
    }

    @Test
    public void liveChannelPlaysItsStream() {
        MainActivity main = launch(MainActivity.class, new Intent());
        // nav opens the live section. Tapping wish_list_image on the first channel card produces
        // the intent that LiveSingleVideo is launched with. The URL follows the backend's
        // media/live{id}.m3u8 pattern for channel 301.
        nav(main, R.id.nav_live);
        until(() -> count(main.findViewById(R.id.rv_live)) == 2);
        click(main.findViewById(R.id.rv_live), 0, R.id.wish_list_image);
        LiveSingleVideo live = launch(LiveSingleVideo.class, next());
        plays(live.exoPlayer);
        assertEquals(backend.base() + "media/live301.m3u8", live.videoUrl);
        assertEquals("Ringside Live", live.tvThumbTitleDown.getText().toString());
    }

    static ListView listIn(View v) {
        // Searches depth first, trying the children before v itself. A child that holds a match is
        // searched a second time to return that match. A view that is neither a ViewGroup nor a
        // ListView gives null.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
            if (listIn(((ViewGroup) v).getChildAt(i)) != null) return listIn(((ViewGroup) v).getChildAt(i));
        return v instanceof ListView ? (ListView) v : null;
    }

    static WishList myList(MainActivity main) {
        // The fragment in content_main, cast to WishList. The cast throws ClassCastException if
        // another section is shown.
        return (WishList) main.getSupportFragmentManager().findFragmentById(R.id.content_main);
    }

    @Test
    public void myListShowsOpensAndRemovesItemsAndGuestsSignIn() throws Exception {
        nav(launch(MainActivity.class, new Intent()), R.id.nav_mylist);
        // A guest who picks My List is sent to Login.
        assertEquals(Login.class.getName(), next().getComponent().getClassName());

        MainActivity main = launch(MainActivity.class, signIn());
        // Each string is split at the colon into content_type and content_id. For example,
        // "series:203" is sent as series and 203, together with the ID and TOKEN stored by signIn.
        for (String item : new String[]{"video:101", "video:102", "series:203"})
            new PostHelper(main).Post(URLUtils.addWishlist, new JSONObject().put("id", SharedPref.getKey(main, "ID"))
                    .put("token", SharedPref.getKey(main, "TOKEN")).put("content_type", item.split(":")[0])
                    .put("content_id", item.split(":")[1]).toString());
        nav(main, R.id.nav_mylist);
        ViewGroup pager = myList(main).viewPager;
        // Waits until the pager has both tabs: the first with the two videos, the second with the
        // one series.
        until(() -> pager.getChildCount() == 2 && count(pager.getChildAt(0).findViewById(R.id.rv_wishlist)) == 2
                && count(pager.getChildAt(1).findViewById(R.id.rv_wishlist)) == 1);
        // the request, with its session token, stays out of the log
        assertTrue(ShadowLog.getLogs().stream().noneMatch(l -> l.msg.contains(SharedPref.getKey(main, "TOKEN"))));
        RecyclerView videos = pager.getChildAt(0).findViewById(R.id.rv_wishlist);
        // The first video card opens 102. The backend adds new items at the front of the list, so
        // the video added last comes first.
        click(videos, 0, R.id.wish_list_image_series);
        assertEquals("102", next().getStringExtra("videoID"));

        // A long press opens a popup menu in its own window. The last global window view holds
        // that menu's ListView. Item 0, confirmed in the dialog, removes the card.
        videos.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.wish_list_image_series).performLongClick();
        List<View> windows = WindowInspector.getGlobalWindowViews();
        ListView menu = listIn(windows.get(windows.size() - 1));
        menu.performItemClick(menu.getChildAt(0), 0, 0);
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        until(() -> count(videos) == 1);

        // clear_all, once confirmed, empties the list. The fragment is held in cleared so the wait
        // checks that same instance, and opening My List again must also show error_layout.
        main.findViewById(R.id.clear_all).performClick();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        WishList cleared = myList(main);
        until(() -> cleared.error_layout.isShown());
        nav(main, R.id.nav_mylist);
        until(() -> myList(main).error_layout.isShown());

        // Leaving My List before its answer comes is safe.
        backend.stop();
        // The backend is stopped and held, so My List's request is still open when Home replaces
        // the section.
        hold();
        nav(main, R.id.nav_mylist);
        nav(main, R.id.nav_home);
        answer();
    }

    @Test
    public void historyShowsItsPagesInTurnAndLeavingItIsSafe() throws Exception {
        MainActivity main = launch(MainActivity.class, signIn());
        for (String id : new String[]{"101", "102", "103"})
            new PostHelper(main).Post(URLUtils.continueWatcing, new JSONObject().put("id", SharedPref.getKey(main, "ID"))
                    .put("token", SharedPref.getKey(main, "TOKEN")).put("admin_video_id", id).put("duration", "60").toString());
        // With page_size 1, each history page holds one entry. The two titles appear only if the
        // second page is asked for at the right offset.
        backend.set("page_size", 1);
        nav(main, R.id.nav_history);
        RecyclerView grid = main.findViewById(R.id.my_list_view);
        // The first page shows, and the next one starts after it, not one entry later.
        until(() -> texts(grid).containsAll(List.of("Championship Night Main Event", "Heavyweight Classic 1999")));

        // The same leaving check as for My List, here for History.
        backend.stop();
        hold();
        nav(main, R.id.nav_history);
        nav(main, R.id.nav_home);
        answer();
    }

    /** Taps the cast item in a page's toolbar, as a user does. */
    static void tapCast(Toolbar toolbar) {
        View item = toolbar.findViewById(R.id.media_route_menu_item);
        // Fails the test if the toolbar hides the cast item, before any click is tried.
        assertTrue(item.isShown());
        item.performClick();
    }

    static void assertOnTv(MediaStatus tv, String url, String title) {
        assertEquals(url, tv.getMediaInfo().getContentId());
        assertEquals(title, tv.getMediaInfo().getMetadata().getString(MediaMetadata.KEY_TITLE));
        // A stream position of 0 means the receiver starts from the beginning, not from a saved
        // position.
        assertEquals(0, tv.getStreamPosition());
    }

    @Test
    public void castItemConnectsTheDeviceAndPlayingLoadsThereNotLocally() {
        signIn();
        // a closed series page no longer hears of the sessions started after it
        ActivityController<SeriesSingleVideoPage> closed = series("203");
        // This series page is destroyed before casting starts, so its mCastSession must stay null
        // after the next page starts a session.
        until(() -> closed.get().playButton.getVisibility() == View.VISIBLE);
        closed.pause().stop().destroy();
        SeriesSingleVideoPage series = launch(SeriesSingleVideoPage.class, new Intent().putExtra("series_id", "203"));
        until(() -> series.playButton.getVisibility() == View.VISIBLE);
        assertNull(series.mCastSession);
        // Tapping cast shows the castSessionStarting toast. Play then loads media/126.m3u8 on the
        // cast session and leaves exoPlayer null, so nothing plays locally.
        tapCast(series.singleVideoToolbar);
        assertEquals(string(R.string.castSessionStarting), ShadowToast.getTextOfLatestToast());
        assertNull(closed.get().mCastSession);
        series.playButton.performClick();
        assertOnTv(series.mCastSession.getRemoteMediaClient().getMediaStatus(), backend.base() + "media/126.m3u8", "Session 1: Footwork");
        assertNull(series.exoPlayer);

        // SingleVideoPage is checked through castContext's current session. Play loads
        // media/101.m3u8 there with its title.
        SingleVideoPage single = launch(SingleVideoPage.class, video("101"));
        until(() -> single.playButton.getVisibility() == View.VISIBLE);
        tapCast(single.singleVideoToolbar);
        single.playButton.performClick();
        assertOnTv(single.castContext.getSessionManager().getCurrentCastSession().getRemoteMediaClient().getMediaStatus(),
                backend.base() + "media/101.m3u8", "Title Fight: Rivera vs. Kane");
        assertNull(single.exoPlayer);
    }
}
