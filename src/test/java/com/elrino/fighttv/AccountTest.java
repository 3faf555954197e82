/*
 * Robolectric tests that drive the sign-in, logout, profile, password, delete-account,
 * push-setting, info-page and feedback screens through their views. Results are read from
 * SharedPref keys, toasts, dialogs, the next started intent and the backend object's recorded
 * requests. Most tests first call signIn and launch MainActivity with the intent it returns. Tests
 * launched with an empty intent run as a guest. backend.stop() makes later requests fail, which
 * the tests detect by the con_timeout message. The static helpers at the end find views, fill
 * forms and read errors so that each test only states its steps and checks.
 */
package com.elrino.fighttv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.textfield.TextInputLayout;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

public class AccountTest extends AppRun {
    /**
     * The toast text for a rejected login. It is expected both for a wrong password and for
     * logging in after the account was deleted.
     */
    static final String WRONG = "Wrong email or password";

    @Test
    public void signInChecksTheFormAndOpensTheMemberDrawer() {
        // Empty email gives RequiredField. "user@" gives EnterValidEmail, and "abc" has 3
        // characters, below 6, so it gives Minimum6Characters. The GONE check shows the rejected
        // form left the progress bar hidden.
        Login login = login("", "secret1");
        assertEquals(string(R.string.RequiredField), error(login, R.id.lay_email));
        login = login("user@", "abc");
        assertEquals(string(R.string.EnterValidEmail), error(login, R.id.lay_email));
        assertEquals(string(R.string.Minimum6Characters), error(login, R.id.lay_password));
        assertEquals(View.GONE, login.findViewById(R.id.progress_bar).getVisibility());
        // A well-formed form with a password the backend rejects. The toast arrives only after the
        // reply, so the test polls with until.
        login("user@example.com", "secret2");
        until(() -> WRONG.equals(ShadowToast.getTextOfLatestToast()));

        Intent main = signIn();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // A successful sign-in stores a non-empty TOKEN; the logout tests later expect it to be
        // "".
        assertFalse(key("TOKEN").isEmpty());
        Menu menu = ((NavigationView) launch(MainActivity.class, main).findViewById(R.id.nav_view)).getMenu();
        assertEquals(string(R.string.myList), menu.findItem(R.id.nav_mylist).getTitle().toString());
        // The plans, billing and logout items are expected to be visible once a member is signed
        // in.
        assertTrue(menu.findItem(R.id.nav_view_plans).isVisible() && menu.findItem(R.id.nav_billing_details).isVisible()
                && menu.findItem(R.id.nav_logout).isVisible());
    }

