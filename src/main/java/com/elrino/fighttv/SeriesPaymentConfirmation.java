/*
 * Shows a payment confirmation screen for one series, built from a JSON string passed in the
 * "data" intent extra. onCreate parses that string once and fills the thumbnail (via Glide), the
 * title and the description from it. It then turns each entry of the JSON "data" array into a pay
 * button, one or two of them. Each button's view id is replaced by the entry's redirect_id, and
 * its click listener reads that id back to pick the next screen. Tapping the description toggles
 * it between 3 and 10 visible lines.
 */
package com.elrino.fighttv;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SeriesPaymentConfirmation extends AppCompatActivity {

    ProgressBar pbProgressBar;
    ImageView ivThumnail, ivPlayButton;
    TextView tvTitle,tvDescription;
    Button buttonPay,buttonPayTwo;
    Toolbar singleVideoToolbar;
    /**
     * Raw JSON text from the launching intent. jsonData is parsed from it and read by onCreate and
     * both click listeners.
     */
    String data = "";
    JSONObject jsonData;
    /**
     * Tracks the description's state: true while it shows up to 10 lines, false while it shows 3.
     * Each tap flips it.
     */
    boolean expanded = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_series_payment_confirmation);

        Intent intent = getIntent();
        if (intent != null) {
            data = intent.getStringExtra("data");
            Log.e("JsonData", data.toString());
        } else {
            data = "";
        }

        try {
            // Later reads use optString, which yields "" for an absent key. A missing
            // content_title therefore leaves the title empty rather than failing.
            jsonData = new JSONObject(data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ivThumnail = findViewById(R.id.thumbnail);
        buttonPay = findViewById(R.id.bt_series_pay);
        buttonPayTwo = findViewById(R.id.bt_series_pay_two);
        tvTitle = findViewById(R.id.tv_thumb_title);
        tvDescription = findViewById(R.id.tv_video_description);
        pbProgressBar = findViewById(R.id.single_progress_bar);
        singleVideoToolbar = findViewById(R.id.single_video_toolbar);
        singleVideoToolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        singleVideoToolbar.setTitle("");
        setSupportActionBar(singleVideoToolbar);

        singleVideoToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        pbProgressBar.setVisibility(View.GONE);

        tvDescription.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Example: on the first tap expanded is false, so the text grows to 10 lines and
                // expanded becomes true. The next tap shrinks it back to 3.
                if (expanded) {
                    tvDescription.setMaxLines(3);
                    expanded = false;
                } else {
                    tvDescription.setMaxLines(10);
                    expanded = true;
                }
            }
        });

        ivThumnail.setVisibility(View.VISIBLE);
        // Glide loads the content_image URL asynchronously into the thumbnail, which is made
        // visible just before the load.
        Glide.with(this).load(jsonData.optString("content_image"))
                .into(ivThumnail);
        tvTitle.setText(jsonData.optString("content_title"));
        tvDescription.setText(jsonData.optString("content_desc"));

        // Each entry supplies name, amount and redirect_id for one button. Button text is name + "
        // : " + amount, so {"name":"Rent","amount":"5"} gives "Rent : 5".
        JSONArray dataArray = jsonData.optJSONArray("data");

        // The button id carries the redirect id: 1 opens the plans, 2 the pay-per-view checkout
        if (dataArray.length() == 1)
        {
            // With one entry only the first button is shown. For array lengths other than 1 or 2,
            // both buttons keep the visibility, id and text they have in the layout.
            buttonPayTwo.setVisibility(View.GONE);
            buttonPay.setVisibility(View.VISIBLE);
            // Integer.parseInt throws NumberFormatException if redirect_id is not a whole number,
            // such as "" when the key is absent.
            buttonPay.setId(Integer.parseInt(dataArray.optJSONObject(0).optString("redirect_id")));
            buttonPay.setText(dataArray.optJSONObject(0).optString("name")+" : "+dataArray.optJSONObject(0).optString("amount"));

        }
        else if (dataArray.length() == 2)
        {
            // With two entries, entry 0 goes to buttonPay and entry 1 to buttonPayTwo.
            buttonPay.setVisibility(View.VISIBLE);
            buttonPayTwo.setVisibility(View.VISIBLE);
            buttonPay.setId(Integer.parseInt(dataArray.optJSONObject(0).optString("redirect_id")));
            buttonPayTwo.setId(Integer.parseInt(dataArray.optJSONObject(1).optString("redirect_id")));
            buttonPay.setText(dataArray.optJSONObject(0).optString("name")+" : "+dataArray.optJSONObject(0).optString("amount"));
            buttonPayTwo.setText(dataArray.optJSONObject(1).optString("name")+" : "+dataArray.optJSONObject(1).optString("amount"));
        }

        buttonPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The id is read at click time, so it is the redirect_id set above. Any id other
                // than 1 or 2, including an unchanged layout id, makes the tap do nothing.
                int id = buttonPay.getId();
                if (id == 1)
                {
                    startActivity(new Intent(SeriesPaymentConfirmation.this,PlansAcitivitySingle.class));
                }
                else if (id == 2)
                {
                    // The checkout gets the content fields plus entry 0's amount, which is the
                    // amount shown on this button.
                    startActivity(new Intent(SeriesPaymentConfirmation.this, PPVCheckout.class)
                            .putExtra("content_id", jsonData.optString("content_id"))
                            .putExtra("content_type", jsonData.optString("content_type"))
                            .putExtra("title", jsonData.optString("content_title"))
                            .putExtra("description", jsonData.optString("content_desc"))
                            .putExtra("amount", dataArray.optJSONObject(0).optString("amount")));
                }
            }
        });

        buttonPayTwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = buttonPayTwo.getId();
                if (id == 1)
                {
                    startActivity(new Intent(SeriesPaymentConfirmation.this,PlansAcitivitySingle.class));
                }
                else if (id == 2)
                {
                    // Same as the first button, but it passes entry 1's amount to match this
                    // button's text.
                    startActivity(new Intent(SeriesPaymentConfirmation.this, PPVCheckout.class)
                            .putExtra("content_id", jsonData.optString("content_id"))
                            .putExtra("content_type", jsonData.optString("content_type"))
                            .putExtra("title", jsonData.optString("content_title"))
                            .putExtra("description", jsonData.optString("content_desc"))
                            .putExtra("amount", dataArray.optJSONObject(1).optString("amount")));
                }
            }
        });

    }
}
