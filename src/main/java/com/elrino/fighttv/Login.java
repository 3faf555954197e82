/*
 * Validates the email and password when the button is pressed, then posts them as JSON through
 * PostHelper in a background task. A reply whose "success" is "true" has its "data" fields stored
 * with SharedPref, and MainActivity is started with clear-top before this screen finishes. Any
 * other reply shows its error_messages. A null result (network or JSON failure, or an empty body)
 * shows the timeout message. The progress bar is visible only while the request runs.
 */
package com.elrino.fighttv;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputLayout;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Email and password sign-in. A successful reply's data object becomes the session in SharedPref,
 * then MainActivity is opened again so it reads the logged-in state.
 */
public class Login extends AppCompatActivity {

    /**
     * Shown in AsyncLogin.onPreExecute and hidden again in onPostExecute; hidden when the screen
     * opens.
     */
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        final EditText email = findViewById(R.id.ed_email);
        final EditText password = findViewById(R.id.ed_password);
        final TextInputLayout email_lay = findViewById(R.id.lay_email);
        final TextInputLayout password_lay = findViewById(R.id.lay_password);

        progressBar = findViewById(R.id.progress_bar);
        progressBar.setVisibility(View.GONE);

        findViewById(R.id.bt_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String str_email = email.getText().toString().trim();
                // Unlike the email, the password is not trimmed, so leading and trailing spaces
                // count toward the six-character minimum.
                String str_password = password.getText().toString();
                boolean flag = false;
                // Clearing both errors first leaves on screen only the problems found by this
                // press.
                email_lay.setError(null);
                password_lay.setError(null);

                // Both fields are checked even when the email already fails, so every error shows
                // at once and flag records that any check failed. Example: an empty email with
                // password "12345" marks the email as required and the password as too short, and
                // no request is sent.
                if (str_email.matches("")) {
                    email_lay.setError(getResources().getString(R.string.RequiredField));
                    flag = true;
                } else if (!Patterns.EMAIL_ADDRESS.matcher(str_email).matches()) {
                    email_lay.setError(getResources().getString(R.string.EnterValidEmail));
                    flag = true;
                }

                if (str_password.matches("")) {
                    password_lay.setError(getResources().getString(R.string.RequiredField));
                    flag = true;
                } else if (str_password.length() < 6) {
                    password_lay.setError(getResources().getString(R.string.Minimum6Characters));
                    flag = true;
                }

                if (!flag) {
                    // The email goes in as strings[0] and the password as strings[1], the order
                    // doInBackground reads them.
                    new AsyncLogin().execute(str_email, str_password);
                }
            }
        });
    }

    private class AsyncLogin extends AsyncTask<String, Void, JSONObject> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected JSONObject doInBackground(String... strings) {
            try {
                JSONObject obj = new JSONObject();
                obj.put("email", strings[0]);
                obj.put("password", strings[1]);
                obj.put("login_by", "manual");
                obj.put("device_type", "android");
                // The body carries the credentials plus fixed login_by and device_type values. Any
                // JSON or IO failure is printed and ends as a null result, which onPostExecute
                // reports as a timeout.
                return new PostHelper(Login.this).Post(URLUtils.login, obj.toString());
            } catch (JSONException | IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            super.onPostExecute(json);
            progressBar.setVisibility(View.GONE);
            if (json == null) {
                Toast.makeText(Login.this, R.string.con_timeout, Toast.LENGTH_LONG).show();
            } else if (json.optString("success").equalsIgnoreCase("true")) {
                JSONObject data = json.optJSONObject("data");
                // These keys are the session that other screens read, for example ID and TOKEN in
                // SingleVideoPage.loggedIn.
                SharedPref.putKey(Login.this, "ID", data.optString("id"));
                SharedPref.putKey(Login.this, "TOKEN", data.optString("token"));
                SharedPref.putKey(Login.this, "NAME", data.optString("name"));
                SharedPref.putKey(Login.this, "PROFILE_IMAGE", data.optString("picture"));
                SharedPref.putKey(Login.this, "user_type", data.optString("user_type"));
                SharedPref.putKey(Login.this, "push_status", data.optString("push_status"));
                SharedPref.putKey(Login.this, "SUB_PROFILE", data.optString("sub_profile_id"));
                SharedPref.putKey(Login.this, "login_type", "manual");
                // Anything but "Hide" shows change-password in Profile and Settings.
                SharedPref.putKey(Login.this, "CHANGE_PASS", "Show");
                // sendUserDetails lets the video page send id and token with "more like this" and
                // report the watch position on close.
                SharedPref.putBollean(Login.this, "sendUserDetails", true);

                Intent intent = new Intent(Login.this, MainActivity.class);
                // CLEAR_TOP brings an existing MainActivity to the front and closes the screens
                // above it, so it reads the new login state; finish then removes this screen as
                // well.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            } else {
                Toast.makeText(Login.this, json.optString("error_messages"), Toast.LENGTH_LONG).show();
            }
        }
    }
}
