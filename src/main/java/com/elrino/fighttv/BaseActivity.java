package com.elrino.fighttv;

import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Locale;

public class BaseActivity extends AppCompatActivity {
    String currentLocale = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base);

        currentLocale = getResources().getConfiguration().locale.getLanguage();
        Log.e("CurrentLocale", currentLocale);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The stored locale wins. On a mismatch it is applied to the resource configuration, and
        // recreate() rebuilds the activity so its resources reload in that language.
        if (!SharedPref.getKey(this, "locale").equalsIgnoreCase(currentLocale)) {
            currentLocale = SharedPref.getKey(this, "locale");
            Configuration config = getResources().getConfiguration();
            config.setLocale(new Locale(currentLocale));
            getResources().updateConfiguration(config, getResources().getDisplayMetrics());
            recreate();
        }
    }
}
