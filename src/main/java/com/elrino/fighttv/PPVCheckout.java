/*
 * Pay-per-view checkout. It reads the title, price, description and content identifiers from the
 * launching intent and hides the rows of the shared layout that don't apply. The user then picks
 * card or iDEAL and accepts the terms. Pay builds a GET URL from the chosen endpoint, the content
 * type and id, the stored user id and the mode, and PPVPayment runs it through GetHelper behind a
 * dialog that cannot be cancelled. A successful reply opens its redirect_url as a browsable view
 * intent; anything else shows an error toast.
 */
package com.elrino.fighttv;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatRadioButton;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Pay-per-view checkout for one title, by card or iDEAL, on Chekout's layout without incasso.
 * The reply's redirect_url opens in the browser.
 */
public class PPVCheckout extends AppCompatActivity {

    AppCompatRadioButton rbvisa, rbIdeal;
    /**
     * Stays "" until a radio button is checked, then holds "visa" or "ideal"; Pay refuses to go on
     * while it is empty.
     */
    String paymentMode = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chekout);

        Intent intent = getIntent();
        final String contentId = intent.getStringExtra("content_id");
        final String contentType = intent.getStringExtra("content_type");
        // The stored login id is placed in the payment URL path.
        final String userId = SharedPref.getKey(this, "ID");

        ((TextView) findViewById(R.id.co_title)).setText(": " + intent.getStringExtra("title"));
        ((TextView) findViewById(R.id.co_price)).setText(": \u20ac" + intent.getStringExtra("amount"));
        // No duration row for one title; the description takes the first instruction line.
        ((View) findViewById(R.id.co_months).getParent()).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.tv_first)).setText(intent.getStringExtra("description"));
        findViewById(R.id.tv_second).setVisibility(View.GONE);
        findViewById(R.id.tv_dynamic).setVisibility(View.GONE);
        findViewById(R.id.tv_fourth).setVisibility(View.GONE);
        findViewById(R.id.rb_incasso).setVisibility(View.GONE);
        findViewById(R.id.ll_et).setVisibility(View.GONE);

        rbvisa = findViewById(R.id.rb_visa);
        rbIdeal = findViewById(R.id.rb_ideal);
        final AppCompatCheckBox cbAgree = findViewById(R.id.cb_agree);

        // The two radio buttons are not grouped, so this listener makes them exclusive: checking
        // one records its mode and unchecks the other. Unchecking calls the listener again with b
        // false, which changes nothing, so there is no loop.
        CompoundButton.OnCheckedChangeListener pick = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean b) {
                if (b) {
                    paymentMode = button == rbvisa ? "visa" : "ideal";
                    (button == rbvisa ? rbIdeal : rbvisa).setChecked(false);
                }
            }
        };
        rbvisa.setOnCheckedChangeListener(pick);
        rbIdeal.setOnCheckedChangeListener(pick);

        findViewById(R.id.bt_pay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in order: the payment method first, then the terms box; only the
                // first failure is shown.
                if (paymentMode.equals("")) {
                    Toast.makeText(PPVCheckout.this, R.string.SelectPaymentMethod, Toast.LENGTH_LONG).show();
                } else if (!cbAgree.isChecked()) {
                    Toast.makeText(PPVCheckout.this, R.string.AcceptTAndC, Toast.LENGTH_LONG).show();
                } else {
                    String url = paymentMode.equals("visa") ? URLUtils.visaCardUrlPPV : URLUtils.idealUrlPPV;
                    // Example: card, content type "video", id "42" and user "7" give
                    // visaCardUrlPPV + "/video/42/7/visa/android". The parts are not encoded;
                    // GetHelper only replaces spaces.
                    new PPVPayment().execute(url + "/" + contentType + "/" + contentId + "/" + userId + "/" + paymentMode + "/android");
                }
            }
        });
    }

    private class PPVPayment extends AsyncTask<String, Void, JSONObject> {
        /**
         * Built with each task, so every press gets a new dialog; being non-cancelable keeps the
         * user on it until the reply arrives.
         */
        ProgressDialog pbLoading = new ProgressDialog(PPVCheckout.this, R.style.AlertDialogTheme);

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pbLoading.setMessage(getResources().getString(R.string.Loading));
            pbLoading.setCancelable(false);
            pbLoading.show();
        }

        @Override
        protected JSONObject doInBackground(String... strings) {
            try {
                return new GetHelper(PPVCheckout.this).run(strings[0]);
            } catch (IOException | JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            super.onPostExecute(json);
            pbLoading.dismiss();
            if (json == null) {
                Toast.makeText(PPVCheckout.this, R.string.con_timeout, Toast.LENGTH_LONG).show();
            } else if (json.optString("success").equalsIgnoreCase("true")) {
                try {
                    // The redirect opens outside the app. If nothing can handle the intent, the
                    // ActivityNotFoundException below turns into an error toast.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(json.optString("redirect_url")));
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(PPVCheckout.this, R.string.ErrorOccurred, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(PPVCheckout.this, R.string.ErrorOccurred, Toast.LENGTH_LONG).show();
            }
        }
    }
}
