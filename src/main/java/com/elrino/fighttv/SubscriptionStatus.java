/*
 * Shows the result of a payment. onCreate reads the transaction id, order date, payment mode and
 * status, plan, name and message from the launching Intent's string extras and writes each into
 * its TextView. The home button closes the screen.
 */
package com.elrino.fighttv;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class SubscriptionStatus extends AppCompatActivity {
    TextView tvTitle,tvMsg,tvTransactionId,tvOrderDate,tvPaymentMode,tvPaymentStatus,tvSubscriptionPlan;
    Button btHome;
    String transactionId,orderDate,paymentMode,paymentStatus,subscriptionPlan,msg,title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscription_status);

        tvTitle = (TextView)findViewById(R.id.tv_title);
        tvMsg = (TextView)findViewById(R.id.tv_msg);
        tvTransactionId = (TextView)findViewById(R.id.tv_transaction_id);
        // The order_date extra is shown in the view with id tv_order_id.
        tvOrderDate = (TextView)findViewById(R.id.tv_order_id);
        tvPaymentMode = (TextView)findViewById(R.id.tv_payment_mode);
        tvPaymentStatus = (TextView)findViewById(R.id.tv_payment_status);
        tvSubscriptionPlan = (TextView)findViewById(R.id.tv_subscription_plan);

        btHome = (Button)findViewById(R.id.bt_home);

        transactionId = getIntent().getStringExtra("transaction_id");
        orderDate = getIntent().getStringExtra("order_date");
        paymentMode = getIntent().getStringExtra("payment_mode");
        paymentStatus = getIntent().getStringExtra("payment_status");
        subscriptionPlan = getIntent().getStringExtra("subscription_plan");
        title = getIntent().getStringExtra("name");
        msg = getIntent().getStringExtra("payment_message");

        // Absent extras are null, and string concatenation prints them as "null"; for example, a
        // missing name gives the Hello text followed by "null,".
        tvTitle.setText(getResources().getString(R.string.Hello)+title+",");
        tvMsg.setText(msg);
        // Each detail value is prefixed with ": " and is not formatted any further.
        tvTransactionId.setText(": "+transactionId);
        tvOrderDate.setText(": "+orderDate);
        tvPaymentMode.setText(": "+paymentMode);
        tvPaymentStatus.setText(": "+paymentStatus);
        tvSubscriptionPlan.setText(": "+subscriptionPlan);

        btHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // finish() closes only this activity and returns to the one beneath it.
                finish();
            }
        });
    }
}
