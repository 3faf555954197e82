/*
 * Shows the contact page text fetched from the server. onCreateView inflates the layout and starts
 * an AsyncTask that requests URLUtils.base plus "contact" through GetHelper while the progress bar
 * is visible. onPostExecute hides the bar. It then either puts the page content, converted from
 * HTML to plain text, into the text view, or toasts the server's error and sends the user to Login
 * for three error codes.
 */
package com.elrino.fighttv;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class ContactUsFragment extends Fragment {
  private TextView content_msg;
  private String type = "";


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_contact_us, container, false);
        ProgressBar progressBar = (ProgressBar)rootView.findViewById(R.id.progress_bar);
        content_msg=(TextView)rootView.findViewById(R.id.content_details);

        new AsyncTask<JSONObject,JSONObject,JSONObject>(){
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            protected JSONObject doInBackground(JSONObject... jsonObjects) {
                try {
                    String url = URLUtils.base + "contact";
                    return new GetHelper(getActivity()).run(url);
                } catch (JSONException | IOException ex) {
                    ex.printStackTrace();
                }
                // Any network or JSON failure returns null, which onPostExecute reports as a
                // connection timeout.
                return null;
            }

            @Override
            protected void onPostExecute(JSONObject jsonObject) {
                super.onPostExecute(jsonObject);
                progressBar.setVisibility(View.GONE);
                // The request can outlive the fragment; once it is detached, getActivity returns
                // null, so nothing else runs.
                if (!isAdded()) return;

                if(jsonObject!=null) {
                    if (jsonObject.optString("success").equalsIgnoreCase("true")) {

                       JSONObject contetn_obj=jsonObject.optJSONObject("page");

                        String content = contetn_obj.optString("content");

                        content_msg.setText(stripHtml(content));



                    } else {
                        Toast.makeText(getActivity(), jsonObject.optString("error_messages"), Toast.LENGTH_LONG).show();
                          // For error codes 104, 103 and 3000 the toast is followed by a move to
                          // Login. FLAG_ACTIVITY_CLEAR_TOP removes activities above an existing
                          // Login in the task.
                          if(jsonObject.optString("error_code").equalsIgnoreCase("104")||
                            jsonObject.optString("error_code").equalsIgnoreCase("103")
                                  ||jsonObject.optString("error_code").equalsIgnoreCase("3000")) {
                            Intent intent = new Intent(getActivity(), Login.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                        }
                    }
                }
                else{
                    Toast.makeText(getActivity(),R.string.con_timeout,Toast.LENGTH_LONG).show();
                }
            }
        }.execute();



        return rootView;
    }

    // Converts HTML content to plain text
    public String stripHtml(String html) {
        // toString keeps only the text, so links and styling spans from the markup are lost.
        return Html.fromHtml(html).toString();
    }
}
