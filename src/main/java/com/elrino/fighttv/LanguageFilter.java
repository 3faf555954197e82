/*
 * Lets the user pick content languages from a server-supplied list before entering the main
 * screen. onCreate starts AsyncGetLanguages, which hides the title and submit button while
 * loading. parseJsonData then adds one white checkbox per language, using the language id as its
 * view id. Each checkbox's listener adds or removes that id in languagesArray. The submit handler
 * stores languagesArray as JSON text under "languages" and opens MainActivity, so the stored
 * selection is whatever boxes were checked when it was pressed.
 */
package com.elrino.fighttv;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.core.widget.CompoundButtonCompat;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LanguageFilter extends AppCompatActivity {
    LinearLayout llMain;
    Button btSubmit;
    AppCompatCheckBox languageCheckbox;
    HashMap<String, String> map;
    ArrayList<HashMap> languageList;
    /**
     * Ids of the checked languages, in the order they were checked. The checkbox listeners and the
     * submit handler share it, and each parse resets it to empty.
     */
    JSONArray languagesArray = new JSONArray();
    TextView tvTitle;
    ProgressBar pbLanguage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_language_filter);

        llMain = findViewById(R.id.ll_content);
        btSubmit = findViewById(R.id.bt_submit);
        pbLanguage = findViewById(R.id.pb_languages);
        tvTitle = findViewById(R.id.tv_title);
        new AsyncGetLanguages().execute();

        btSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Example: checking ids 3 then 5 stores "[3,5]" and builds ids as "3,5". The
                // joined string is only written to the log.
                SharedPref.putKey(LanguageFilter.this, "languages", languagesArray.toString());
                String ids = "";
                for (int i = 0; i < languagesArray.length(); i++) {
                    try {
                        if (i != 0) {
                            ids = ids + "," + languagesArray.getInt(i);
                        } else {
                            ids = ids + languagesArray.getInt(i);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                Log.e("languagesArray", ids);
                Intent intent = new Intent(LanguageFilter.this, MainActivity.class);
                intent.putExtra("coming_from", "splash");
                // FLAG_ACTIVITY_CLEAR_TOP finishes any activities above an existing MainActivity
                // in the task. finish removes this screen so Back does not return to it.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        });
    }

    private class AsyncGetLanguages extends AsyncTask<Void, Void, JSONObject> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pbLanguage.setVisibility(View.VISIBLE);
            tvTitle.setVisibility(View.GONE);
            btSubmit.setVisibility(View.GONE);
        }

        @Override
        protected JSONObject doInBackground(Void... voids) {
            GetHelper getHelper = new GetHelper(LanguageFilter.this);
            try {
                return getHelper.run(URLUtils.getLanguages);
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(JSONObject jsonObject) {
            super.onPostExecute(jsonObject);
            pbLanguage.setVisibility(View.GONE);
            // Title and button appear whenever a reply arrives, even one reporting failure. Only a
            // null reply, caused by an exception in run, leaves them hidden and shows the timeout
            // message.
            if (jsonObject != null) {
                tvTitle.setVisibility(View.VISIBLE);
                btSubmit.setVisibility(View.VISIBLE);
                // Here success must be exactly the lower-case string "true".
                if (jsonObject.optString("success").equals("true")) {
                    parseJsonData(jsonObject);
                } else {
                    Toast.makeText(LanguageFilter.this, jsonObject.optString("error_messages"), Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(LanguageFilter.this, R.string.con_timeout, Toast.LENGTH_LONG).show();
            }
        }
    }

    private void parseJsonData(JSONObject jsonObject) {
        JSONArray dataArray = jsonObject.optJSONArray("data");
        languagesArray = new JSONArray();
        LinearLayout.LayoutParams params = new
                LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        for (int i = 0; i < dataArray.length(); i++) {
            JSONObject dataObj = dataArray.optJSONObject(i);
            final AppCompatCheckBox accb = new AppCompatCheckBox(this);
            accb.setLayoutParams(params);
            accb.setTextColor(Color.WHITE);
            CompoundButtonCompat.setButtonTintList(accb, ColorStateList.valueOf(Color.WHITE));
            accb.setText(dataObj.optString("name"));
            // Each language id must be an integer string, since Integer.parseInt throws
            // NumberFormatException otherwise. The id doubles as the view id that the listener
            // reads back.
            accb.setId(Integer.parseInt(dataObj.optString("id")));
            accb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    Log.e("ids", "accb " + accb.getId());
                    if (b) {
                        languagesArray.put(accb.getId());
                    } else {
                        // drop the id again when the box is unchecked
                        for (int j = languagesArray.length() - 1; j >= 0; j--) {
                            // Scanning from the end means removing index j does not shift entries
                            // still to be checked, and every copy of the id is removed. Example:
                            // [3,5,3] with 3 unchecked becomes [5].
                            if (languagesArray.optInt(j) == accb.getId()) {
                                languagesArray.remove(j);
                            }
                        }
                    }
                }
            });
            llMain.addView(accb);
        }
    }
}
