/*
 * Shows the chosen subscription plan and lets the user pay for it by visa, incasso (account holder
 * plus IBAN) or iDEAL. onCreate reads the plan from the launching intent and binds the views. It
 * wires listeners that record the selected method in paymentMode and the terms checkbox in
 * checked, and the pay button checks both before starting one of three AsyncTasks. Each task sends
 * a GET built from a URLUtils base plus path segments, reads the body only on HTTP 200, and parses
 * the JSON back on the UI thread. Visa and iDEAL open the returned redirect_url in a browser,
 * while incasso moves to a result screen picked by success and payment_status and finishes this
 * one.
 */
package com.elrino.fighttv;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatRadioButton;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class Chekout extends AppCompatActivity {

    /**
     * Labels for the plan summary and the bulleted instructions, filled once in onCreate from the
     * intent extras and string resources.
     */
    TextView title,price,months,tvagree,tvFirst,tvSecond,tvDynamic,tvFourth;
    LinearLayout tvDescPay;
    /**
     * Plan details from the launching intent. sub_id comes from the extra "plan_id" and is the
     * first path segment of every payment request, and oneTime is compared as the text "true" or
     * "false".
     */
    String stitle,sprice,smonths,sub_id,oneTime;
    String userId;
    /**
     * The three payment choices, kept mutually exclusive by their own listeners rather than by a
     * RadioGroup.
     */
    AppCompatRadioButton rbvisa,rbincasso,rbIdeal;
    AppCompatCheckBox cbAgree;
    Button btPay;
    /**
     * Container for the account holder and IBAN fields, shown only while incasso is selected.
     */
    LinearLayout llEt;
    EditText etaccno,ibanno;
    /**
     * Read from the two incasso fields at the moment pay is tapped, not as the user types.
     */
    String account_holder ,ibannos = "";


    /**
     * Mirrors the terms checkbox; pay refuses to start a request while it is false.
     */
    boolean checked = false;
    /**
     * Empty means no method chosen yet; the radio listeners set it to "visa", "incasso" or
     * "ideal", and the pay handler branches on exactly those words.
     */
    String paymentMode = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chekout);
        title = (TextView) findViewById(R.id.co_title);
        price = (TextView) findViewById(R.id.co_price);
        months = (TextView) findViewById(R.id.co_months);
        tvagree = (TextView) findViewById(R.id.tv_agree);

        tvFirst = (TextView) findViewById(R.id.tv_first);
        tvSecond = (TextView) findViewById(R.id.tv_second);
        tvDynamic = (TextView) findViewById(R.id.tv_dynamic);
        tvFourth = (TextView) findViewById(R.id.tv_fourth);
        tvDescPay = (LinearLayout) findViewById(R.id.tv_desc_pay);


        stitle = getIntent().getStringExtra("title");
        sprice = getIntent().getStringExtra("price");
        smonths = getIntent().getStringExtra("months");
        sub_id = getIntent().getStringExtra("plan_id");
        oneTime = getIntent().getStringExtra("oneTime");

        // Stored user id, sent as the second path segment of each payment request.
        userId = SharedPref.getKey(this,"ID");


        title.setText(": "+stitle);
        // The escape is the euro sign; price is shown as the extra's text, with no formatting.
        price.setText(": \u20ac"+sprice);
        months.setText(": "+smonths+getResources().getString(R.string.months));

        // Each instruction line is prefixed with a bullet character.
        tvFirst.setText("\u2022 "+getResources().getString(R.string.instructionOne));
        tvSecond.setText("\u2022 "+getResources().getString(R.string.instrunctionTwo));
        // The third instruction embeds the plan title between two resource strings.
        tvDynamic.setText("\u2022"+getResources().getString(R.string.instrunctionThree) + stitle + getResources().getString(R.string.instructionFour));
        tvFourth.setText("\u2022 "+getResources().getString(R.string.instructionFive));

        // Only the words true or false, in any letter case, change the visibility of the one-time
        // payment description; any other value leaves the layout's default visibility.
        if (oneTime.equalsIgnoreCase("true")){
            tvDescPay.setVisibility(View.VISIBLE);
        }else if (oneTime.equalsIgnoreCase("false")){
            tvDescPay.setVisibility(View.GONE);
        }

        etaccno = (EditText) findViewById(R.id.et_acc_holder);
        ibanno = (EditText) findViewById(R.id.et_iban_no);
        rbvisa = (AppCompatRadioButton) findViewById(R.id.rb_visa);
        rbincasso = (AppCompatRadioButton) findViewById(R.id.rb_incasso);
        rbIdeal = (AppCompatRadioButton) findViewById(R.id.rb_ideal);
        llEt = (LinearLayout) findViewById(R.id.ll_et);
        cbAgree = (AppCompatCheckBox) findViewById(R.id.cb_agree);
        btPay = (Button) findViewById(R.id.bt_pay);

        // Whichever button becomes checked unchecks the other two. Those setChecked(false) calls
        // fire the other listeners with b false, which do nothing, so the calls don't cascade.
        rbvisa.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

                if (b){

                    paymentMode = "visa";
                    rbincasso.setChecked(false);
                    rbIdeal.setChecked(false);
                    // Only incasso needs the account holder and IBAN fields, so visa and iDEAL
                    // hide them.
                    llEt.setVisibility(View.GONE);
                }
            }

        });

        rbincasso.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

                if (b){
                    paymentMode = "incasso";
                    rbvisa.setChecked(false);
                    rbIdeal.setChecked(false);

                    // Shows the fields that the pay handler reads and requires for this method.
                    llEt.setVisibility(View.VISIBLE);

                }
            }

        });

        rbIdeal.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

                if (b){

                    paymentMode = "ideal";
                    rbvisa.setChecked(false);
                    rbincasso.setChecked(false);

                    llEt.setVisibility(View.GONE);

                }
            }

        });


        cbAgree.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

                if (b){
                    checked = true;
                }else {
                    checked = false;
                }
            }
        });

        btPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Checks run in a fixed order: a method must be chosen, then the terms accepted,
                // then any method-specific input given. Each failed check shows its own toast and
                // starts no request.
                if (!paymentMode.equalsIgnoreCase("")){


                    if (checked){

                        if (paymentMode.equalsIgnoreCase("visa")){

                            // Arguments become path segments in order: plan id, user id, method,
                            // platform. The result is visaCardUrl/plan/user/visa/android.
                            new VisaCardPayment().execute(sub_id,userId,"visa","android");
                        }else if (paymentMode.equalsIgnoreCase("incasso")){

                            account_holder = etaccno.getText().toString();
                            ibannos = ibanno.getText().toString();

                            // Fields are only tested for empty text, so a value of a single space
                            // passes.
                            if (account_holder.equalsIgnoreCase("") || ibannos.equalsIgnoreCase("")) {
                                Toast.makeText(Chekout.this, R.string.AllFieldsRequired, Toast.LENGTH_LONG).show();

                            }else {

                                // Incasso sends no method segment: plan id, user id, "android",
                                // holder, IBAN. IncassoPayment therefore reads the user input from
                                // strings[3] and strings[4].
                                new IncassoPayment().execute(sub_id, userId, "android", account_holder, ibannos);
                            }

                        }else if (paymentMode.equalsIgnoreCase("ideal")){

                            // Same argument order as visa, with "ideal" as the method segment.
                            new IdealPayment().execute(sub_id,userId,"ideal","android");

                        }


                    }else {

                        Toast.makeText(Chekout.this, R.string.AcceptTAndC, Toast.LENGTH_LONG).show();


                    }
                }else {

                    Toast.makeText(Chekout.this, R.string.SelectPaymentMethod, Toast.LENGTH_LONG).show();


                }




            }
        });


    }

    /**
     * Opens a payment provider's page in a browser, or says that an error occurred when no app can
     * open it.
     */
    private void openPaymentPage(String redurl){
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            // CATEGORY_BROWSABLE limits matching to activities that declare they can be opened
            // from a link. When none matches, startActivity throws and the catch shows the error
            // toast.
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setData(Uri.parse(redurl));
            startActivity(intent);
        }catch (ActivityNotFoundException p){
            Toast.makeText(Chekout.this,R.string.ErrorOccurred,Toast.LENGTH_LONG).show();

        }
    }

    /**
     * Starts a visa payment on the server and, on success, hands the returned redirect_url to
     * openPaymentPage. An AsyncTask may be executed only once, so the pay button creates a new
     * instance per tap.
     */
    private class VisaCardPayment extends AsyncTask<String,String,String>{
        /**
         * Built together with the task, on the UI thread inside the click handler. It cannot be
         * cancelled, so it blocks the screen until onPostExecute dismisses it.
         */
        ProgressDialog pbLoading = new ProgressDialog(Chekout.this, R.style.AlertDialogTheme);
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pbLoading.setMessage(getResources().getString(R.string.Loading));
            pbLoading.setCancelable(false);
            pbLoading.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                StrictMode.setThreadPolicy(policy);
            }
            // Stays empty unless the status is 200 and the body is read. Non-200 replies and
            // caught exceptions therefore both return an empty string.
            StringBuilder stringBuilder = new StringBuilder();
            // A new client per task; its connection manager is shut down after the try block,
            // including after a caught exception.
            HttpClient client = new DefaultHttpClient();

            Log.e("run_url",URLUtils.visaCardUrl+"/"+strings[0]+"/"+strings[1]+"/"+strings[2]+"/"+strings[3]);

            HttpGet get = new HttpGet(URLUtils.visaCardUrl+"/"+strings[0]+"/"+strings[1]+"/"+strings[2]+"/"+strings[3]);

            try {
                HttpResponse response = client.execute(get);
                int statuscode = response.getStatusLine().getStatusCode();
                Log.e("statusccode", String.valueOf(statuscode));
                // Any other status, such as 404 or 500, skips reading, and the body is discarded.
                if (statuscode == 200){
                    HttpEntity entity  = response.getEntity();
                    InputStream inputStream = entity.getContent();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));

                    String line;

                    // readLine drops line breaks, so lines are joined with nothing between them;
                    // for JSON this only removes whitespace between tokens.
                    while ((line = reader.readLine()) != null) {
                        stringBuilder.append(line);
                    }
                    reader.close();
                }
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            client.getConnectionManager().shutdown();
            return stringBuilder.toString();

        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Dismissed before parsing so the dialog closes on every outcome.
            pbLoading.dismiss();
            Log.e("visar_res",s);

            // A failed request arrives as an empty string rather than null. new JSONObject("")
            // throws JSONException, so the catch below shows the error toast.
            if (s != null){

                try {
                    JSONObject jsonObject = new JSONObject(s);

                    // optString returns an empty string for a missing key, so a reply without
                    // success takes the error branch. The JSON boolean true also matches, as
                    // optString turns it into the text "true".
                    if (jsonObject.optString("success").equalsIgnoreCase("true")){

                        String redurl = jsonObject.optString("redirect_url");
                        // The user finishes the payment on the provider's page; this screen stays
                        // open behind the browser.
                        openPaymentPage(redurl);

                    }else {

                        Toast.makeText(Chekout.this,R.string.ErrorOccurred,Toast.LENGTH_LONG).show();

                    }

                } catch (JSONException e) {
                    e.printStackTrace();

                    Toast.makeText(Chekout.this,R.string.ErrorOccurred,Toast.LENGTH_LONG).show();

                }

            }else {

                Toast.makeText(Chekout.this,R.string.ErrorOccurred,Toast.LENGTH_LONG).show();

            }
        }
    }

    /**
     * Unlike the other two tasks, incasso gets the payment result in its reply, and onPostExecute
     * routes to a result activity instead of a browser.
     */
    private class IncassoPayment extends AsyncTask<String,String,String>{

        /**
         * Same non-cancelable dialog as in the other tasks, shown until the reply is handled.
         */
        ProgressDialog pdLoading = new ProgressDialog(Chekout.this, R.style.AlertDialogTheme);

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pdLoading.setMessage(getResources().getString(R.string.Loading));
            pdLoading.setCancelable(false);
            pdLoading.show();
        }

        @Override
        protected String doInBackground(String... strings) {

            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                StrictMode.setThreadPolicy(policy);
            }
            StringBuilder stringBuilder = new StringBuilder();
            HttpClient client = new DefaultHttpClient();

            Log.e("run_url",URLUtils.incassoUrl+"/"+strings[0]+"/"+strings[1]+"/"+strings[2]+"/"+strings[3]+"/"+strings[4]);

            // Account holder and IBAN are user input, so they are encoded as path segments
            HttpGet get = new HttpGet(URLUtils.incassoUrl+"/"+strings[0]+"/"+strings[1]+"/"+strings[2]+"/"+Uri.encode(strings[3])+"/"+Uri.encode(strings[4]));

            try {
                HttpResponse response = client.execute(get);
                int statuscode = response.getStatusLine().getStatusCode();
                Log.e("statusccode", String.valueOf(statuscode));
                // As in the visa task, a non-200 reply leaves the body empty, and the parse below
                // falls into the JSONException catch.
                if (statuscode == 200){
                    HttpEntity entity  = response.getEntity();
                    InputStream inputStream = entity.getContent();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));

                    String line;

                    while ((line = reader.readLine()) != null) {
                        stringBuilder.append(line);
                    }
                    reader.close();
                }
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            client.getConnectionManager().shutdown();
            return stringBuilder.toString();
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            pdLoading.dismiss();

            Log.e("incasso_res",s);

            // An empty reply gets past this check and reaches the JSON catch below.
            if(s == null){

                Toast.makeText(Chekout.this,R.string.ErrorOccurred,Toast.LENGTH_LONG).show();

            }else {

                try {
                    JSONObject jsonObject = new JSONObject(s);

                    // Compared as text: "true" and "false" pick the two result screens, and
                    // anything else gives a short toast.
                    String movies = jsonObject.optString("success");

                    if (movies.equalsIgnoreCase("true")){

                        String paymentId = jsonObject.optString("id");
                        String name = jsonObject.optString("name");
                        String order_date = jsonObject.optString("order_date");
                        String payment_mode = jsonObject.optString("payment_mode");
                        String payment_status = jsonObject.optString("payment_status");
                        String subscription_plan = jsonObject.optString("subscription_plan");

                        // If success is true but payment_status is neither SUCCESS nor FAILED
                        // (such as pending), checkout stays open and toasts the server's
                        // payment_message.
                        if (payment_status.equalsIgnoreCase("SUCCESS")) {

                            // Only the SUCCESS screen receives transaction_id; FailedActivity gets
                            // the same fields without it.
                            String trsnx_id = jsonObject.optString("transaction_id");

                            Intent intent = new Intent(Chekout.this, SubscriptionStatus.class);
                            intent.putExtra("id",paymentId);
                            intent.putExtra("name",name);
                            intent.putExtra("order_date",order_date);
                            intent.putExtra("payment_mode",payment_mode);
                            intent.putExtra("payment_status",payment_status);
                            intent.putExtra("subscription_plan",subscription_plan);
                            intent.putExtra("transaction_id",trsnx_id);
                            intent.putExtra("payment_message",jsonObject.optString("payment_message"));
                            startActivity(intent);
                            // Finishing removes checkout from the back stack, so Back from the
                            // result screen skips this form.
                            finish();

                        }else if (payment_status.equalsIgnoreCase("FAILED")) {

                            String paymentmsg = jsonObject.optString("payment_message");


                            Intent intent = new Intent(Chekout.this, FailedActivity.class);
                            intent.putExtra("id",paymentId);
                            intent.putExtra("name",name);
                            intent.putExtra("order_date",order_date);
                            intent.putExtra("payment_mode",payment_mode);
                            intent.putExtra("payment_status",payment_status);
                            intent.putExtra("subscription_plan",subscription_plan);
                            intent.putExtra("payment_message",paymentmsg);
                            startActivity(intent);
                            finish();
                        }else {

                            Toast.makeText(Chekout.this,jsonObject.optString("payment_message"),Toast.LENGTH_LONG).show();

                        }

                    }else if (movies.equalsIgnoreCase("false")){

                        String paymentmsg = jsonObject.optString("payment_message");
                        String paymentId = jsonObject.optString("id");
                        String name = jsonObject.optString("name");
                        String payment_status = jsonObject.optString("payment_status");
                        String subscription_plan = jsonObject.optString("subscription_plan");

                        Intent intent = new Intent(Chekout.this, ErrorActivity.class);
                        intent.putExtra("id",paymentId);
                        intent.putExtra("payment_message",paymentmsg);
                        intent.putExtra("name",name);
                        intent.putExtra("payment_status",payment_status);
                        intent.putExtra("subscription_plan",subscription_plan);
                        startActivity(intent);
                        finish();

                    }else {

                        Toast.makeText(Chekout.this,R.string.ErrorOccurred,Toast.LENGTH_SHORT).show();

                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(Chekout.this,R.string.ErrorOccurred,Toast.LENGTH_SHORT).show();

                }

            }

        }
    }

    /**
     * Same flow as VisaCardPayment, against idealUrl and with "ideal" as the method segment.
     */
    private class IdealPayment extends AsyncTask<String,String,String>{
        ProgressDialog pbLoading = new ProgressDialog(Chekout.this, R.style.AlertDialogTheme);
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pbLoading.setMessage(getResources().getString(R.string.Loading));
            pbLoading.setCancelable(false);
            pbLoading.show();
        }

        @Override
        protected String doInBackground(String... strings) {

            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                StrictMode.setThreadPolicy(policy);
            }
            StringBuilder stringBuilder = new StringBuilder();
            HttpClient client = new DefaultHttpClient();

            Log.e("run_url",URLUtils.idealUrl+"/"+strings[0]+"/"+strings[1]+"/"+strings[2]+"/"+strings[3]);

            // Segments are concatenated unencoded, as for visa; they come from the intent, shared
            // preferences and fixed words, not from typed input.
            HttpGet get = new HttpGet(URLUtils.idealUrl+"/"+strings[0]+"/"+strings[1]+"/"+strings[2]+"/"+strings[3]);

            try {
                HttpResponse response = client.execute(get);
                int statuscode = response.getStatusLine().getStatusCode();
                Log.e("statusccode", String.valueOf(statuscode));
                if (statuscode == 200){
                    HttpEntity entity  = response.getEntity();
                    InputStream inputStream = entity.getContent();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));

                    String line;

                    while ((line = reader.readLine()) != null) {
                        stringBuilder.append(line);
                    }
                    reader.close();
                }
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            client.getConnectionManager().shutdown();
            return stringBuilder.toString();

        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            pbLoading.dismiss();

            Log.e("ideal_res",s);


            if (s != null){

                try {
                    JSONObject jsonObject = new JSONObject(s);

                    // On success the redirect_url is opened in a browser; a missing key yields an
                    // empty string, which goes to openPaymentPage unchanged.
                    if (jsonObject.optString("success").equalsIgnoreCase("true")){

                        String redurl = jsonObject.optString("redirect_url");
                        openPaymentPage(redurl);

                    }else {

                        Toast.makeText(Chekout.this,R.string.ErrorOccurred,Toast.LENGTH_LONG).show();

                    }

                } catch (JSONException e) {
                    e.printStackTrace();

                    Toast.makeText(Chekout.this,R.string.ErrorOccurred,Toast.LENGTH_LONG).show();

                }

            }else {

                Toast.makeText(Chekout.this,R.string.ErrorOccurred,Toast.LENGTH_LONG).show();

            }
        }
    }

}
