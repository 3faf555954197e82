/*
 * Runs the settings screen inside MainActivity: a push-notification switch, privacy and terms
 * pages, change password and account deletion. onCreateView reads the login state (ID, TOKEN,
 * push_status, CHANGE_PASS) from SharedPref. It hides the rows that need a login when the token or
 * id is empty. The notification change and the account deletion each post a JSON body with the
 * stored id and token on an AsyncTask through PostHelper. While each runs, the shared progressBar
 * is shown, and the result is reported in a toast. Deletion goes through a confirmation dialog,
 * then a password dialog for manual logins, and on success it calls MainActivity.logout().
 */
package com.elrino.fighttv;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingsFragment extends Fragment implements View.OnClickListener {

    /**
     * Filled from SharedPref in onCreateView and sent in both requests. getKey returns "" for keys
     * never stored, so these are never null after onCreateView.
     */
    String userId, token, subProfileId = "";

    private ProgressBar progressBar;
    RelativeLayout rlNotification;
    SwitchCompat notification_toggle;
    // True while a failed request's switch is set back, so that no new request is sent for it.
    boolean restoringToggle;


    /**
     * Set only when the fragment attaches to a MainActivity. If it stays null, a successful
     * deletion shows its toast but skips logout.
     */
    private MainActivity activity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof MainActivity) {
            this.activity = (MainActivity) context;
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_settings, container, false);
        progressBar = view.findViewById(R.id.progress_bar);
        progressBar.setVisibility(View.GONE);
        rlNotification = view.findViewById(R.id.rl_notification);

        userId = SharedPref.getKey(getActivity(), "ID");
        token = SharedPref.getKey(getActivity(), "TOKEN");
        subProfileId = SharedPref.getKey(getActivity(), "SUB_PROFILE");
        final String PUSH_STATUS = SharedPref.getKey(getActivity(), "push_status");
        notification_toggle = view.findViewById(R.id.notification_toggle);

        // The switch is set before its listener is attached at the next step, so this initial
        // state sends no request. push_status "1" checks it and "0" unchecks it. Any other value,
        // such as "" when never saved, leaves the layout's default.
        if (PUSH_STATUS.equalsIgnoreCase("1")) {
            notification_toggle.setChecked(true);
        } else if (PUSH_STATUS.equalsIgnoreCase("0")) {
            notification_toggle.setChecked(false);
        }

        notification_toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Set by onPostExecute while it reverts a failed change. Without this check, the
                // revert would post a second request.
                if (restoringToggle)
                    return;
                // Checked sends status "1" and unchecked sends "0". The same string is used later
                // to work out the revert.
                if (buttonView.isChecked())
                    notificationMethod(progressBar, "1");
                else
                    notificationMethod(progressBar, "0");
            }
        });

        TextView privacy = view.findViewById(R.id.privacy);
        privacy.setOnClickListener(this);
        TextView viewplans = view.findViewById(R.id.viewplans);
        viewplans.setOnClickListener(this);

        TextView paidlist = view.findViewById(R.id.paidlist);
        paidlist.setOnClickListener(this);

        TextView terms = view.findViewById(R.id.terms);
        terms.setOnClickListener(this);


        TextView deleteAccount = view.findViewById(R.id.delete_account);
        deleteAccount.setOnClickListener(this);


        TextView tv_billing_details = view.findViewById(R.id.tv_billing_details);
        TextView tv_change_password = view.findViewById(R.id.tv_change_password);


        final String getChangePass = SharedPref.getKey(getActivity(), "CHANGE_PASS");

        // "Hide" in CHANGE_PASS hides the row whatever the login state. Otherwise the row shows
        // only when both TOKEN and ID are non-empty.
        if (getChangePass.equalsIgnoreCase("Hide"))
            tv_change_password.setVisibility(View.GONE);
        else if (SharedPref.getKey(getActivity(), "TOKEN").equalsIgnoreCase("") ||
                SharedPref.getKey(getActivity(), "ID").equalsIgnoreCase(""))
            tv_change_password.setVisibility(View.GONE);
        else
            tv_change_password.setVisibility(View.VISIBLE);

        // Without a stored token and id, hide account deletion and notification settings
        if (SharedPref.getKey(getActivity(), "TOKEN").equalsIgnoreCase("") ||
                SharedPref.getKey(getActivity(), "ID").equalsIgnoreCase("")) {
            deleteAccount.setVisibility(View.GONE);
            rlNotification.setVisibility(View.GONE);
        }

        // CLEAR_TOP brings back an existing ChangePassword instance in the task, clearing the
        // activities above it, instead of stacking a new one.
        tv_change_password.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ChangePassword.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

        return view;
    }

    /**
     * Posts id, token, the requested status and device_type to URLUtils.settings. doInBackground
     * returns null after a JSONException or IOException, and onPostExecute treats that as a
     * timeout.
     */
    private void notificationMethod(final ProgressBar progressBar, final String status) {
        new AsyncTask<JSONObject, JSONObject, JSONObject>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            protected JSONObject doInBackground(JSONObject... strings) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("id", userId);
                    jsonObject.put("token", token);
                    jsonObject.put("status", status);
                    jsonObject.put("device_type", "android");

                    Log.e("notification_post", "status: " + status);

                    return new PostHelper(getActivity()).Post(URLUtils.settings, jsonObject.toString());
                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(JSONObject jsonObject) {
                super.onPostExecute(jsonObject);
                progressBar.setVisibility(View.GONE);

                // On a failure the switch goes back to the state the server and push_status keep.
                if (jsonObject == null || !jsonObject.optString("success").equalsIgnoreCase("true")) {
                    // Example: the user turns the switch on, "1" is sent and the request fails, so
                    // setChecked(status.equals("0")) sets it off again. The flag makes the
                    // listener return early during that call.
                    restoringToggle = true;
                    notification_toggle.setChecked(status.equals("0"));
                    restoringToggle = false;
                }

                if (jsonObject != null) {
                    Log.e("status", "" + jsonObject);
                    if (jsonObject.optString("success").equalsIgnoreCase("true")) {
                        try {
                            Toast.makeText(getActivity(), jsonObject.optString("message"), Toast.LENGTH_LONG).show();
                            // Stores the server's push_status, not the value sent, so the next
                            // onCreateView draws the switch from it.
                            SharedPref.putKey(getActivity(), "push_status", jsonObject.optString("push_status"));
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        }
                    } else if (isAdded()) {
                        Toast.makeText(getActivity(), jsonObject.optString("error"), Toast.LENGTH_LONG).show();
                        String errorCode = jsonObject.optString("error_code");
                        // The error toast shows the "error" field. An error_code of "104" also
                        // opens Login with CLEAR_TOP.
                        if (errorCode.equalsIgnoreCase("104")) {
                            Intent intent = new Intent(getActivity(), Login.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                        }
                    }
                } else if (isAdded()) {
                    Toast.makeText(getActivity(), R.string.con_timeout, Toast.LENGTH_LONG).show();
                }
            }
        }.execute();
    }

    @Override
    public void onClick(View v) {
        // Switches on the clicked view's id. Of the views registered in onCreateView, only
        // privacy, terms and delete_account have a case here.
        switch (v.getId()) {
            case R.id.privacy:
                Intent privacy = new Intent(getActivity(), PrivacyActivity.class);
                privacy.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                privacy.putExtra("title", getResources().getString(R.string.privacy_policy));
                // Both cases open PrivacyActivity and differ only in title and type: "1" here, "2"
                // for terms.
                privacy.putExtra("type", "1");
                startActivity(privacy);
                break;
            case R.id.terms:
                Intent terms = new Intent(getActivity(), PrivacyActivity.class);
                terms.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                terms.putExtra("title", getResources().getString(R.string.terms_conditions));
                terms.putExtra("type", "2");
                startActivity(terms);
                break;

            case R.id.delete_account:
                AlertDialog.Builder builder1 = new AlertDialog.Builder(getActivity(), R.style.AlertDialogTheme);
                builder1.setMessage(getResources().getString(R.string.DeleteAccountConfirmation));
                builder1.setCancelable(false);
                builder1.setPositiveButton(getResources().getString(R.string.Yes),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();

                                // A login_type of "manual" needs the password re-entered first.
                                // Every other login type posts the deletion with an empty
                                // password.
                                if (SharedPref.getKey(getActivity(), "login_type").equalsIgnoreCase("manual"))
                                    showPasswordConfirmationDialog();
                                else
                                    deleteAccount("");
                            }
                        });

                builder1.setNegativeButton(getResources().getString(R.string.No),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });
                builder1.show();

                break;

        }
    }

    private void showPasswordConfirmationDialog() {
        // The dialog is not cancelable, so only Ignore or a valid Submit closes it.
        final CustomDialog forgotDialog = new CustomDialog(getActivity());
        forgotDialog.setContentView(R.layout.dialog_delete_account);
        forgotDialog.setCancelable(false);

        final EditText password_text = forgotDialog
                .findViewById(R.id.delete_password);

        ProgressBar progressBar = forgotDialog.findViewById(R.id.progress_bar);
        // The dialog's own progress bar stays hidden. The deletion request shows the fragment's
        // progressBar instead.
        progressBar.setVisibility(View.GONE);

        Button submit = forgotDialog
                .findViewById(R.id.submit);

        Button ignore = forgotDialog
                .findViewById(R.id.ignore);

        ignore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                forgotDialog.dismiss();
            }
        });


        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String password = password_text.getText().toString().trim();

                boolean isErrorInData = false;

                // The input is trimmed first and must be at least 6 characters. Example: "  abc  "
                // trims to "abc", length 3, so a toast appears and the dialog stays open.
                if (password.length() > 0 && password.length() >= 6) {

                } else {
                    isErrorInData = true;

                    Toast.makeText(getActivity(), getResources().getString(R.string.Minimum6Characters), Toast.LENGTH_LONG).show();
                }

                if (!isErrorInData) {
                    // The dialog closes before the request starts, and the request runs with the
                    // trimmed password.
                    forgotDialog.dismiss();
                    deleteAccount(password);
                }

            }
        });
        forgotDialog.show();
    }


    /**
     * Posts id, token, password and device_type to URLUtils.deleteAccount. A null result, after a
     * JSON or IO exception, ends in the timeout toast.
     */
    private void deleteAccount(final String password) {
        new AsyncTask<JSONObject, JSONObject, JSONObject>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            protected JSONObject doInBackground(JSONObject... params) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("id", userId);
                    jsonObject.put("token", token);
                    jsonObject.put("password", password);
                    jsonObject.put("device_type", "android");

                    return new PostHelper(getActivity()).Post(URLUtils.deleteAccount, jsonObject.toString());
                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(JSONObject jsonObject) {
                super.onPostExecute(jsonObject);
                progressBar.setVisibility(View.GONE);

                if (jsonObject != null) {
                    // On success the toast shows "message" and MainActivity.logout() runs. On
                    // failure it shows the "error_messages" field, not the "error" field the
                    // notification request uses.
                    if (jsonObject.optString("success").equalsIgnoreCase("true")) {
                        if (isAdded())
                            Toast.makeText(getActivity(), jsonObject.optString("message"), Toast.LENGTH_LONG).show();

                        if (activity != null) {
                            activity.logout();
                        }
                    } else if (isAdded()) {
                        Toast.makeText(getActivity(), jsonObject.optString("error_messages"), Toast.LENGTH_LONG).show();
                    }
                } else if (isAdded()) {
                    Toast.makeText(getActivity(), R.string.con_timeout, Toast.LENGTH_LONG).show();
                }
            }
        }.execute();
    }

}
