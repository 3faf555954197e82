/*
 * Drives the browsing screens end to end against the local backend that AppRun seeds before each
 * test: home and category tabs, the more-videos grid, drawer navigation and back handling, live
 * channels, search and language choice. Each test reaches a screen by launching it with the intent
 * the previous screen started, so a screen that starts nothing makes next time out. The helpers
 * share one pattern: poll with until while the main looper runs, then find views by a tab's id
 * argument or by adapter position. The counts and orders asserted come from the seed data and the
 * backend settings a test makes.
 */
package com.elrino.fighttv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

public class BrowseTest extends AppRun {
    /**
     * Runs Splash as a launcher start, then opens MainActivity with the extras of the intent
     * Splash starts. launch sets the class itself, so the class Splash targets is not checked
     * here.
     */
    static MainActivity start() {
        launch(Splash.class, new Intent(Intent.ACTION_MAIN));
        return launch(MainActivity.class, next());
    }

    /**
     * Searches the child fragments of whatever fragment fills content_main for the page whose id
     * argument matches. It returns null while the pager has not yet created that page, which is
     * why callers poll it.
     */
    static Fragment tab(MainActivity main, String id) {
        for (Fragment f : main.getSupportFragmentManager().findFragmentById(R.id.content_main).getChildFragmentManager().getFragments())
            if (id.equals(f.getArguments().getString("id"))) return f;
        return null;
    }

    /**
     * A pull-to-refresh that returns only once the spinner stops. The app's refresh code must
     * clear it on success and on failure, or until fails after 20 seconds.
     */
    static void pull(View swipe) throws Exception {
        refresh(swipe);
        until(() -> !((SwipeRefreshLayout) swipe).isRefreshing());
    }

