/*
 * Fragment that, when its view is built, reads the stored ID and TOKEN and posts them as JSON to
 * the authenticate endpoint on a background task. It then shows the returned mtoken in the
 * verification-code text view. A non-cancelable progress dialog covers the request. A missing
 * response, or one whose success field is not "true", shows the connection-timeout toast instead
 * of a code.
 */
package com.elrino.fighttv;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class Authenticate extends Fragment {

    TextView tvVerificationCode;
    String id, token = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(
                R.layout.fragment_authenticate, container, false);

        tvVerificationCode = (TextView) rootView.findViewById(R.id.tv_ver_code);

        id = SharedPref.getKey(getActivity(), "ID");
        token = SharedPref.getKey(getActivity(), "TOKEN");
        // The task reads id and token from these fields rather than from execute arguments, so
        // both must be assigned before this call.
        new AsyncGetVerificationCode().execute();
        return rootView;
    }

    private class AsyncGetVerificationCode extends AsyncTask<Void, Void, JSONObject> {

        /**
         * Created together with the task object, so getActivity() must already return the attached
         * activity at that moment.
         */
        ProgressDialog pdLoading = new ProgressDialog(getActivity(), AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            //this method will be running on UI thread
            pdLoading.setMessage(getResources().getString(R.string.Loading));
            pdLoading.setCancelable(false);
            pdLoading.show();
        }

        @Override
        protected JSONObject doInBackground(Void... params) {

            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("id", id);
                jsonObject.put("token", token);
                jsonObject.put("device_type", "android");

                PostHelper jsonParser = new PostHelper(getActivity());
                // The body sent is {"id":…, "token":…, "device_type":"android"}. A JSONException
                // or IOException is printed and falls through to the null return below.
                return jsonParser.Post(URLUtils.AutheticateApi, jsonObject.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (IOException e1) {
                e1.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);
            pdLoading.dismiss();
            // A null result shows the timeout message.
            if (result != null) {
                // optString gives "" for a missing key, which fails this check. The comparison
                // ignores case, so "TRUE" also passes.
                if (result.optString("success").equalsIgnoreCase("true")) {
                    String mToken = result.optString("mtoken");
                    tvVerificationCode.setText(mToken);
                } else {
                    Toast.makeText(getActivity(), R.string.con_timeout, Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(getActivity(), R.string.con_timeout, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
