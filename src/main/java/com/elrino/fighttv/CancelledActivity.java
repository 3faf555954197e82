/*
 * Shows a subscription-cancellation summary built entirely from intent extras. The name, message,
 * expiry date, cancelled date and transaction id are copied into text views. The home button only
 * finishes the activity, which returns to whatever is beneath it on the back stack.
 */
package com.elrino.fighttv;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class CancelledActivity extends BaseActivity {
    TextView tvName,tvMessage,tvExpires,tvCancelled,tvTransactionId;
    Button btHome;
    String name,expiry_date,transaction_id,message,cancelled_date;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cancelled);

        name=getIntent().getStringExtra("name");
        expiry_date=getIntent().getStringExtra("expiry_date");
        transaction_id=getIntent().getStringExtra("transaction_id");
        message=getIntent().getStringExtra("message");
        cancelled_date=getIntent().getStringExtra("cancelled_date");

        tvName=(TextView)findViewById(R.id.tv_title);
        tvMessage=(TextView)findViewById(R.id.tv_msg);
        tvExpires=(TextView)findViewById(R.id.tv_expiry_date);
        tvCancelled=(TextView)findViewById(R.id.tv_cancelled_date);
        tvTransactionId=(TextView)findViewById(R.id.tv_transaction_id);
        btHome=(Button) findViewById(R.id.bt_home);

        // A missing extra reads as null, and string concatenation prints it as "null". A missing
        // name therefore shows the Hello string followed by " null,", and a missing date shows ":
        // null".
        tvName.setText(getResources().getString(R.string.Hello)+" "+name+",");
        tvMessage.setText(message);
        tvExpires.setText( ": "+expiry_date);
        tvCancelled.setText( ": "+cancelled_date);
        tvTransactionId.setText( ": "+transaction_id);

        btHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