    /**
     * Starts a refresh without waiting for it. SwipeRefreshLayout calls its listener only from a
     * drag gesture, and setRefreshing(true) does not notify it. So the spinner is set as a real
     * pull would set it, and the listener is read from the private mListener field and called
     * directly.
     */
    static void refresh(View swipe) throws Exception {
        java.lang.reflect.Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        ((SwipeRefreshLayout) swipe).setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) f.get(swipe)).onRefresh();
    }

    /**
     * The tab is looked up again on every poll because the pager may create it after the first
     * check. The list counts as ready once it has an adapter.
     */
    static RecyclerView sections(MainActivity main, String id) {
        until(() -> tab(main, id) != null && ((RecyclerView) tab(main, id).getView().findViewById(R.id.my_cat_recyclerView)).getAdapter() != null);
        return tab(main, id).getView().findViewById(R.id.my_cat_recyclerView);
    }

    /**
     * Reports the started activity as its short class name plus one string extra, e.g.
     * "SingleVideoPage 103". For a class in the app's package, getShortClassName() starts with a
     * dot, which substring(1) drops.
     */
    static String opened(View v, String extra) {
        v.performClick();
        Intent i = next();
        return i.getComponent().getShortClassName().substring(1) + " " + i.getStringExtra(extra);
    }

    @Test
    public void homeShowsTabsBannerRowsCategoriesAndOpensTitles() throws Exception {
        MainActivity main = start();
        TabLayout tabs = main.findViewById(R.id.tabs);
        // The pager gains its tabs only after the categories load, so the count is polled before
        // titles are read.
        until(() -> tabs.getTabCount() == 5);
        assertEquals("Boxing", tabs.getTabAt(1).getText().toString());
        assertEquals("Live", tabs.getTabAt(4).getText().toString());

        // The home page is the tab whose id argument is "-1". Each category page carries its
        // category id.
        View home = tab(main, "-1").getView();
        RecyclerView rows = home.findViewById(R.id.my_home_recyclerView);
        until(() -> rows.getAdapter() != null);
        // The banner pager has 3 slides and the home list has 4 rows, all from the seed.
        assertEquals(3, ((ViewPager) home.findViewById(R.id.img_slider)).getAdapter().getCount());
        assertEquals(4, rows.getAdapter().getItemCount());
        RecyclerView.Adapter<?> before = rows.getAdapter();
        pull(home.findViewById(R.id.home_refresh));
        // A refresh must install a new adapter. assertNotSame compares instances, so reusing the
        // old adapter with new data would fail.
        assertNotSame(before, rows.getAdapter());

        // Boxing row (portrait, by watch count): 103, 101, 201 (series), 102; four items, so no arrow.
        View boxing = item(rows, 1);
        assertEquals(View.GONE, boxing.findViewById(R.id.right_arrow).getVisibility());
        RecyclerView cards = boxing.findViewById(R.id.recycler_view_list);
        // Portrait cards use wish_list_image_series. Position 2 of this row is the series, so it
        // opens the series page with series_id instead of videoID.
        assertEquals("SingleVideoPage 103", opened(item(cards, 0).findViewById(R.id.wish_list_image_series), "videoID"));
        assertEquals("SeriesSingleVideoPage 201", opened(item(cards, 2).findViewById(R.id.wish_list_image_series), "series_id"));

        ((ViewPager) main.findViewById(R.id.view_pager)).setCurrentItem(1);
        // The test reads the Boxing page's view right after the page switch, so that page must
        // already exist.
        View boxingTab = tab(main, "1").getView();
        RecyclerView subs = boxingTab.findViewById(R.id.my_cat_recyclerView);
        until(() -> subs.getAdapter() != null);
        assertEquals(2, subs.getAdapter().getItemCount());
        // Title fights (landscape, by date): 103, 201 (series), 101
        RecyclerView wide = item(subs, 0).findViewById(R.id.recycler_view_list);
        // Landscape cards use wish_list_image. Position 1 is the series.
        assertEquals("SeriesSingleVideoPage 201", opened(item(wide, 1).findViewById(R.id.wish_list_image), "series_id"));
        before = subs.getAdapter();
        pull(boxingTab.findViewById(R.id.cat_swipe));
        assertNotSame(before, subs.getAdapter());
    }

    @Test
    public void failedCategoryRefreshStopsSpinningAndKeepsTheShownList() throws Exception {
        // Signs in and opens MainActivity from the intent Login starts, so the tab is opened under
        // that session.
        MainActivity main = launch(MainActivity.class, signIn());
        sections(main, "1");
        View boxing = tab(main, "1").getView();
        // signing in again ends the session the tab was opened with, so its refresh gets an error reply
        signIn();
        // pull returning shows the spinner stops even when the reply is an error.
        pull(boxing.findViewById(R.id.cat_swipe));
        // the tab's kept copy, which it shows when it is laid out again, is still the list
        assertTrue(SharedPref.getKey(main, "1").contains("Title fights"));

        // With the backend stopped, the request cannot connect. The tab must then show con_timeout
        // as a toast, besides stopping its spinner.
        backend.stop();
        pull(boxing.findViewById(R.id.cat_swipe));
        assertEquals(main.getString(R.string.con_timeout), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void leavingHomeWhileItsLoadsFailDoesNotCrash() throws Exception {
        MainActivity main = start();
        until(() -> tab(main, "-1") != null && ((RecyclerView) tab(main, "-1").getView().findViewById(R.id.my_home_recyclerView)).getAdapter() != null);
        backend.stop();
        // refresh, not pull, so the failing request is still in flight while the user leaves the
        // page and the screen.
        refresh(tab(main, "-1").getView().findViewById(R.id.home_refresh));
        ((ViewPager) main.findViewById(R.id.view_pager)).setCurrentItem(3);
        main.onNavigationItemSelected(((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_home));
        // Running pending transactions makes each drawer switch take effect at once. The home
        // fragment is therefore gone before the failure arrives.
        main.getSupportFragmentManager().executePendingTransactions();
        main.onNavigationItemSelected(((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_settings));
        main.getSupportFragmentManager().executePendingTransactions();
        long end = System.currentTimeMillis() + 1000;
        // Lets about a second pass with the looper running, so the failed requests' callbacks are
        // delivered before the check.
        until(() -> System.currentTimeMillis() > end);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_main) instanceof SettingsFragment);
    }

    @Test
    public void rowArrowOpensMoreVideosThatPagesBySkip() {
        // With pages of 5 the backend splits the six tournaments in two. The grid reaches six
        // items only if MoreVideos fetches the second page using a skip.
        backend.set("page_size", 5);
        MainActivity main = start();
        ((ViewPager) main.findViewById(R.id.view_pager)).setCurrentItem(3);
        until(() -> tab(main, "3") != null && ((RecyclerView) tab(main, "3").getView().findViewById(R.id.my_cat_recyclerView)).getAdapter() != null);
        // The first section of tab "3" is the one whose arrow opens MoreVideos for Muay Thai.
        View tournaments = item(tab(main, "3").getView().findViewById(R.id.my_cat_recyclerView), 0);
        View arrow = tournaments.findViewById(R.id.right_arrow);
        assertEquals(View.VISIBLE, arrow.getVisibility());
        arrow.performClick();
        Intent intent = next();
        assertEquals("Muay Thai", intent.getStringExtra("category"));

        MoreVideos more = launch(MoreVideos.class, intent);
        RecyclerView grid = more.findViewById(R.id.more_recycler_list);
        // Tournaments by date: 107, 113, 112, 111, 110, 109 in pages of 5, as the screen lays them out.
        until(() -> grid.getAdapter().getItemCount() == 6 && grid.getChildCount() == 6);
        // findViewHolderForAdapterPosition finds only holders that are laid out, so the wait on
        // the child count above must come first.
        assertEquals("SingleVideoPage 107", opened(grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.wish_list_image), "videoID"));
    }

    @Test
    public void drawerHomeBackAndLostNetwork() {
        MainActivity main = start();
        nav(main, R.id.nav_contactus);
        // Tapping the toolbar title returns to home from another drawer screen.
        main.findViewById(R.id.toolbarTitle).performClick();
        until(() -> main.getSupportFragmentManager().findFragmentById(R.id.content_main) instanceof HomeFragment);

        nav(main, R.id.nav_settings);
        until(() -> main.getSupportFragmentManager().findFragmentById(R.id.content_main) instanceof SettingsFragment);
        nav(main, R.id.nav_home);
        until(() -> main.getSupportFragmentManager().findFragmentById(R.id.content_main) instanceof HomeFragment);

        nav(main, R.id.nav_feedback);
        // Back from a drawer screen other than home swaps home back in and does not finish the
        // activity.
        main.onBackPressed();
        until(() -> main.getSupportFragmentManager().findFragmentById(R.id.content_main) instanceof HomeFragment);
        assertFalse(main.isFinishing());
        // On home, the first back only toasts PressOnceAgain, and the second one finishes.
        main.onBackPressed();
        assertEquals(main.getString(R.string.PressOnceAgain), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
        // A separate MainActivity is taken through its whole lifecycle. Its br receiver instance
        // must no longer be among the application's registered receivers.
        ActivityController<MainActivity> closed = Robolectric.buildActivity(MainActivity.class).setup();
        closed.pause().stop().destroy();
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .noneMatch(r -> r.broadcastReceiver == closed.get().br));

        MainActivity again = start();
        nav(again, R.id.nav_contactus);
        again.findViewById(R.id.toolbarTitle).performClick();
        // The toast is reset so that the PressOnceAgain check cannot pass on the toast from the
        // earlier activity.
        ShadowToast.reset();
        again.onBackPressed();
        assertEquals(again.getString(R.string.PressOnceAgain), ShadowToast.getTextOfLatestToast());
        ConnectivityManager cm = (ConnectivityManager) again.getSystemService(ConnectivityManager.class);
        // Clearing the active network and sending the connectivity broadcast triggers the app's
        // receiver. The disconnected message must then show among the window's visible texts.
        shadowOf(cm).setActiveNetworkInfo(null);
        again.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        until(() -> texts(again.getWindow().getDecorView()).contains(again.getString(R.string.networkDisconnected)));
    }

    @Test
    public void liveListsChannelsAndGatesPaidOnes() {
        MainActivity main = start();
        NavigationView nav = main.findViewById(R.id.nav_view);
        assertTrue(nav.getMenu().findItem(R.id.nav_live).isVisible());
        nav(main, R.id.nav_live);
        until(() -> main.findViewById(R.id.rv_live) != null && ((RecyclerView) main.findViewById(R.id.rv_live)).getAdapter() != null);
        RecyclerView channels = main.findViewById(R.id.rv_live);
        assertEquals(2, channels.getAdapter().getItemCount());
        // Only the paid channel shows the plus logo. The free one opens straight into playback.
        assertEquals(View.GONE, item(channels, 0).findViewById(R.id.img_plus_logo).getVisibility());
        assertEquals(View.VISIBLE, item(channels, 1).findViewById(R.id.img_plus_logo).getVisibility());
        assertEquals("LiveSingleVideo 301", opened(item(channels, 0).findViewById(R.id.wish_list_image), "videoID"));

        // While signed out, a paid channel asks the user to sign in. The dialog's positive button
        // leads to Login.
        item(channels, 1).findViewById(R.id.wish_list_image).performClick();
        AlertDialog login = (AlertDialog) ShadowDialog.getLatestDialog();
        login.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(Login.class.getName(), next().getComponent().getClassName());

        // paid stays false, so the signed-in user has no active plan. The dialog is a different
        // one and leads to the plans screen.
        MainActivity member = launch(MainActivity.class, signIn());
        nav(member, R.id.nav_live);
        until(() -> member.findViewById(R.id.rv_live) != null && ((RecyclerView) member.findViewById(R.id.rv_live)).getAdapter() != null);
        item(member.findViewById(R.id.rv_live), 1).findViewById(R.id.wish_list_image).performClick();
        AlertDialog subscribe = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotSame(login, subscribe);
        subscribe.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(PlansAcitivitySingle.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void searchListsSeriesAndVideosFromFourCharacters() {
        MainActivity main = start();
        // The menu item with id action_settings is the one that starts the screen launched here as
        // search.
        shadowOf(main).clickMenuItem(R.id.action_settings);
        SearchActivity search = launch(SearchActivity.class, next());
        RecyclerView videos = search.findViewById(R.id.rv_videos), series = search.findViewById(R.id.rv_series);
        EditText field = search.findViewById(R.id.search_edit_text);
        // Four characters start a search. Both lists get adapters, holding one video and one
        // series.
        field.setText("figh");
        until(() -> videos.getAdapter() != null && series.getAdapter() != null);
        assertEquals(1, videos.getAdapter().getItemCount());
        assertEquals(1, series.getAdapter().getItemCount());
        assertEquals("SingleVideoPage 101", opened(item(videos, 0).findViewById(R.id.cardListView), "videoID"));
        assertEquals("SeriesSingleVideoPage 201", opened(item(series, 0).findViewById(R.id.cardListViewSeries), "series_id"));
        // Clearing empties the field and both lists, so the window shows no text at all.
        search.findViewById(R.id.search_clear).performClick();
        assertEquals(List.of(), texts(search.getWindow().getDecorView()));
        assertEquals(0, videos.getChildCount() + series.getChildCount());

        RecyclerView.Adapter<?> shown = videos.getAdapter();
        // Three characters must not search. After a second of looper time the video list still has
        // the same adapter instance.
        field.setText("gro");
        long end = System.currentTimeMillis() + 1000;
        until(() -> System.currentTimeMillis() > end);
        assertSame(shown, videos.getAdapter());
    }

    @Test
    public void languageChoiceReopensMainInThatLanguageAndSurvivesRestart() {
        // Each row pairs a locale code with the title the settings drawer item must show in it.
        String[][] choices = {{"nl", "Instellingen"}, {"zh", "设置"}, {"en", "Settings"}};
        int[] buttons = {R.id.rb_dutch, R.id.rb_chinese, R.id.rb_english};
        MainActivity main = start();
        for (int i = 0; i < 3; i++) {
            shadowOf(main).clickMenuItem(R.id.action_language);
            LocaleChanger changer = launch(LocaleChanger.class, next());
            changer.findViewById(buttons[i]).performClick();
            // Choosing a language stores it under "locale" and starts MainActivity again, which
            // must already use that language.
            main = launch(MainActivity.class, next());
            assertEquals(choices[i][0], SharedPref.getKey(main, "locale"));
            assertEquals(choices[i][1], ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_settings).getTitle().toString());
            if (i == 0) {
                // a restart begins with the device's language
                RuntimeEnvironment.setQualifiers("en");
                // With the device set to English, a new activity still shows its text in the
                // stored Dutch. A full start through Splash keeps the Dutch menu titles too.
                assertEquals("Hallo  null,", ((TextView) launch(CancelledActivity.class, new Intent()).findViewById(R.id.tv_title)).getText().toString());
                main = start();
                assertEquals("Instellingen", ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_settings).getTitle().toString());
            }
        }
    }
}
