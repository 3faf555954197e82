package com.elrino.fighttv;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.google.firebase.provider.FirebaseInitProvider;

import org.json.JSONException;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.Backend;

/**
 * Runs the app under Robolectric against the backend stand-in on a loopback port (URLUtils.base points at it), and
 * follows the screens the app starts. The stand-in's payments stay unpaid unless a test sets {@link #paid}.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppRun {
    static boolean paid;
    static Backend backend;

    @Before
    public void startBackend() throws IOException, JSONException {
        paid = false;
        int port = 0;
        if (backend != null) {
            port = backend.port();
            backend.stop();
        }
        backend = new Backend(port, "stubs/backend/seed.json") {
            @Override
            protected boolean paid() {
                return paid;
            }
        };
        // Android starts the manifest's content providers with the app; Robolectric leaves that to the test.
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.elrino.fighttv.firebaseinitprovider");
        // URLUtils builds its URLs once, so every test's stand-in takes the first one's port.
        System.setProperty("fighttv.base", backend.base());
    }

    /** Runs the main looper and its clock until the condition holds. */
    static void until(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Starts an activity as the system does. */
    static <T extends Activity> T launch(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent.setClass(RuntimeEnvironment.getApplication(), cls)).setup().get();
    }

    /** Waits for the next activity the app starts. */
    static Intent next() {
        Intent[] next = new Intent[1];
        until(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Fills in the Login screen and submits it, as a user does. */
    static Login login(String email, String password) {
        Login login = launch(Login.class, new Intent());
        ((EditText) login.findViewById(R.id.ed_email)).setText(email);
        ((EditText) login.findViewById(R.id.ed_password)).setText(password);
        login.findViewById(R.id.bt_login).performClick();
        return login;
    }

    /** Signs in with the seeded user; returns the screen it opens. */
    static Intent signIn() {
        login("user@example.com", "secret1");
        return next();
    }

    /** Picks a drawer item of MainActivity. */
    static void nav(MainActivity main, int item) {
        main.onNavigationItemSelected(((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(item));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lays a list out and returns the view of its item i. */
    static View item(RecyclerView rv, int i) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 4000, 4000);
        return rv.findViewHolderForAdapterPosition(i).itemView;
    }

    static final List<Runnable> held = new ArrayList<>();

    /** From now on the app's background requests wait until {@link #answer()}, as on a slow network. */
    static void hold() {
        held.clear();
        ShadowPausedAsyncTask.overrideExecutor(held::add);
    }

    /** Runs the held requests, and later ones at once again, and delivers their answers. */
    static void answer() {
        ShadowPausedAsyncTask.overrideExecutor(null);
        for (Runnable r : new ArrayList<>(held)) r.run();
        held.clear();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** The texts a screen shows. */
    static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        if (v.getVisibility() != View.VISIBLE) return out;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(texts(((ViewGroup) v).getChildAt(i)));
        return out;
    }
}
