/*
 * Shows one server-provided text page, privacy or terms, in a single TextView under a toolbar
 * titled from the launching intent. onCreate reads the "title" and "type" extras, sets up back
 * navigation, then runs an anonymous AsyncTask. The task fetches JSON through GetHelper off the
 * main thread and, back on the UI thread, either shows the page content with its HTML markup
 * removed or shows the server's error. For some error codes it then opens Login.
 */
package com.elrino.fighttv;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class PrivacyActivity extends AppCompatActivity {

    private TextView content_msg;
    /**
     * Chooses which page is fetched: "1" is privacy and "2" is terms, matched case-insensitively;
     * any other value fetches nothing and ends in the timeout toast.
     */
    private String type ="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy);

        Toolbar t_bar = findViewById(R.id.forgot_in_toolbar);
        t_bar.setNavigationIcon(R.drawable.ic_arrow_back_black_24dp);

        Intent intent = getIntent();

        if(intent !=null)
        {
            t_bar.setTitle(intent.getStringExtra("title"));
            // Overwrites the empty default with the extra, so the task below sees the caller's
            // choice.
            type = intent.getStringExtra("type");

        }

        setSupportActionBar(t_bar);

        t_bar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                onBackPressed();

            }
        });

        final ProgressBar progressBar = findViewById(R.id.progress_bar);
        // Kept hidden until the task's onPreExecute shows it, and hidden again once the result
        // arrives.
        progressBar.setVisibility(View.GONE);

        content_msg = findViewById(R.id.content_details);


        // Started with no arguments, so the JSONObject varargs of doInBackground are always empty
        // and unused.
        new AsyncTask<JSONObject, JSONObject, JSONObject>() {


            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                progressBar.setVisibility(View.VISIBLE);

            }

            @Override
            protected JSONObject doInBackground(JSONObject... jsonObjects) {

                try {
                    String subUrl;
                    if (type.equalsIgnoreCase("1")) {
                        subUrl = URLUtils.base + "privacy";
                        return new GetHelper(PrivacyActivity.this).run(subUrl);

                    } else if (type.equalsIgnoreCase("2")) {
                        subUrl = URLUtils.base + "static/terms";
                        return new GetHelper(PrivacyActivity.this).run(subUrl);
                    }
                }
                catch (JSONException | IOException e) {
                    e.printStackTrace();
                }
                // Reached when the type matches neither page or the request throws; onPostExecute
                // treats this null as a connection timeout.
                return null;
            }

            @Override
            protected void onPostExecute(JSONObject jsonObject) {
                super.onPostExecute(jsonObject);

                progressBar.setVisibility(View.GONE);
                if (jsonObject != null) {

                    // optString turns a JSON boolean true into "true", so the check accepts
                    // success given either as a boolean or as the string "true".
                    if (jsonObject.optString("success").equalsIgnoreCase("true")) {

                        // The page text sits in a nested "page" object under "content" and may
                        // contain HTML markup.
                        String content = jsonObject.optJSONObject("page").optString("content");
                        content_msg.setText(stripHtml(content));

                    }
                    else {
                        Toast.makeText(PrivacyActivity.this, jsonObject.optString("error_messages"), Toast.LENGTH_LONG).show();

                        // Codes 104, 103 and 3000 send the user to Login after the error toast;
                        // Login is started with FLAG_ACTIVITY_CLEAR_TOP.
                        if (jsonObject.optString("error_code").equalsIgnoreCase("104") || jsonObject.optString("error_code").equalsIgnoreCase("103") ||jsonObject.optString("error_code").equalsIgnoreCase("3000") ) {
                            Intent intent = new Intent(PrivacyActivity.this, Login.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                        }
                    }
                }
                else {

                    Toast.makeText(PrivacyActivity.this, R.string.con_timeout, Toast.LENGTH_LONG).show();
                }

            }
        }.execute();



    }

    /**
     * Html.fromHtml parses the markup into styled text and toString keeps only the characters, so
     * "<b>Hi</b>" becomes "Hi".
     */
    public String stripHtml(String html) {
        return Html.fromHtml(html).toString();
    }
}
