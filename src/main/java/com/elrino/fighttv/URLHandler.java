/*
 * Logs the data URI of the Intent that opened this activity and then starts Splash; it does not
 * call finish itself.
 */
package com.elrino.fighttv;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

public class URLHandler extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_urlhandler);

        if (getIntent() != null) {
            Log.e("handler_url", getIntent().getData().toString());
        } else {
            Log.e("handler_url", "nothing");
        }

        startActivity(new Intent(URLHandler.this,Splash.class));
    }
}
