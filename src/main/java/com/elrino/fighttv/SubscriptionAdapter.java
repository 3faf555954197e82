/*
 * Shows subscription plans as cards in a RecyclerView and connects each card to a checkout or
 * cancellation flow. onCreateViewHolder inflates view_subscription and ViewHolder caches its
 * views. onBindViewHolder fills those views, picks button styles and visibility from the plan's
 * string flags, and attaches click handlers. The cancel button opens a confirmation dialog, and
 * its Yes runs CancelSubscription, which posts the user and plan id on a background thread and
 * opens CancelledActivity when the reply reports success. The userId field is shared state: binds
 * write it and the dialog reads it when Yes is pressed.
 */
package com.elrino.fighttv;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.io.IOException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SubscriptionAdapter extends RecyclerView.Adapter<SubscriptionAdapter.ViewHolder>{
    private List<Subscription> subscriptions;
    private LayoutInflater inflater;
    private Context context;
    OnSubscriptionInterface listener;
    /**
     * Overwritten from the "ID" preference on every bind of a non-null item and read only when a
     * cancel dialog's Yes is pressed, so the request uses whatever the latest bind stored.
     */
    String userId = "";

    public SubscriptionAdapter(Context context, List<Subscription> subscriptions) {
        this.context = context;
        this.subscriptions = subscriptions;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.view_subscription, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // The item is final so the click handlers created below can capture it; a null entry
        // leaves the holder showing whatever its previous bind set.
        final Subscription subscription = subscriptions.get(position);

        if (subscription != null) {
            // Status "1" gives the pay button the red background and any other value gives it the
            // black one; the card colour is the same either way. getStatus must not return null
            // here, or equals throws.
            if(subscription.getStatus().equals("1")){
                holder.card.setBackgroundColor(ContextCompat.getColor(context, R.color.actionBarColor));
                holder.pay.setBackground(ContextCompat.getDrawable(context, R.drawable.button_red));
            } else {
                holder.card.setBackgroundColor(ContextCompat.getColor(context, R.color.actionBarColor));
                holder.pay.setBackground(ContextCompat.getDrawable(context, R.drawable.button_black));
            }

            holder.title.setText(subscription.getTitle());
            holder.price.setText(subscription.getPlanDetails());
            holder.months.setText(subscription.getMonths());
            holder.description.setText(subscription.getDescription());
            holder.accounts.setText(subscription.getAccounts());
            holder.expires.setText(context.getResources().getString(R.string.expires)+": "+subscription.getExpires());

            //If Trial button it will show Go For 2 Weeks Free for Trial
            String oneTime = subscription.getOneTime();

            // Only the value "0" relabels the pay button as the free trial offer; for any other
            // value this method leaves the button text as it was.
            if(oneTime.equalsIgnoreCase("0")){
                holder.pay.setText(context.getResources().getString(R.string.Watch2WeeksFree));
            }

            userId = SharedPref.getKey(context,"ID");

            // Owned plans hide the pay button, but the cancellation branch below can also hide it,
            // so this is not the final word on its visibility.
            if (subscription.isMine()) {
                holder.pay.setVisibility(View.GONE);
            } else {
                holder.pay.setVisibility(View.VISIBLE);
            }

            // Both flags must match, cancel "0" and user type "1", for the cancel button to show;
            // this branch also shows the status and expiry rows and forces pay to GONE even for
            // plans not marked as mine.
            if(subscription.getCancelSubscription().equalsIgnoreCase("0") && subscription.getUserType().equalsIgnoreCase("1")) {
                holder.cancel.setVisibility(View.VISIBLE);
                holder.subStatus.setVisibility(View.VISIBLE);
                holder.expires.setVisibility(View.VISIBLE);
                holder.pay.setVisibility(View.GONE);
                holder.cancel.setBackground(ContextCompat.getDrawable(context,R.drawable.button_red));
            }else{
                holder.cancel.setVisibility(View.GONE);

                // A null order id or expiry throws here and is only logged, leaving subStatus and
                // expires with the visibility from the holder's previous bind.
                try {

                    // Status and expiry are hidden only when both values are empty; one non-empty
                    // value, such as an order id with an empty expiry, shows both rows.
                    if (subscription.getOrderId().equalsIgnoreCase("") && subscription.getExpires().equalsIgnoreCase("")) {
                        holder.subStatus.setVisibility(View.GONE);
                        holder.expires.setVisibility(View.GONE);
                    } else {
                        holder.subStatus.setVisibility(View.VISIBLE);
                        holder.expires.setVisibility(View.VISIBLE);
                    }
                }catch (NullPointerException npe){
                    npe.printStackTrace();
                }
            }

            holder.cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context,R.style.AlertDialogTheme);
                    builder.setMessage(context.getResources().getString(R.string.CancelSubscription));
                    builder.setCancelable(false);

                    builder.setPositiveButton(context.getResources().getString(R.string.Yes),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // userId is read at click time, not at bind time, and becomes
                                    // params[0], with the plan id as params[1]; doInBackground
                                    // depends on that order.
                                    new CancelSubscription().execute(userId,subscription.getId());
                                }
                            });

                    builder.setNegativeButton(context.getResources().getString(R.string.No),
                            new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

                    builder.show();
                }
            });

            holder.pay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                Intent checkoutIntent = new Intent(context, Chekout.class);

                    checkoutIntent.putExtra("title", subscription.getTitle());

                // here the one time flag will be set true or false

                if (oneTime.equalsIgnoreCase("0")) {
                    // A trial plan (oneTime "0") sends a fixed price string written with a decimal
                    // comma and sends oneTime as the text "true". Other plans send the plan amount
                    // and "false". Chekout receives strings, not a number or a boolean.
                    checkoutIntent.putExtra("price", "0,01");
                    checkoutIntent.putExtra("oneTime", "true");
                } else {
                    checkoutIntent.putExtra("price", subscription.getAmount());
                    checkoutIntent.putExtra("oneTime", "false");
                }

                checkoutIntent.putExtra("months", subscription.getMonths());
                checkoutIntent.putExtra("plan_id", subscription.getId());
                context.startActivity(checkoutIntent);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return subscriptions.size();
    }

    /**
     * Holds the views of one card; months is hidden as soon as the holder is made, so the months
     * text set in onBindViewHolder is not displayed.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView title, description, price, months, accounts, expires, subStatus;
        public Button pay, cancel;
        public LinearLayout card;

        public ViewHolder(View itemView) {
            super(itemView);

            card = (LinearLayout) itemView.findViewById(R.id.background);
            title = itemView.findViewById(R.id.title);
            description = itemView.findViewById(R.id.description);
            price = itemView.findViewById(R.id.price);
            months = itemView.findViewById(R.id.months);
            months.setVisibility(View.GONE);
            accounts = itemView.findViewById(R.id.accounts);
            expires = itemView.findViewById(R.id.expires);
            pay = itemView.findViewById(R.id.pay);
            subStatus = itemView.findViewById(R.id.sub_status);
            cancel = itemView.findViewById(R.id.sub_cancel);
        }
    }

    public interface OnSubscriptionInterface {
        void showConfirmationDialog(Subscription subscription);

        void showDialog(Subscription subscription);
    }

    public void setOnSubscriptionListener(OnSubscriptionInterface listener) {
        this.listener = listener;
    }

    /**
     * Runs the cancellation request. onPreExecute shows a non-cancelable progress dialog on the UI
     * thread, doInBackground posts the JSON off that thread, and onPostExecute dismisses the
     * dialog before handling the reply.
     */
    private class CancelSubscription extends AsyncTask<String, String, String> {

        ProgressDialog pdLoading = new ProgressDialog(context,R.style.AlertDialogTheme);

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pdLoading.setMessage(context.getResources().getString(R.string.Loading));
            pdLoading.setCancelable(false);
            pdLoading.show();
        }

        @Override
        protected String doInBackground(String... params) {

            JSONObject jsonObject = new JSONObject();

            try {
                jsonObject.put("user_id", params[0]);
                jsonObject.put("plan_id", params[1]);
                // The body always carries device_type "android" along with the two ids, e.g.
                // {"user_id":"7","plan_id":"3","device_type":"android"}.
                jsonObject.put("device_type", "android");

                // A JSONException or IOException is only logged and makes the task return null,
                // which onPostExecute treats as a failed request.
                return new PostHelper(context).Post(URLUtils.cancelSubscription, jsonObject.toString()).toString();
            } catch (JSONException je) {
                je.printStackTrace();
            } catch (IOException io) {
                io.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            pdLoading.dismiss();

            if(result != null){
                Log.e("cancel_sub_res",result);

                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // Success requires the "success" field to read true in any letter case;
                    // optString turns missing reply fields into empty strings, so
                    // CancelledActivity may get empty extras rather than nulls.
                    if(jsonObject.optString("success").equalsIgnoreCase("true")){
                        String name = jsonObject.optString("name");
                        String expires = jsonObject.optString("expiry_date");
                        String transactionId = jsonObject.optString("transaction_id");
                        String msg = jsonObject.optString("message");
                        String cancelDate = jsonObject.optString("cancelled_date");

                        Intent intent = new Intent(context, CancelledActivity.class);
                        intent.putExtra("name",name);
                        intent.putExtra("expiry_date",expires);
                        intent.putExtra("transaction_id",transactionId);
                        intent.putExtra("message",msg);
                        intent.putExtra("cancelled_date",cancelDate);
                        context.startActivity(intent);
                    } else {
                        Toast.makeText(context, context.getResources().getString(R.string.ErrorOccurred),Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException je) {
                    je.printStackTrace();
                }

            } else {
                Toast.makeText(context, context.getResources().getString(R.string.ErrorOccurred),Toast.LENGTH_LONG).show();
            }
        }
    }
}
