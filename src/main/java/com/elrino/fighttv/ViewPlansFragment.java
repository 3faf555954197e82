/*
 * Loads the user's subscription plans from the server into a vertical list. onCreateView reads the
 * stored ID, TOKEN and SUB_PROFILE keys and connects the RecyclerView to an adapter that shares
 * subscriptionList. onResume then queues a fetch, so the plans reload each time the screen
 * returns. Background tasks send a JSON body through PostHelper. Back on the UI thread, they
 * rebuild the shared list, switch between the list and an error layout, or send the user to Login
 * for some error codes. A second task posts a payment id and saves the token the server sends
 * back.
 */
package com.elrino.fighttv;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ViewPlansFragment extends Fragment {
    public static final int PAYPAL_REQUEST_CODE = 200;

    /**
     * Session credentials copied from SharedPref in onCreateView; both request tasks send them as
     * the id and token fields.
     */
    String token, userId;
    private SubscriptionAdapter adapter;
    /**
     * The adapter holds this same list by reference, so the fetch task clears and refills it and
     * then calls notifyDataSetChanged instead of assigning a new list.
     */
    private List<Subscription> subscriptionList;
    private RecyclerView plans;
    private ProgressBar progressBar;
    private RelativeLayout errorLayout;
    private Dialog dialog;
    private int type = 0;
    private Subscription subscription;
    /**
     * Starts empty and is overwritten from the SUB_PROFILE key in onCreateView.
     */
    String subProfileId = "";

    public ViewPlansFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_view_plans, container, false);

        // Credentials must be read here, before onResume queues the first request that sends them.
        userId = SharedPref.getKey(getActivity(), "ID");
        token = SharedPref.getKey(getActivity(), "TOKEN");
        subProfileId = SharedPref.getKey(getActivity(), "SUB_PROFILE");

        progressBar = view.findViewById(R.id.progress_bar);
        // The spinner and the error view both start hidden; the fetch task decides which to show
        // once a response arrives.
        progressBar.setVisibility(View.GONE);

        errorLayout = view.findViewById(R.id.error_layout);
        errorLayout.setVisibility(View.GONE);

        subscriptionList = new ArrayList<>();
        plans = view.findViewById(R.id.plans);

        // Tells RecyclerView that changes to the adapter's content won't change the list view's
        // own size, so it can skip re-laying out its parent.
        plans.setHasFixedSize(true);
        plans.setItemAnimator(new DefaultItemAnimator());
        plans.setLayoutManager(new LinearLayoutManager(getActivity()));

        adapter = new SubscriptionAdapter(getActivity(), subscriptionList);

        plans.setAdapter(adapter);

        adapter.setOnSubscriptionListener(new SubscriptionAdapter.OnSubscriptionInterface() {
            @Override
            public void showDialog(Subscription subscription) {

            }

            @Override
            public void showConfirmationDialog(Subscription subscription) {

            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Posting to the RecyclerView's message queue defers the request until after the current
        // layout pass; skip 0 asks for the first page on every resume.
        plans.post(new Runnable() {
            @Override
            public void run() {
                getSubscriptions(0);
            }
        });
    }

    /**
     * The list is cleared before each successful response is parsed, so the results replace what
     * is shown instead of adding to it.
     */
    private void getSubscriptions(final int skip) {
        new AsyncTask<JSONObject, JSONObject, JSONObject>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            protected JSONObject doInBackground(JSONObject... jsonObjects) {
                try {
                    PostHelper helper = new PostHelper(getActivity());
                    JSONObject object = new JSONObject();

                    object.put("id", userId);
                    object.put("token", token);
                    object.put("skip", skip);
                    object.put("device_type", "android");
                    return helper.Post(URLUtils.viewPlans, object.toString());
                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                }

                return null;
            }

            @Override
            protected void onPostExecute(JSONObject object) {
                super.onPostExecute(object);
                progressBar.setVisibility(View.GONE);
                // A null object means doInBackground failed or PostHelper returned nothing.
                if (object != null) {
                    subscriptionList.clear();

                    Log.e("Response", object.toString());

                    // optString turns a boolean true into the text "true", and the check ignores
                    // case, so both forms pass; a missing key gives an empty string and takes the
                    // error branch.
                    String success = object.optString("success");
                    // one_time is read once from the top level and copied into every Subscription
                    // built from the data array.
                    String oneTime = object.optString("one_time");
                    if (success.equalsIgnoreCase("true")) {
                        // When success is true, the response must carry a data array, because the
                        // loop reads its length directly.
                        JSONArray array = object.optJSONArray("data");
                        Subscription subscription;
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject jsonObject = array.optJSONObject(i);

                            subscription = new Subscription(

                                    jsonObject.optString("id"),
                                    jsonObject.optString("title"),
                                    jsonObject.optString("description"),
                                    jsonObject.optString("plan"),
                                    jsonObject.optString("amount"),
                                    jsonObject.optString("currency"),
                                    jsonObject.optString("popular_status"),
                                    jsonObject.optString("no_of_account"),
                                    jsonObject.optString("expiry_date"),
                                    jsonObject.optString("user_type"),
                                    jsonObject.optString("cancelSubscription"),
                                    oneTime,
                                    jsonObject.optString("orderId"),
                                    jsonObject.optString("plan_detail"));
                            // Any user_subscription_id of 1 or more marks the plan as one the user
                            // holds; a missing or non-numeric value reads as 0. Example: 12 sets
                            // mine true, 0 sets it false.
                            if (jsonObject.optInt("user_subscription_id") >= 1) {
                                subscription.setMine(true);
                            } else {
                                subscription.setMine(false);
                            }
                            subscriptionList.add(subscription);
                        }
                        adapter.notifyDataSetChanged();
                        // An empty data array shows the error layout in place of the list.
                        if (subscriptionList.size() > 0) {
                            errorLayout.setVisibility(View.GONE);
                            plans.setVisibility(View.VISIBLE);

                        } else {
                            errorLayout.setVisibility(View.VISIBLE);
                            plans.setVisibility(View.GONE);

                        }
                    } else {
                        Toast.makeText(getActivity(), object.optString("error_messages"), Toast.LENGTH_LONG).show();
                        // For the listed error codes, after the toast the user is sent to Login
                        // with CLEAR_TOP and the host activity finishes; other codes only show the
                        // message.
                        if (object.optString("error_code").equalsIgnoreCase("104") || (object.optString("error_code").equalsIgnoreCase("103") || (object.optString("error_code").equalsIgnoreCase("3000")) || object.optString("error_code").equalsIgnoreCase("104"))) {
                            Intent intent = new Intent(getActivity(), Login.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            getActivity().finish();
                        }
                    }
                } else {
                    // The null-response case from doInBackground.
                    Toast.makeText(getActivity(), R.string.con_timeout, Toast.LENGTH_LONG).show();

                }

            }
        }.execute();
    }
    /**
     * Finishes the hosting activity, which closes this fragment along with it.
     */
    public void closePlans(){
        getActivity().finish();
    }

    /**
     * CLEAR_TOP removes any activities above an existing MainActivity in the task, then this
     * activity finishes.
     */
    private void goBackToMain() {
        Intent intent = new Intent(getActivity(), MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        getActivity().finish();
    }

    /**
     * Posts payment_id and the subscription id to the paypalPayment endpoint. On success it shows
     * the server message and writes the returned token to the stored TOKEN key; the in-memory
     * token field keeps its old value until onCreateView runs again.
     */
    private void makeAPing(final String id, final String payment_id) {
        new AsyncTask<JSONObject, JSONObject, JSONObject>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            protected JSONObject doInBackground(JSONObject... jsonObjects) {
                try {

                    JSONObject object = new JSONObject();

                    object.put("id", userId);
                    object.put("token", token);
                    object.put("payment_id", payment_id);
                    object.put("subscription_id", id);

                    return new PostHelper(getActivity()).Post(URLUtils.paypalPayment, object.toString());
                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                }

                return null;
            }

            @Override
            protected void onPostExecute(JSONObject object) {
                super.onPostExecute(object);
                progressBar.setVisibility(View.GONE);
                if (object != null) {
                    // Here success must be exactly lowercase "true", unlike the case-insensitive
                    // check in getSubscriptions.
                    if (object.optString("success").equals("true")) {
                        Toast.makeText(getActivity(), object.optString("message"), Toast.LENGTH_LONG).show();
                        JSONObject user = object.optJSONObject("data");
                        // Later reads of the TOKEN key, here or in other screens, pick up this new
                        // value.
                        SharedPref.putKey(getActivity(), "TOKEN", user.optString("token"));
                    } else {
                        Toast.makeText(getActivity(), object.optString("error_messages"), Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(getActivity(), R.string.con_timeout, Toast.LENGTH_LONG).show();
                }
            }
        }.execute();
    }
}
