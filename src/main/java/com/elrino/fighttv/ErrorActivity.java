/*
 * Shows a payment error screen filled from intent extras: name, message, payment status and
 * subscription plan. The home button just finishes the activity.
 */
package com.elrino.fighttv;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class ErrorActivity extends AppCompatActivity {
    TextView tvName, tvMessage, tvPaymentStatus, tvSubscriptionPlan;

    Button btHome;
    String name, message, paymentStatus, subscriptionPlan;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_error);
        tvName= (TextView)  findViewById(R.id.tv_title);
        tvMessage= (TextView)  findViewById(R.id.tv_msg);
        tvPaymentStatus= (TextView)  findViewById(R.id.tv_payment_status);
        tvSubscriptionPlan= (TextView)  findViewById(R.id.tv_subscription_plan);
        btHome= (Button) findViewById(R.id.bt_home);
        btHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // getStringExtra returns null for a missing extra, and string concatenation then shows the
        // word null in the prefixed fields.
        name=getIntent().getStringExtra("name");
        message=getIntent().getStringExtra("payment_message");
        paymentStatus=getIntent().getStringExtra("payment_status");
        subscriptionPlan=getIntent().getStringExtra("subscription_plan");
        tvName.setText("2131689496"+name+",");
        // The message is set as given, so a missing message leaves the view empty, while the other
        // fields always get their fixed prefix.
        tvMessage.setText(message);
        tvPaymentStatus.setText(": "+paymentStatus);
        tvSubscriptionPlan.setText(": "+subscriptionPlan);

    }
}
