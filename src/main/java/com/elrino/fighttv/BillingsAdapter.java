/*
 * Renders subscription billing rows from a list of hash maps, one map per row, into the
 * view_billing_details layout. Each bind looks up fixed keys in that row's map and writes them to
 * the holder's views. The expiry and payment-id lines are shown only when those values are
 * non-empty.
 */
package com.elrino.fighttv;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;

public class BillingsAdapter extends RecyclerView.Adapter<BillingsAdapter.MyViewHolder> {

    /**
     * Each map needs the keys no_of_month, amount, plan_name, date, expiry_date, payment_mode,
     * payment_id and payment_status. A missing key returns null, and calling toString on it
     * throws.
     */
    ArrayList<HashMap> datalist;
    Context mContext;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView tvPlanName, tvSubscribedOn, tvPaymentMethod, tvPaymentId, tvPaymentStatus, amount,tvExpiresOn,months;
        LinearLayout llSubscribeOn, llExpiresOn, llPaymentMethod, llPaymentId, llPaymentStatus;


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
            llSubscribeOn=view.findViewById(R.id.ll_subscribeOn);
            llExpiresOn=view.findViewById(R.id.ll_expires_on);
            llPaymentMethod=view.findViewById(R.id.ll_payment_method);
            llPaymentId=view.findViewById(R.id.ll_payment_id);
            llPaymentStatus=view.findViewById(R.id.ll_payment_status);
        }
    }


    /**
     * The context is taken as a FragmentActivity and kept as a plain Context. The list reference
     * is stored, not copied.
     */
    public BillingsAdapter(ArrayList<HashMap> datalist, FragmentActivity mContext) {
        this.datalist = datalist;
        this.mContext=mContext;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.view_billing_details, parent, false);
        return new MyViewHolder(view);
    }


    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        // The month count gets a " maand" suffix, so "3" shows as "3 maand".
        holder.months.setText(datalist.get(position).get("no_of_month").toString()+" maand");
        holder.amount.setText("\u20ac "+datalist.get(position).get("amount").toString()+ " / ");
        holder.tvPlanName.setText(datalist.get(position).get("plan_name").toString());
        holder.tvSubscribedOn.setText( ": "+datalist.get(position).get("date").toString());
        // Both branches set visibility because holders are recycled; a hidden or shown expiry line
        // would otherwise carry over from an earlier row.
        if(!datalist.get(position).get("expiry_date").toString().equalsIgnoreCase("")) {
            holder.llExpiresOn.setVisibility(View.VISIBLE);
            holder.tvExpiresOn.setText( ": "+datalist.get(position).get("expiry_date").toString());
        }else {
            holder.llExpiresOn.setVisibility(View.GONE);
        }
        // The payment method is read from the key payment_mode, whereas the fragment's JSON
        // adapter reads payment_method.
        holder.tvPaymentMethod.setText( ": "+datalist.get(position).get("payment_mode").toString());
        if(!datalist.get(position).get("payment_id").toString().equalsIgnoreCase("")) {
            holder.llPaymentId.setVisibility(View.VISIBLE);
            holder.tvPaymentId.setText( ": "+datalist.get(position).get("payment_id").toString());
        }else {
            holder.llPaymentId.setVisibility(View.GONE);
        }
        holder.tvPaymentStatus.setText( ": "+datalist.get(position).get("payment_status").toString());

    }

    @Override
    public int getItemCount() {
        return datalist.size();
    }


}
