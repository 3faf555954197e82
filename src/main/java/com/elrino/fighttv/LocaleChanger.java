/*
 * Switches the app language between English, Dutch and Chinese from three tappable text views.
 * Each tap calls setApplicationLanguage with a language code. That method stores the code under
 * "locale", applies it to the default locale and the resource configuration, then starts
 * MainActivity and closes this screen. Activities created after the change load strings in the new
 * language.
 */
package com.elrino.fighttv;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.util.Locale;

public class LocaleChanger extends AppCompatActivity {
    TextView rbEnglish, rbDutch, rbChinese;
    String SelectedLanguage;

    Locale locale;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_locale_changer);

        Toolbar toolbar = (Toolbar) findViewById(R.id.single_video_toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitle(getResources().getString(R.string.languages));
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.arrow_back));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        rbEnglish = findViewById(R.id.rb_english);
        rbDutch = findViewById(R.id.rb_dutch);
        rbChinese = findViewById(R.id.rb_chinese);
        rbEnglish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setApplicationLanguage("en");
            }
        });

        rbDutch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setApplicationLanguage("nl");
            }
        });

        rbChinese.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setApplicationLanguage("zh");
            }
        });
    }


    private void setApplicationLanguage(String newLanguage) {
        Log.e("newLanguage", newLanguage + "newLanguage");
        SharedPref.putKey(this, "locale", newLanguage);
        Locale locale = new Locale(newLanguage);
        // Both steps are needed. Locale.setDefault changes the JVM default used for formatting,
        // and updateConfiguration makes resource lookups pick the chosen language's strings.
        Locale.setDefault(locale);
        Configuration config = getResources().getConfiguration();
        // Configuration.setLocale exists from API 17 (JELLY_BEAN_MR1); older versions only have
        // the public locale field.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            config.setLocale(locale);
        } else {
            config.locale = locale;
        }
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());

        Intent mIntent = new Intent(LocaleChanger.this, MainActivity.class);
        // CLEAR_TOP finishes any activities above an existing MainActivity, and finish closes this
        // screen so Back does not return to it.
        mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(mIntent);
        finish();
    }
}
