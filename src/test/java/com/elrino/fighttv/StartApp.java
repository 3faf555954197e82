package com.elrino.fighttv;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;

/**
 * The README's start command (not part of the test run): launches the app at Splash, the launcher activity, against
 * the backend stand-in, follows the screen it opens, and prints where it landed and the texts it shows.
 */
public class StartApp extends AppRun {
    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        System.out.println("Backend stand-in: " + backend.base());
        launch(Splash.class, new Intent(Intent.ACTION_MAIN));
        Intent intent = next();
        Activity landed = launch((Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent);
        long end = System.currentTimeMillis() + 5000;
        until(() -> System.currentTimeMillis() > end);
        System.out.println("Landed on: " + landed.getClass().getSimpleName());
        System.out.println("It shows: " + texts(landed.getWindow().getDecorView()));
    }
}
