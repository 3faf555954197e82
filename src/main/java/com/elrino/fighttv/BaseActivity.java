package com.elrino.fighttv;

import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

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
        // The stored locale wins. On a mismatch, recreate() rebuilds the activity so its resources
        // reload in that language.
        if (!SharedPref.getKey(this, "locale").equalsIgnoreCase(currentLocale)) {
            currentLocale = SharedPref.getKey(this, "locale");
            recreate();
        }
    }
}
