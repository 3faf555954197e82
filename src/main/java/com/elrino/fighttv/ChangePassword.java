/*
 * Lets a logged-in user change their password. The button handler checks three fields, and when
 * all pass and the new and confirm values match, an AsyncTask posts them with the stored ID and
 * TOKEN to the change-password endpoint. The task reacts to the JSON reply on the main thread. A
 * success reply returns to MainActivity; an error reply shows its message and, for error code
 * "104", also opens Login. A null reply, which comes from any JSON or IO exception during the
 * post, shows the timeout message.
 */
package com.elrino.fighttv;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.textfield.TextInputLayout;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePassword extends AppCompatActivity {

    private ProgressBar progressBar;
    /**
     * Filled from SharedPref in onCreate and read by the AsyncTask when the button is pressed.
     */
    String user_id ="",user_token = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);


        Toolbar toolbar = (Toolbar) findViewById(R.id.forgot_in_toolbar);
        toolbar.setTitle(R.string.ch_password);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_black_24dp);
        toolbar.setTitleTextColor(Color.WHITE);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        final EditText current_pass = (EditText) findViewById(R.id.ed_current_pass);
        final EditText new_pass = (EditText) findViewById(R.id.ed_new_pass);
        final EditText confirm_pass = (EditText) findViewById(R.id.ed_confirm_pass);

        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        progressBar.setVisibility(View.GONE);
        user_id = SharedPref.getKey(ChangePassword.this, "ID");
        user_token = SharedPref.getKey(ChangePassword.this, "TOKEN");

        final TextInputLayout current_lay = (TextInputLayout) findViewById(R.id.lay_current_pass);
        final TextInputLayout new_lay = (TextInputLayout) findViewById(R.id.lay_new_pass);
        final TextInputLayout confirm_lay = (TextInputLayout) findViewById(R.id.lay_confirm_pass);

        Button change = (Button) findViewById(R.id.change_pass);

        change.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // flag collects every failed check, so all field errors appear together instead of
                // stopping at the first.
                Boolean flag = false;
                final String str_current_pass, str_new_pass, str_confirm_pass;
                str_current_pass = current_pass.getText().toString();
                str_new_pass = new_pass.getText().toString();
                str_confirm_pass = confirm_pass.getText().toString();

                // matches("") is a whole-string regex match, so it is true only for an empty
                // field. A field holding a single space passes this check.
                if (current_pass.getText().toString().matches("")) {
                    current_lay.setError(getResources().getString(R.string.RequiredField));
                    flag = true;
                }

                if (new_pass.getText().toString().matches("")) {
                    new_lay.setError(getResources().getString(R.string.RequiredField));
                    flag = true;
                }

                if (confirm_pass.getText().toString().matches("")) {
                    confirm_lay.setError(getResources().getString(R.string.RequiredField));
                    flag = true;
                }

                // The length check runs only for non-empty input, so an empty field gets just the
                // required-field error. "abc" (3 characters) gets the minimum-6 error, while
                // "abcdef" passes.
                if(new_pass.getText().toString().length()<6 && new_pass.getText().toString().length()>0){
                    new_lay.setError(getResources().getString(R.string.Minimum6Characters));
                    flag = true;
                }

                if(confirm_pass.getText().toString().length()<6 && confirm_pass.getText().toString().length()>0){
                    confirm_lay.setError(getResources().getString(R.string.Minimum6Characters));
                    flag = true;
                }
                if (!flag) {
                    // The match is checked only after every field check passes, and it is
                    // case-sensitive, so "Secret1" against "secret1" gets the mismatch toast.
                    if (str_new_pass.equals(str_confirm_pass)) {

                        // A new task is built on each valid click and run once with no parameters.
                        // The values it sends are the final local strings captured above.
                        new AsyncTask<JSONObject, JSONObject, JSONObject>() {
                            @Override
                            protected void onPreExecute() {
                                super.onPreExecute();
                                progressBar.setVisibility(View.VISIBLE);
                            }

                            @Override
                            protected JSONObject doInBackground(JSONObject... jsonObjects) {
                                try {
                                    JSONObject obj = new JSONObject();
                                    obj.put("id", user_id);
                                    obj.put("token", user_token);
                                    obj.put("password", str_new_pass);
                                    obj.put("old_password", str_current_pass);
                                    obj.put("password_confirmation", str_confirm_pass);
                                    obj.put("device_type", "android");
                                    return new PostHelper(ChangePassword.this).Post(URLUtils.change_Password, obj.toString());
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                return null;
                            }

                            @Override
                            protected void onPostExecute(JSONObject json) {
                                super.onPostExecute(json);
                                Log.e("ch_pass_res",""+json);
                                // The progress bar is hidden before any branch, so it never stays
                                // visible after a reply or a failure.
                                progressBar.setVisibility(View.GONE);
                                if (json != null) {
                                    // success is compared as a string, so a JSON boolean true and
                                    // the string "true" both count as success.
                                    if (json.optString("success").equalsIgnoreCase("true")) {
                                        Toast.makeText(ChangePassword.this, json.optString("message"), Toast.LENGTH_LONG).show();
                                        Intent intent = new Intent(ChangePassword.this, MainActivity.class);
                                        // If MainActivity is already in the task, CLEAR_TOP
                                        // removes the activities above it, this one included.
                                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        startActivity(intent);
                                    } else {
                                        Toast.makeText(ChangePassword.this, json.optString("error_messages"), Toast.LENGTH_LONG).show();
                                        // Only error_code "104" leads to Login; any other error
                                        // leaves the user on this screen to try again.
                                        if (json.optString("error_code").equalsIgnoreCase("104")) {
                                            Intent i = new Intent(ChangePassword.this, Login.class);
                                            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            startActivity(i);
                                            // finish removes this screen, so Back from Login does
                                            // not return to it.
                                            finish();
                                        }
                                    }

                                } else {
                                    Toast.makeText(ChangePassword.this, R.string.con_timeout, Toast.LENGTH_LONG).show();
                                }

                            }
                        }.execute();
                    } else {
                        Toast.makeText(ChangePassword.this, R.string.pass_cnf_doesnt_match, Toast.LENGTH_LONG).show();
                    }

                }

            }
        });
    }
}
