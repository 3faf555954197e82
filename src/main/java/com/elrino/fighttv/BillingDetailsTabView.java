/*
 * Shows one tab of a user's billing history as a scrolling list. The newInstance factory packs a
 * tab type and a JSON object into the fragment arguments. onCreateView unpacks them and picks the
 * "subscriptions" array when the type is "subscriptions" (any letter case), or the "ppv" array for
 * any other type, then hands that array to an inner adapter. The adapter reads the fragment's type
 * field on every create and bind call, so the row layout and the fields it fills follow the same
 * choice. An empty array shows the error layout and attaches no adapter.
 */
package com.elrino.fighttv;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BillingDetailsTabView extends Fragment {

   RecyclerView rvBillingDetails;
   /**
    * type chooses both the array and the row layout. It is set in onCreateView before any adapter
    * exists, and the inner adapter relies on that order.
    */
   String type,userId,token;
    /**
     * Parsed back from the argument string in onCreateView; it stays null if that string fails to
     * parse.
     */
    JSONObject totalData;
    ProgressBar pbBillings;
    RelativeLayout errorLayout;

    /**
     * The JSON object goes into the Bundle as its string form because a Bundle has no slot for a
     * JSONObject; onCreateView parses it back. Building the fragment through this method puts both
     * the "type" and "data" arguments in place, and onCreateView needs both.
     */
    public static BillingDetailsTabView newInstance(String type, JSONObject data) {
        Bundle args = new Bundle();
        args.putString("type", type);
        args.putString("data", data.toString());
        BillingDetailsTabView fragment = new BillingDetailsTabView();
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_billing_details_tab_view, container, false);
        // Arguments are read here, so type and totalData are set before the adapter below is built
        // and before its first bind.
        type=getArguments().getString("type");
        try {
            totalData=new JSONObject(getArguments().getString("data"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        rvBillingDetails=rootView.findViewById(R.id.rv_billings);
        pbBillings=rootView.findViewById(R.id.pb_billings);
        errorLayout=rootView.findViewById(R.id.error_layout);
        userId = SharedPref.getKey(getContext(), "ID");
        token = SharedPref.getKey(getContext(), "TOKEN");
        // The compare ignores case, so "Subscriptions" or "SUBSCRIPTIONS" takes this branch, and
        // "ppv" or any other value takes the else branch.
        if(type.equalsIgnoreCase("subscriptions")){
            // With an empty array, the error layout is shown and the RecyclerView gets neither a
            // layout manager nor an adapter.
            if(totalData.optJSONArray("subscriptions").length()==0){
                errorLayout.setVisibility(View.VISIBLE);
            }else {
                BillingDetailsAdapter adapter=new BillingDetailsAdapter(getContext(),totalData.optJSONArray("subscriptions"));
                rvBillingDetails.setLayoutManager(new LinearLayoutManager(getContext()));
                rvBillingDetails.setAdapter(adapter);
            }
        }else {
            if(totalData.optJSONArray("ppv").length()==0){
                errorLayout.setVisibility(View.VISIBLE);
            }else {
                BillingDetailsAdapter adapter=new BillingDetailsAdapter(getContext(),totalData.optJSONArray("ppv"));
                rvBillingDetails.setLayoutManager(new LinearLayoutManager(getContext()));
                rvBillingDetails.setAdapter(adapter);
            }
        }

        return rootView;
    }
    /**
     * Inner non-static class, so it can read the fragment's type field. It keeps the JSONArray
     * reference it is given and indexes it directly by adapter position.
     */
    private class BillingDetailsAdapter extends RecyclerView.Adapter<BillingDetailsAdapter.MyViewHolder> {
        JSONArray data;
        Context mContext;

        public BillingDetailsAdapter(Context mContext,JSONArray data) {
            this.mContext=mContext;
            this.data=data;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Subscription rows inflate view_billing_details and every other type inflates
            // custom_ppv_billings. viewType is ignored because one fragment only ever shows one
            // type.
            if(type.equalsIgnoreCase("subscriptions")){
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.view_billing_details, parent, false);
                return new MyViewHolder(view);
            }else {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.custom_ppv_billings, parent, false);
                return new MyViewHolder(view);
            }

        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, final int position) {
            // Each field is read from the JSON object at this position. optString returns "" for
            // an absent key, so a missing field shows as blank text, or as ": " for the prefixed
            // ones.
            if(type.equalsIgnoreCase("subscriptions")){
                holder.months.setText(data.optJSONObject(position).optString("no_of_month"));
                holder.tvPlanName.setText(data.optJSONObject(position).optString("plan_name"));
                holder.tvSubscribedOn.setText( ": "+data.optJSONObject(position).optString("date"));
                // The amount is followed by " / ", so an amount of "9.99" shows as "9.99 / ".
                holder.amount.setText(data.optJSONObject(position).optString("amount") + " / ");
                // Visibility is set in both branches because holders are recycled. A row without
                // expiry_date that reuses a holder from a row that had one would otherwise keep
                // showing the old expiry line.
                if(!data.optJSONObject(position).optString("expiry_date").equalsIgnoreCase("")) {
                    holder.llExpiresOn.setVisibility(View.VISIBLE);
                    holder.tvExpiresOn.setText( ": "+data.optJSONObject(position).optString("expiry_date"));
                }else {
                    holder.llExpiresOn.setVisibility(View.GONE);
                }
                holder.tvPaymentMethod.setText( ": "+data.optJSONObject(position).optString("payment_method"));
                // The payment-id line follows the same recycled-holder rule: it is shown only for
                // a non-empty payment_id and hidden explicitly otherwise.
                if(!data.optJSONObject(position).optString("payment_id").equalsIgnoreCase("")) {
                    holder.llPaymentId.setVisibility(View.VISIBLE);
                    holder.tvPaymentId.setText( ": "+data.optJSONObject(position).optString("payment_id"));
                }else {
                    holder.llPaymentId.setVisibility(View.GONE);
                }
                holder.tvPaymentStatus.setText( ": "+data.optJSONObject(position).optString("payment_status"));
            }else {
                // PPV rows put content_title in the title view and transaction_date in the date
                // view. They show the amount without the " / " suffix and leave the months view
                // untouched.
                holder.tvPlanName.setText(data.optJSONObject(position).optString("content_title"));
                holder.tvSubscribedOn.setText( ": "+data.optJSONObject(position).optString("transaction_date"));
                holder.amount.setText(data.optJSONObject(position).optString("amount"));
                if(!data.optJSONObject(position).optString("expiry_date").equalsIgnoreCase("")) {
                    holder.llExpiresOn.setVisibility(View.VISIBLE);
                    holder.tvExpiresOn.setText( ": "+data.optJSONObject(position).optString("expiry_date"));
                }else {
                    holder.llExpiresOn.setVisibility(View.GONE);
                }
                holder.tvPaymentMethod.setText( ": "+data.optJSONObject(position).optString("payment_method"));
                if(!data.optJSONObject(position).optString("payment_id").equalsIgnoreCase("")) {
                    holder.llPaymentId.setVisibility(View.VISIBLE);
                    holder.tvPaymentId.setText( ": "+data.optJSONObject(position).optString("payment_id"));
                }else {
                    holder.llPaymentId.setVisibility(View.GONE);
                }
                holder.tvPaymentStatus.setText( ": "+data.optJSONObject(position).optString("payment_status"));
                // tvContentType is set only in this PPV branch.
                holder.tvContentType.setText( ": "+data.optJSONObject(position).optString("content_type"));

            }
        }

        @Override
        public int getItemCount() {
            // The count is the array length; onCreateView attaches the adapter only when this is
            // above zero.
            return data.length();
        }

        /**
         * One holder class serves both row layouts. findViewById returns null for any id a layout
         * lacks, so each layout only needs the views its own bind branch writes to.
         */
        public class MyViewHolder extends RecyclerView.ViewHolder {
            TextView tvPlanName, tvSubscribedOn, tvPaymentMethod, tvPaymentId, tvPaymentStatus, amount,tvExpiresOn,tvContentType,months;
            LinearLayout llSubscribeOn, llExpiresOn, llPaymentMethod, llPaymentId, llPaymentStatus, llContentType;


            public MyViewHolder(View view) {
                super(view);
                tvPlanName=view.findViewById(R.id.title);
                amount=view.findViewById(R.id.price);
                months=view.findViewById(R.id.months);
                tvSubscribedOn=view.findViewById(R.id.tv_subscribe_on);
                tvExpiresOn=view.findViewById(R.id.tv_expires_on);
                tvPaymentMethod=view.findViewById(R.id.tv_payment_method);
                tvPaymentId=view.findViewById(R.id.tv_payment_id);
                tvPaymentStatus=view.findViewById(R.id.tv_payment_status);
                tvContentType=view.findViewById(R.id.tv_content_type);
                llSubscribeOn=view.findViewById(R.id.ll_subscribeOn);
                llExpiresOn=view.findViewById(R.id.ll_expires_on);
                llPaymentMethod=view.findViewById(R.id.ll_payment_method);
                llPaymentId=view.findViewById(R.id.ll_payment_id);
                llPaymentStatus=view.findViewById(R.id.ll_payment_status);
                llContentType=view.findViewById(R.id.ll_content_type);
            }
        }
    }

    }
