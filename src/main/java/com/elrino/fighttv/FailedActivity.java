/*
 * Shows a failed-payment screen from six intent extras: name, order date, message, payment mode,
 * subscription plan and payment status. The home button only finishes the activity.
 */
package com.elrino.fighttv;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class FailedActivity extends AppCompatActivity {

    String name, orderDate, message, paymentMode, subscriptionPlan, paymentStatus;
    Button btHome;
    TextView tvName, tvMsg, tvOrderDate, tvPaymentMode, tvSubscriptionPlan, tvPaymentStatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_failed);
        tvName=(TextView) findViewById(R.id.tv_title);
        tvMsg=(TextView) findViewById(R.id.tv_msg);
        tvOrderDate=(TextView) findViewById(R.id.tv_order_date);
        tvPaymentMode=(TextView) findViewById(R.id.tv_payment_mode);
        tvSubscriptionPlan=(TextView) findViewById(R.id.tv_subscription_plan);
        tvPaymentStatus=(TextView) findViewById(R.id.tv_payment_status);
        btHome=(Button)findViewById(R.id.bt_home);
        btHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // A missing extra comes back as null, and the concatenations below then show the word null
        // after the prefix.
        name=getIntent().getStringExtra("name");
        orderDate=getIntent().getStringExtra("order_date");
        message=getIntent().getStringExtra("payment_message");
        paymentMode=getIntent().getStringExtra("payment_mode");
        subscriptionPlan=getIntent().getStringExtra("subscription_plan");
        paymentStatus=getIntent().getStringExtra("payment_status");
        tvName.setText("2131689496"+name+",");
        // The message is set without a prefix, so a missing message leaves the view empty instead.
        tvMsg.setText(message);
        tvOrderDate.setText(": "+orderDate);
        tvPaymentMode.setText(": "+paymentMode);
        tvSubscriptionPlan.setText(": "+subscriptionPlan);
        tvPaymentStatus.setText(": "+paymentStatus);


    }
}
