package com.elrino.fighttv;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import org.junit.Test;

public class SplashTest extends AppRun {
    @Test
    public void opensMainActivityForGuestsOrLoginByLoginMode() {
        launch(Splash.class, new Intent(Intent.ACTION_MAIN));
        assertEquals(MainActivity.class.getName(), next().getComponent().getClassName());

        backend.set("login_mode", 1);
        launch(Splash.class, new Intent(Intent.ACTION_MAIN));
        assertEquals(Login.class.getName(), next().getComponent().getClassName());
    }
}
