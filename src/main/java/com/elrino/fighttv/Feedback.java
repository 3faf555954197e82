/*
 * Fragment that lets a user send a bug report, suggestion or other feedback. The three radio
 * buttons set the feedback type and the send button validates the form. An AsyncTask then posts a
 * JSON body with the text and device details to the feedback endpoint and shows the server's data
 * message in a dialog. Signed-in users, identified by stored ID and TOKEN values, are sent by id
 * and token; others must give an email that passes the platform's address pattern.
 */
package com.elrino.fighttv;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.fragment.app.Fragment;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class Feedback extends Fragment {

    EditText etFeedBack, etEmail;
    AppCompatRadioButton rbBug, rbSuggestion, rbOther;
    Button btSend;
    /**
     * userId, token and the device fields are read once in onCreateView; type stays null until a
     * radio button is chosen.
     */
    String userId, type, token = "", feedBack, model, manfacturer, brand, OSVersion, email = "";
    /**
     * Set by any radio button and cleared only by a resetting dialog; it gates sending.
     */
    boolean checked = false;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_feedback, container, false);
        etFeedBack = (EditText) view.findViewById(R.id.et_feedback);
        rbBug = (AppCompatRadioButton) view.findViewById(R.id.rb_bug);
        rbSuggestion = (AppCompatRadioButton) view.findViewById(R.id.rb_suggestion);
        rbOther = (AppCompatRadioButton) view.findViewById(R.id.rb_other);
        etEmail = (EditText) view.findViewById(R.id.et_email);
        btSend = (Button) view.findViewById(R.id.bt_send);
        // Device details are captured when the view is created and sent with every request.
        model = Build.MODEL;
        manfacturer = Build.MANUFACTURER;
        brand = Build.BRAND;
        OSVersion = Build.VERSION.RELEASE;
        userId = SharedPref.getKey(getActivity(), "ID");
        token = SharedPref.getKey(getActivity(), "TOKEN");
        // Each listener unchecks the other two buttons, so only one stays checked; unchecking
        // fires these listeners with isChecked false, which they ignore.
        rbBug.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if (isChecked) {
                    checked = true;
                    rbSuggestion.setChecked(false);
                    rbOther.setChecked(false);
                    type = "bug";
                }

            }
        });
        rbSuggestion.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if (isChecked) {
                    checked = true;
                    rbBug.setChecked(false);
                    rbOther.setChecked(false);
                    type = "suggestion";
                }

            }
        });
        rbOther.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if (isChecked) {
                    checked = true;
                    rbBug.setChecked(false);
                    rbSuggestion.setChecked(false);
                    type = "other";
                }

            }
        });
        // Validation order: an option chosen, then, with no stored token, a non-empty email that
        // matches Patterns.EMAIL_ADDRESS, then non-empty feedback. With a token only the feedback
        // is checked. The first failure shows a dialog or toast and nothing is sent.
        btSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                feedBack = etFeedBack.getText().toString();
                email = etEmail.getText().toString();
                if (checked) {
                    // The token is read again here, while the request body uses the token and
                    // userId captured at view creation.
                    if (SharedPref.getKey(getActivity(), "TOKEN").equalsIgnoreCase("")) {
                        if (email.equalsIgnoreCase("")) {
                            raiseDailog(getResources().getString(R.string.emailEmpty), false);
                        } else if (Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                            if (feedBack.equalsIgnoreCase("")) {
                                raiseDailog(getResources().getString(R.string.feedbackEmpty), false);
                            } else {
                                new AsyncSendFeedBack().execute();
                            }
                        } else {
                            raiseDailog(getResources().getString(R.string.EnterValidEmail), false);
                        }
                    } else {
                        if (feedBack.equalsIgnoreCase("")) {
                            raiseDailog(getResources().getString(R.string.feedbackEmpty), false);
                        } else {
                            new AsyncSendFeedBack().execute();
                        }

                    }
                } else {
                    Toast.makeText(getActivity(), R.string.SelectOneOption, Toast.LENGTH_LONG).show();
                }
            }
        });
        // The email field is hidden only when both ID and TOKEN are stored; the same pair decides
        // whether the body carries id and token or an email.
        if(!SharedPref.getKey(getContext(), "TOKEN").equalsIgnoreCase("") && !SharedPref.getKey(getContext(), "ID").equalsIgnoreCase("")){
            etEmail.setVisibility(View.GONE);
        }else{
            etEmail.setVisibility(View.VISIBLE);
        }
        return view;
    }

    /**
     * Shows a non-cancelable message with one OK button. With resetForm the form is cleared,
     * sending is disabled, and checked is cleared so a new option has to be picked. Nothing is
     * shown while the activity is finishing.
     */
    private void raiseDailog(String message, final boolean resetForm) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogTheme);
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (resetForm) {
                    etFeedBack.setText("");
                    rbBug.setChecked(false);
                    rbOther.setChecked(false);
                    rbSuggestion.setChecked(false);
                    btSend.setEnabled(false);
                    checked = false;
                    etEmail.setText("");
                    dialog.dismiss();
                } else {
                    dialog.dismiss();
                }
            }
        });
        if (!getActivity().isFinishing()) {
            builder.show();
        }
    }


    private class AsyncSendFeedBack extends AsyncTask<Void, Void, String> {
        /**
         * Built when the task object is created, so getActivity must be non-null at that point.
         */
        ProgressDialog pdLoading = new ProgressDialog(getActivity(), R.style.AlertDialogTheme);

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pdLoading.setMessage(getResources().getString(R.string.Loading));
            pdLoading.setCancelable(false);
            pdLoading.show();
        }

        @Override
        protected String doInBackground(Void... voids) {

            JSONObject sendFeedBackObject = new JSONObject();
            JSONObject deviceInfo = new JSONObject();
            try {
                // A signed-in body holds id, token, type and content plus a data object with
                // device_type android, model, manufacturer, brand and OS version; a guest body
                // sends email in place of id and token.
                if (!userId.equalsIgnoreCase("") && !token.equalsIgnoreCase("")) {
                    sendFeedBackObject.put("id", userId);
                    sendFeedBackObject.put("token", token);
                    sendFeedBackObject.put("type", type);
                    sendFeedBackObject.put("content", feedBack);
                } else {
                    sendFeedBackObject.put("email", email);
                    sendFeedBackObject.put("type", type);
                    sendFeedBackObject.put("content", feedBack);
                }
                deviceInfo.put("device_type", "android");
                deviceInfo.put("device_model", model);
                deviceInfo.put("device_manufacturer", manfacturer);
                deviceInfo.put("device_brand", brand);
                deviceInfo.put("device_vesion", OSVersion);
                sendFeedBackObject.put("data", deviceInfo);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            PostHelper postHelper = new PostHelper(getActivity());
            try {
                // Returns null on IO or JSON errors, and onPostExecute then shows the timeout
                // message.
                return String.valueOf(postHelper.Post(URLUtils.FeedbackApi, sendFeedBackObject.toString()));
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            pdLoading.dismiss();
            // The progress dialog is dismissed first so it never stays up; after that, a fragment
            // no longer attached stops here, before getResources would throw.
            if (!isAdded()) return;
            if (response != null) {
                try {
                    JSONObject object = new JSONObject(response);
                    // optString turns a boolean true into the string true as well, so both forms
                    // count as success. Either way the data field is shown, and only success
                    // resets the form.
                    if (object.optString("success").equalsIgnoreCase("true")) {
                        String msg = object.optString("data");
                        raiseDailog(msg, true);
                    }else {
                        String msg = object.optString("data");
                        raiseDailog(msg, false);
                    }
                } catch (JSONException e) {
                    // An unparseable response is handled the same way as no response.
                    e.printStackTrace();
                    raiseDailog(getResources().getString(R.string.con_timeout), false);
                }
            } else {
                raiseDailog(getResources().getString(R.string.con_timeout), false);
            }
        }
    }
}
