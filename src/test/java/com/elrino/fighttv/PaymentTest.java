/*
 * Exercises the plans list, checkout with its payment methods, cancellation, billing history and
 * pay-per-view, signed in as the seeded user. The backend counts payments as paid only while the
 * paid flag is true. Card and iDEAL payments hand a payment URL to a browser intent, and the tests
 * fetch that URL over plain HTTP to check the amount. Some tests first call the backend's
 * start_transaction endpoints directly, so the app finds an existing plan or purchase when its
 * screens load.
 */
package com.elrino.fighttv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.util.List;

/** Plans, paying for a plan, cancelling it, billing history and pay-per-view. */
public class PaymentTest extends AppRun {

    /** Signs in and opens a drawer item in MainActivity. */
    static MainActivity drawer(int item) {
        // Opens MainActivity with the intent that the sign-in's Login screen starts.
        MainActivity main = launch(MainActivity.class, signIn());
        nav(main, item);
        return main;
    }

    /** Waits for the plans list; returns it. */
    static RecyclerView plans(Activity screen) {
        // The seed defines three plans. The poll keeps going while the drawer screen has not yet
        // put the list in place.
        until(() -> screen.findViewById(R.id.plans) != null
                && ((RecyclerView) screen.findViewById(R.id.plans)).getAdapter().getItemCount() == 3);
        return screen.findViewById(R.id.plans);
    }