    @Test
    public void logoutEndsTheSessionAndGoesWhereLoginModeSays() throws Exception {
        MainActivity main = launch(MainActivity.class, signIn());
        // Built before logout because logout clears TOKEN, and the old token is needed afterwards
        // to check that the backend rejects it.
        String details = URLUtils.base + "userApi/userDetails?id=" + key("ID") + "&token=" + key("TOKEN");
        // With loginMode 1, logout must open Login and finish MainActivity. With loginMode 2, it
        // reopens MainActivity instead.
        SharedPref.putInteger(app(), "loginMode", 1);
        nav(main, R.id.nav_logout);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(Login.class.getName(), next().getComponent().getClassName());
        assertEquals("", key("TOKEN"));
        assertTrue(main.isFinishing());
        // The old token, used after logout, must now get error_code 104 from the user details
        // call.
        assertEquals("104", new GetHelper(app()).run(details).optString("error_code"));

        SharedPref.putInteger(app(), "loginMode", 2);
        main = launch(MainActivity.class, signIn());
        nav(main, R.id.nav_logout);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(MainActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void profileShowsEditsAndEnlargesThePhoto() throws Exception {
        MainActivity main = launch(MainActivity.class, signIn());
        // The profile is opened between hold and answer, then replaced by settings. The later
        // profile call must still show the user's details.
        hold();
        ((NavigationView) main.findViewById(R.id.nav_view)).getHeaderView(0).findViewById(R.id.profile_image).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        nav(main, R.id.nav_settings);
        answer();
        View p = profile(main);
        // texts collects the shown strings of the view; until waits for the email to appear.
        until(() -> texts(p).contains("user@example.com"));
        assertTrue(texts(p).containsAll(List.of("Alex Jansen", "0612345678")));
        p.findViewById(R.id.f_profile_image).performClick();
        Dialog large = ShadowDialog.getLatestDialog();
        assertTrue(large.isShowing() && large.findViewById(R.id.image) != null);
        large.dismiss();

        p.findViewById(R.id.profile_edit_btn).performClick();
        // An edit with the address "sam@example" is expected to leave RequiredField on the email
        // layout, and the save does not go through.
        edit(p, "Sam Visser", "sam@example", "0687654321");
        p.findViewById(R.id.profile_edit_btn).performClick();
        assertEquals(string(R.string.RequiredField), ((TextInputLayout) p.findViewById(R.id.layout_f_email)).getError().toString());

        File photo = File.createTempFile("photo", ".png");
        Files.write(photo.toPath(), new byte[]{1, 2, 3});
        RoboCursor cursor = new RoboCursor();
        cursor.setColumnNames(List.of(MediaStore.MediaColumns.DATA));
        cursor.setResults(new Object[][]{{photo.getPath()}});
        Uri picked = Uri.parse("content://photos/7");
        shadowOf(main.getContentResolver()).setCursor(picked, cursor);
        p.findViewById(R.id.f_profile_image).performClick();
        // Clicking the photo first asks for a permission. The test grants it and answers the
        // request, then returns the picked uri as the picker's result.
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(picked));

        edit(p, "Sam Visser", "sam@example.com", "0687654321");
        p.findViewById(R.id.profile_edit_btn).performClick();
        until(() -> key("NAME").equals("Sam Visser"));
        assertTrue(texts(p).containsAll(List.of("Sam Visser", "sam@example.com", "0687654321")));
        // After the save with a picked photo, the stored PROFILE_IMAGE points at the uploaded
        // picture.
        assertTrue(key("PROFILE_IMAGE").contains("/pic/1"));
        ((DrawerLayout) main.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Sam Visser", ((TextView) main.findViewById(R.id.profile_name)).getText().toString());

        // The picked uri resolves to a null path. After the next save, PROFILE_IMAGE must still
        // hold "/pic/1", so the name is saved while the stored picture stays the same.
        RoboCursor noPath = new RoboCursor();
        noPath.setColumnNames(List.of(MediaStore.MediaColumns.DATA));
        noPath.setResults(new Object[][]{{null}});
        shadowOf(main.getContentResolver()).setCursor(Uri.parse("content://photos/8"), noPath);
        // The first click on the edit button switches the profile into edit mode; a second click
        // saves.
        p.findViewById(R.id.profile_edit_btn).performClick();
        p.findViewById(R.id.f_profile_image).performClick();
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://photos/8")));
        ((EditText) p.findViewById(R.id.f_ed_first_name)).setText("Sam de Vries");
        p.findViewById(R.id.profile_edit_btn).performClick();
        until(() -> key("NAME").equals("Sam de Vries"));
        assertTrue(key("PROFILE_IMAGE").contains("/pic/1"));
    }

    @Test
    public void changePasswordChecksTheFormAndTheOldPassword() {
        MainActivity main = launch(MainActivity.class, signIn());
        // ChangePassword can be reached both from the profile and from settings; both are checked.
        profile(main).findViewById(R.id.change_password).performClick();
        assertEquals(ChangePassword.class.getName(), next().getComponent().getClassName());
        nav(main, R.id.nav_settings);
        shown(main).findViewById(R.id.tv_change_password).performClick();
        ChangePassword form = launch(ChangePassword.class, next());

        // Each of the three fields shows its own error: two are empty, and "abc" is too short.
        password(form, "", "abc", "");
        assertEquals(string(R.string.RequiredField), error(form, R.id.lay_current_pass));
        assertEquals(string(R.string.Minimum6Characters), error(form, R.id.lay_new_pass));
        assertEquals(string(R.string.RequiredField), error(form, R.id.lay_confirm_pass));
        // "newpass1" and "Newpass1" differ only in case, and this is expected to count as a
        // mismatch. The toast comes before any request, so the progress bar stays hidden.
        password(form, "secret1", "newpass1", "Newpass1");
        assertEquals(string(R.string.pass_cnf_doesnt_match), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, form.findViewById(R.id.progress_bar).getVisibility());
        password(form, "secret2", "newpass1", "newpass1");
        until(() -> "The current password is wrong".equals(ShadowToast.getTextOfLatestToast()));
        // With the right current password, the form returns to MainActivity, and the new password
        // works for login afterwards.
        password(form, "secret1", "newpass1", "newpass1");
        assertEquals(MainActivity.class.getName(), next().getComponent().getClassName());

        login("user@example.com", "newpass1");
        assertEquals(MainActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void deleteAccountAsksThePasswordAndSignsOut() {
        MainActivity main = launch(MainActivity.class, signIn());
        SharedPref.putInteger(app(), "loginMode", 1);
        nav(main, R.id.nav_settings);
        // Deleting asks for confirmation first, then shows a second dialog for the password.
        shown(main).findViewById(R.id.delete_account).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog ask = ShadowDialog.getLatestDialog();
        ((EditText) ask.findViewById(R.id.delete_password)).setText(" abc12 ");
        ask.findViewById(R.id.submit).performClick();
        assertEquals(string(R.string.Minimum6Characters), ShadowToast.getTextOfLatestToast());
        assertTrue(ask.isShowing());
        ((EditText) ask.findViewById(R.id.delete_password)).setText("secret1");
        // The reply is held while the user moves to home. Answering it afterwards must still open
        // Login and clear TOKEN.
        hold();
        ask.findViewById(R.id.submit).performClick();
        nav(main, R.id.nav_home);
        answer();
        assertEquals(Login.class.getName(), next().getComponent().getClassName());
        assertEquals("", key("TOKEN"));

        // The deleted account's password no longer signs in.
        login("user@example.com", "secret1");
        until(() -> WRONG.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void pushToggleCallsSettingsAndStoresTheStatus() {
        MainActivity main = launch(MainActivity.class, signIn());
        nav(main, R.id.nav_settings);
        SwitchCompat toggle = shown(main).findViewById(R.id.notification_toggle);
        // The toggle starts checked. Turning it off stores "0" and shows a toast, and turning it
        // on stores "1".
        assertTrue(toggle.isChecked());
        toggle.performClick();
        until(() -> "0".equals(key("push_status")));
        assertEquals("Notifications are off", ShadowToast.getTextOfLatestToast());
        toggle.performClick();
        until(() -> "1".equals(key("push_status")));

        // When the request fails, the toggle returns to checked and push_status keeps "1".
        backend.stop();
        toggle.performClick();
        until(() -> string(R.string.con_timeout).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(toggle.isChecked());
        assertEquals("1", key("push_status"));
    }

    @Test
    public void privacyTermsAndContactShowTheBackendText() {
        // An empty intent runs as a guest; the info pages are loaded without a sign-in.
        MainActivity main = launch(MainActivity.class, new Intent());
        nav(main, R.id.nav_settings);
        View settings = shown(main);
        settings.findViewById(R.id.privacy).performClick();
        TextView privacy = launch(PrivacyActivity.class, next()).findViewById(R.id.content_details);
        until(() -> privacy.getText().toString().contains("We never sell your data."));
        settings.findViewById(R.id.terms).performClick();
        TextView terms = launch(PrivacyActivity.class, next()).findViewById(R.id.content_details);
        until(() -> terms.getText().toString().contains("Pay-per-view titles stay yours."));
        nav(main, R.id.nav_contactus);
        TextView contact = shown(main).findViewById(R.id.content_details);
        until(() -> contact.getText().toString().contains("Mail support@example.com."));

        // With the backend down, contact us is opened and then left for settings before the held
        // reply is answered. Settings must remain the shown fragment.
        backend.stop();
        hold();
        nav(main, R.id.nav_contactus);
        nav(main, R.id.nav_settings);
        answer();
        assertEquals(SettingsFragment.class, main.getSupportFragmentManager().findFragmentById(R.id.content_main).getClass());
    }

    @Test
    public void feedbackChecksTheFormAndSends() throws Exception {
        MainActivity main = launch(MainActivity.class, new Intent());
        nav(main, R.id.nav_feedback);
        View f = shown(main);
        f.findViewById(R.id.rb_bug).performClick();
        // Each call returns the alert message: empty email, then an invalid email, then empty
        // feedback.
        assertEquals(string(R.string.emailEmpty), feedback(f, "", "It stalls"));
        assertEquals(string(R.string.EnterValidEmail), feedback(f, "guest@", "It stalls"));
        assertEquals(string(R.string.feedbackEmpty), feedback(f, "guest@example.com", ""));
        feedback(f, "guest@example.com", "It stalls");
        until(() -> backend.feedback.size() == 1);
        JSONObject sent = backend.feedback.get(0);
        // The recorded request carries type, content and email from the form; type "bug" comes
        // from the radio button.
        assertEquals("bug It stalls guest@example.com", sent.optString("type") + " " + sent.optString("content") + " " + sent.optString("email"));

        main = launch(MainActivity.class, signIn());
        nav(main, R.id.nav_feedback);
        View g = shown(main);
        // A signed-in user gets no email field, and the request carries user_id "1" instead.
        assertEquals(View.GONE, g.findViewById(R.id.et_email).getVisibility());
        g.findViewById(R.id.rb_other).performClick();
        assertEquals(string(R.string.feedbackEmpty), feedback(g, "", ""));
        feedback(g, "", "More fights");
        until(() -> backend.feedback.size() == 2);
        assertEquals("1 other", backend.feedback.get(1).optString("user_id") + " " + backend.feedback.get(1).optString("type"));

        // The send is held while the user goes home. After answering, the backend still records
        // the third request.
        hold();
        ((EditText) g.findViewById(R.id.et_feedback)).setText("Faster streams");
        g.findViewById(R.id.bt_send).performClick();
        nav(main, R.id.nav_home);
        answer();
        assertEquals(3, backend.feedback.size());

        nav(main, R.id.nav_feedback);
        View h = shown(main);
        h.findViewById(R.id.rb_other).performClick();
        // With the backend down, the send ends in an alert showing con_timeout.
        backend.stop();
        feedback(h, "", "Faster streams");
        until(() -> ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && string(R.string.con_timeout).equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
    }

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Reads from SharedPref; the tests compare against "" after logout or delete.
     */
    static String key(String key) {
        return SharedPref.getKey(app(), key);
    }

    /**
     * String.valueOf turns a missing error into "null", so a passing field yields "null" rather
     * than an exception.
     */
    static String error(Activity a, int layout) {
        return String.valueOf(((TextInputLayout) a.findViewById(layout)).getError());
    }

    static View shown(MainActivity main) {
        // The view of whatever fragment currently sits in content_main.
        return main.getSupportFragmentManager().findFragmentById(R.id.content_main).getView();
    }

    /**
     * Opens the profile from the drawer header and waits until the email is shown, so the returned
     * view already holds loaded data.
     */
    static View profile(MainActivity main) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getHeaderView(0).findViewById(R.id.profile_image).performClick();
        until(() -> texts(shown(main)).contains("user@example.com"));
        return shown(main);
    }

    static void edit(View p, String name, String email, String mobile) {
        ((EditText) p.findViewById(R.id.f_ed_first_name)).setText(name);
        ((EditText) p.findViewById(R.id.f_ed_email)).setText(email);
        ((EditText) p.findViewById(R.id.f_ed_phone)).setText(mobile);
    }

    static void password(ChangePassword form, String current, String changed, String confirm) {
        ((EditText) form.findViewById(R.id.ed_current_pass)).setText(current);
        ((EditText) form.findViewById(R.id.ed_new_pass)).setText(changed);
        ((EditText) form.findViewById(R.id.ed_confirm_pass)).setText(confirm);
        // Submits at once, so checks made right after see only the form's own validation.
        form.findViewById(R.id.change_pass).performClick();
    }

    /** Sends the feedback form; returns the message the form shows at once. */
    static String feedback(View f, String email, String text) {
        ((EditText) f.findViewById(R.id.et_email)).setText(email);
        ((EditText) f.findViewById(R.id.et_feedback)).setText(text);
        f.findViewById(R.id.bt_send).performClick();
        // The latest alert may be an older one that was already dismissed, hence the isShowing
        // check.
        android.app.AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // Null means no validation alert is up, as when a valid form was sent.
        if (d == null || !d.isShowing()) return null;
        // Dismissed so the next call does not read this same dialog again.
        d.dismiss();
        return String.valueOf(shadowOf(d).getMessage());
    }
}