    /** Clicks a view and returns the toast it shows. */
    static String toast(View v) {
        v.performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Reads the whole response body and decodes it with the platform default charset.
     */
    static String get(String url) throws Exception {
        return new String(new URL(url).openStream().readAllBytes());
    }

    @Test
    public void plansListedInDrawerAndWhenVideoAsksToSubscribe() {
        RecyclerView rv = plans(drawer(R.id.nav_view_plans));
        assertTrue(texts(item(rv, 2)).contains("Yearly"));
        // The first plan shows the two-weeks-free text, and the third is Yearly.
        assertTrue(texts(item(rv, 0)).contains(string(R.string.Watch2WeeksFree)));

        // Video 103 needs a plan and paid is false, so the page asks the user to subscribe. Its
        // positive button leads to PlansAcitivitySingle, which lists the same three plans.
        launch(SingleVideoPage.class, new Intent().putExtra("videoID", "103"));
        until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent single = next();
        assertEquals(PlansAcitivitySingle.class.getName(), single.getComponent().getClassName());
        assertTrue(texts(item(plans(launch(PlansAcitivitySingle.class, single)), 1)).contains("Quarterly"));
    }

    @Test
    public void payForPlanByCardIdealAndIncasso() throws Exception {
        item(plans(drawer(R.id.nav_view_plans)), 0).findViewById(R.id.pay).performClick();
        Intent pay = next();
        Chekout co = launch(Chekout.class, pay);
        assertTrue(texts(co.findViewById(R.id.co_price)).contains(": \u20ac0,01"));
        // Checkout validates in a fixed order, each step with its own toast: a payment method
        // first, then the terms, then the account fields.
        assertEquals(string(R.string.SelectPaymentMethod), toast(co.btPay));
        co.rbincasso.setChecked(true);
        assertEquals(string(R.string.AcceptTAndC), toast(co.btPay));
        co.cbAgree.setChecked(true);
        assertEquals(string(R.string.AllFieldsRequired), toast(co.btPay));
        co.etaccno.setText("A Jansen");
        co.ibanno.setText("NL91ABNA0417164300");
        co.btPay.performClick();
        // While paid is false, the incasso payment ends on FailedActivity.
        assertEquals(FailedActivity.class.getName(), next().getComponent().getClassName());

        for (int method : new int[]{R.id.rb_visa, R.id.rb_ideal}) {
            co = launch(Chekout.class, pay);
            ((CompoundButton) co.findViewById(method)).setChecked(true);
            co.cbAgree.setChecked(true);
            co.btPay.performClick();
            Intent browser = next();
            assertEquals(Intent.ACTION_VIEW, browser.getAction());
            // Card and iDEAL open the payment page through an ACTION_VIEW intent. The page the
            // backend serves there carries the plan's amount.
            assertTrue(get(browser.getDataString()).contains("\"amount\":\"0.01\""));
        }
        // With no app to open the payment page, checkout shows an error instead of crashing.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        co = launch(Chekout.class, pay);
        co.rbIdeal.setChecked(true);
        co.cbAgree.setChecked(true);
        co.btPay.performClick();
        until(() -> string(R.string.ErrorOccurred).equals(ShadowToast.getTextOfLatestToast()));

        // With paid set, the same incasso payment reaches SubscriptionStatus, which shows the
        // plan, status and method.
        paid = true;
        co = launch(Chekout.class, pay);
        co.rbincasso.setChecked(true);
        co.cbAgree.setChecked(true);
        co.etaccno.setText("A Jansen");
        co.ibanno.setText("NL91ABNA0417164300");
        co.btPay.performClick();
        Intent status = next();
        assertEquals(SubscriptionStatus.class.getName(), status.getComponent().getClassName());
        assertTrue(texts(launch(SubscriptionStatus.class, status).getWindow().getDecorView()).containsAll(
                List.of(": Monthly", ": SUCCESS", ": incasso", "Your subscription is active")));
    }

    @Test
    public void cancelSubscription() throws Exception {
        // paid is set before the transaction starts, so the plan it creates counts as active when
        // the plans screen loads.
        paid = true;
        get(backend.base() + "start_transaction/2/1/visa/android");
        RecyclerView rv = plans(drawer(R.id.nav_view_plans));
        // With that plan active, the first plan offers PayNow and the second shows its cancel
        // button.
        assertTrue(texts(item(rv, 0)).contains(string(R.string.PayNow)));
        View cancel = item(rv, 1).findViewById(R.id.sub_cancel);
        assertEquals(View.VISIBLE, cancel.getVisibility());
        cancel.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent cancelled = next();
        assertEquals(CancelledActivity.class.getName(), cancelled.getComponent().getClassName());
        assertTrue(texts(launch(CancelledActivity.class, cancelled).getWindow().getDecorView())
                .contains("Your subscription has been cancelled. You can watch until it expires."));
    }

    @Test
    public void billingHistoryFillsBothTabs() throws Exception {
        // One plan transaction and one pay-per-view purchase of video 104 give each billing tab
        // one entry.
        paid = true;
        get(backend.base() + "start_transaction/1/1/visa/android");
        get(backend.base() + "start_transaction_ppv/video/104/1/visa/android");
        MainActivity main = drawer(R.id.nav_billing_details);
        View decor = main.getWindow().getDecorView();
        // RecyclerView creates item views only during layout, so each poll lays out the whole
        // window at 1080 by 1920 before reading its texts.
        until(() -> {
            decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            decor.layout(0, 0, 1080, 1920);
            return texts(decor).contains("Monthly") && texts(decor).contains("Cage Night 12");
        });
    }

    @Test
    public void payPerViewOffersOptionsAndStartsPayment() throws Exception {
        signIn();
        // Signed in without a plan, video 104 opens SeriesPaymentConfirmation, which offers both a
        // subscription and pay-per-view.
        launch(SingleVideoPage.class, new Intent().putExtra("videoID", "104"));
        Intent confirm = next();
        assertEquals(SeriesPaymentConfirmation.class.getName(), confirm.getComponent().getClassName());
        SeriesPaymentConfirmation options = launch(SeriesPaymentConfirmation.class, confirm);
        assertEquals("Subscribe : \u20ac9.99 / month", options.buttonPay.getText().toString());
        assertEquals("Pay per view : 3.99", options.buttonPayTwo.getText().toString());
        options.buttonPayTwo.performClick();
        PPVCheckout co = launch(PPVCheckout.class, next());
        co.rbvisa.setChecked(true);
        ((CheckBox) co.findViewById(R.id.cb_agree)).setChecked(true);
        co.findViewById(R.id.bt_pay).performClick();
        Intent browser = next();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // Pay-per-view by card leads to a payment page with the video's price of 3.99.
        assertTrue(get(browser.getDataString()).contains("\"amount\":\"3.99\""));
    }
}
