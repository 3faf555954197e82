/*
 * Shows the signed-in user's profile and lets them edit name, email, phone and picture.
 * onCreateView reads the stored id and token, starts an FCM token request, wires the views and
 * runs ProfileLoad, which GETs the user's details and fills the read-only fields and the picture.
 * The edit button alternates between two states. The first click copies the shown values into edit
 * fields. The next click validates them and posts a multipart form, with the picked picture if
 * there is one, and a successful save reloads the profile and returns to view mode. The picture
 * path from onActivityResult, the token from getFcmKey and the image URL from ProfileLoad are
 * shared through fields that the save task and the picture dialog read later.
 */
package com.elrino.fighttv;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.mikhaellopez.circularimageview.CircularImageView;

import java.io.File;
import java.io.IOException;
import java.util.regex.Pattern;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class Profile extends Fragment {

    //initialization variables
    private RelativeLayout error_layout;
    private LinearLayout show_field_layout, edit_field_layout;
    private ScrollView showLayout;
    private ProgressBar progressBar;

    private EditText edt_f_name, edt_email, edt_phone;

    private TextView t_f_name, t_email, t_phone;
    private ImageView imgEdit;
    private CircularImageView pro_image;

    /**
     * True means the next edit-button click enters edit mode; false means it validates and saves.
     * It goes back to true only after a successful save.
     */
    private Boolean change_layout = true;

    /**
     * File path of the picture picked in onActivityResult. Empty means nothing was picked since
     * the fragment was made; it is read by the save task.
     */
    private String path = "";
    /**
     * Rebuilt from scratch on every save, so parts from an earlier attempt are never resent.
     */
    private MultipartEntity entityBuilder;
    /**
     * imageUrl is filled by a successful ProfileLoad and is what the full-size picture dialog
     * loads; before that it is null.
     */
    private String user_id, user_token, imageUrl;
    /**
     * Decides what a tap on the picture does: pick a new image in edit mode, otherwise show the
     * current one full size.
     */
    private boolean isEditMode = false;
    /**
     * Stays empty until the asynchronous FCM callback succeeds, so a save made earlier sends an
     * empty device_token.
     */
    private String fcmToken;

    public Profile() {
        user_id = "";
        user_token = "";
        fcmToken = "";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Menu items are routed to onOptionsItemSelected, which only defers to the superclass.
        setHasOptionsMenu(true);

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View profile = inflater.inflate(R.layout.fragment_profile, container, false);

        // The toolbar belongs to the hosting activity, not this fragment's layout; its title is
        // cleared while the profile shows.
        Toolbar toolbar = getActivity().findViewById(R.id.toolbar);
        toolbar.setTitle("");

        // Read before ProfileLoad runs, because both the details URL and the save form need the id
        // and token.
        user_id = SharedPref.getKey(getActivity(), "ID");
        user_token = SharedPref.getKey(getActivity(), "TOKEN");
        // Returns at once; the token arrives later through the completion listener.
        getFcmKey();

        showLayout = profile.findViewById(R.id.full_layout);
        error_layout = profile.findViewById(R.id.error_layout);
        error_layout.setVisibility(View.GONE);

        edit_field_layout = profile.findViewById(R.id.edit_filed);
        show_field_layout = profile.findViewById(R.id.show_filed);
        edit_field_layout.setVisibility(View.GONE);
        progressBar = profile.findViewById(R.id.progress_bar);
        progressBar.setVisibility(View.GONE);

        t_f_name = profile.findViewById(R.id.txt_f_name);
        t_email = profile.findViewById(R.id.txt_email);
        t_phone = profile.findViewById(R.id.txt_password);

        edt_f_name = profile.findViewById(R.id.f_ed_first_name);
        edt_email = profile.findViewById(R.id.f_ed_email);
        edt_phone = profile.findViewById(R.id.f_ed_phone);
        imgEdit = profile.findViewById(R.id.img_edit);
        // The edit badge on the picture stays hidden until edit mode is entered.
        imgEdit.setVisibility(View.GONE);
        final TextInputLayout lay_f_name = profile.findViewById(R.id.layout_f_f_name);
        final TextInputLayout lay_email = profile.findViewById(R.id.layout_f_email);

        final TextInputLayout lay_phone = profile.findViewById(R.id.layout_f_phone);

        // Checked before opening the picker; when missing it is requested with code 100, which
        // onRequestPermissionsResult matches to open the picker after a grant.
        final String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

        Button button = profile.findViewById(R.id.change_password);

        // A stored value of "Hide", in any letter case, removes the change-password button; any
        // other value shows it and wires it to ChangePassword.
        if (SharedPref.getKey(getActivity(), "CHANGE_PASS").equalsIgnoreCase("Hide")) {
            button.setVisibility(View.GONE);
        } else {
            button.setVisibility(View.VISIBLE);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getActivity(), ChangePassword.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
            });
        }

        pro_image = profile.findViewById(R.id.f_profile_image);
        pro_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (isEditMode) {
                    if (checkpermission(PERMISSIONS)) {
                        Intent photo = new Intent(Intent.ACTION_PICK);
                        photo.setType("image/*");
                        // Request code 1 is what onActivityResult matches to read the chosen
                        // image.
                        startActivityForResult(Intent.createChooser(photo, "Select Photo"), 1);
                    } else
                        requestPermissions(PERMISSIONS, 100);

                } else {

                    showImageLayout();
                }
            }
        });


        // Runs once per view creation and again after each successful save, so the shown fields
        // reflect the server's copy.
        new ProfileLoad().execute();

        final Button pro_edit_btn = profile.findViewById(R.id.profile_edit_btn);
        pro_edit_btn.setText(R.string.profile_edit);

        pro_edit_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both checks below run before deciding, so empty name and bad email errors appear
                // together.
                Boolean noValid = false;


                if (change_layout) {
                    show_field_layout.setVisibility(View.GONE);
                    Animation animOut = AnimationUtils.makeOutAnimation(getActivity(), true);
                    show_field_layout.setAnimation(animOut);

                    edit_field_layout.setVisibility(View.VISIBLE);
                    Animation animIn = AnimationUtils.makeInAnimation(getActivity(), true);
                    edit_field_layout.setAnimation(animIn);

                    pro_edit_btn.setText(R.string.profile_save);
                    isEditMode = true;
                    // Copying the shown values in first means fields the user leaves alone are
                    // sent back unchanged.
                    edt_email.setText(t_email.getText().toString());
                    edt_f_name.setText(t_f_name.getText().toString());
                    edt_phone.setText(t_phone.getText().toString());
                    change_layout = false;

                    pro_image.setEnabled(true);
                    imgEdit.setVisibility(View.VISIBLE);

                } else {
                    final String str_get_email = edt_email.getText().toString();
                    final String str_get_phone = edt_phone.getText().toString();
                    final String str_get_fName = edt_f_name.getText().toString();


                    if (!isValidEmail(str_get_email)) {
                        noValid = true;
                        lay_email.setError(getResources().getString(R.string.RequiredField));
                    }

                    // matches("") is true only for an empty string, so a name of spaces passes.
                    if (edt_f_name.getText().toString().matches("")) {
                        noValid = true;
                        lay_f_name.setError(getResources().getString(R.string.RequiredField));
                    }


                    if (!noValid) {

                        new AsyncTask<String, Void, String>() {

                            @Override
                            protected void onPreExecute() {
                                super.onPreExecute();

                                progressBar.setVisibility(View.VISIBLE);

                            }

                            @Override
                            protected String doInBackground(String... strings) {
                                try {
                                    HttpClient client = new DefaultHttpClient();
                                    HttpPost post = new HttpPost(URLUtils.profile_update);

                                    // Browser-compatible mode writes the multipart headers the way
                                    // web forms do.
                                    entityBuilder = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);

                                    // An empty path means no new picture was picked, and a null
                                    // one that the picked picture has no file path, so the
                                    // picture part is left out and only the text fields are sent.
                                    if (path == null || path.isEmpty()) {
                                        Log.e("file_path", "is Empty");
                                    } else {
                                        File file = new File(path);

                                        Log.e("doInBack_file", "" + file);

                                        entityBuilder.addPart("picture", new FileBody(file, "application/octet"));
                                    }


                                    // The form field names id, token, email, mobile, device_token,
                                    // name and device_type are the keys the update endpoint
                                    // receives; email, mobile and name come from the edit fields.
                                    entityBuilder.addPart("id", new StringBody(user_id));
                                    entityBuilder.addPart("token", new StringBody(user_token));
                                    entityBuilder.addPart("email", new StringBody(str_get_email));
                                    entityBuilder.addPart("mobile", new StringBody(str_get_phone));
                                    entityBuilder.addPart("device_token", new StringBody(fcmToken));
                                    entityBuilder.addPart("name", new StringBody(str_get_fName));
                                    entityBuilder.addPart("device_type", new StringBody("android"));

                                    post.setEntity(entityBuilder);

                                    HttpResponse response = client.execute(post);
                                    HttpEntity entity = response.getEntity();
                                    // A 200 returns the body for parsing; any other status returns
                                    // "Error", and an IOException returns null. onPostExecute
                                    // shows both failures as a connection timeout.
                                    if (response.getStatusLine().getStatusCode() == 200) {
                                        String res = EntityUtils.toString(entity);
                                        Log.e("res", "" + res);
                                        client.getConnectionManager().shutdown();
                                        return res;
                                    } else {

                                        client.getConnectionManager().shutdown();
                                        return "Error";
                                    }

                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                return null;
                            }

                            @Override
                            protected void onPostExecute(String s) {
                                super.onPostExecute(s);

                                progressBar.setVisibility(View.GONE);
                                // The progress bar is hidden first; if the fragment has been
                                // detached meanwhile, nothing else touches the UI.
                                if (getActivity() == null) return;
                                Log.e("profile_res", "" + s);
                                if (s == null || s.equalsIgnoreCase("Error")) {
                                    Toast.makeText(getActivity(), R.string.con_timeout, Toast.LENGTH_LONG).show();
                                } else {

                                    try {

                                        JSONObject object = new JSONObject(s);
                                        Log.e("object", "" + object);
                                        // On success the profile is reloaded and the layouts,
                                        // button text and flags are put back to view mode, which
                                        // also stops picture picking.
                                        if (object.optString("success").equalsIgnoreCase("true")) {
                                            new ProfileLoad().execute();

                                            show_field_layout.setVisibility(View.VISIBLE);
                                            Animation animOut = AnimationUtils.makeInAnimation(getActivity(), true);
                                            show_field_layout.setAnimation(animOut);

                                            edit_field_layout.setVisibility(View.GONE);
                                            Animation animIn = AnimationUtils.makeOutAnimation(getActivity(), true);
                                            edit_field_layout.setAnimation(animIn);

                                            pro_edit_btn.setText(R.string.profile_edit);
                                            isEditMode = false;
                                            change_layout = true;

                                            pro_image.setEnabled(false);
                                            imgEdit.setVisibility(View.GONE);


                                        } else {

                                            // On a server error the fragment stays in edit mode,
                                            // so the user can correct the fields and save again.
                                            Toast.makeText(getActivity(), object.optString("error_messages"), Toast.LENGTH_LONG).show();
                                        }

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        // A 200 reply that is not valid JSON is reported the same
                                        // way as a failed connection.
                                        Toast.makeText(getActivity(), R.string.con_timeout, Toast.LENGTH_LONG).show();
                                    }

                                }

                            }
                        }.execute();
                    }

                }
            }
        });


        return profile;
    }


    /**
     * Opens a cancelable dialog that loads imageUrl with fitCenter, so the whole picture shows
     * without cropping.
     */
    private void showImageLayout() {

        final Dialog dialog = new Dialog(getActivity());
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog_full_image);

        ImageView img = (ImageView) dialog.findViewById(R.id.image);
        RequestOptions options = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .fitCenter();

        Glide.with(getActivity())
                .load(imageUrl)
                .apply(options)
                .into(img);

        dialog.show();

    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 100) {

            // Only the first result is checked, which matches the one-permission array requested
            // with code 100.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Intent photo = new Intent(Intent.ACTION_PICK);
                photo.setType("image/*");
                startActivityForResult(Intent.createChooser(photo, getResources().getString(R.string.SelectPhoto)), 1);


            } else
                Toast.makeText(getActivity(), R.string.NeedPermissions, Toast.LENGTH_LONG).show();
        }


    }

    /**
     * Below API 23 permissions are granted at install time, so it returns true; a null array also
     * gives true. Otherwise it returns false at the first permission not granted.
     */
    private boolean checkpermission(String[] permission) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (permission != null) {

                for (String permit : permission) {

                    int result = ActivityCompat.checkSelfPermission(Profile.this.getActivity(), permit);

                    if (result != PackageManager.PERMISSION_GRANTED) {
                        return false;
                    }
                }
            }
        }
        return true;

    }

    private boolean isValidEmail(String email2) {

        String ePattern = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
        Pattern p = Pattern.compile(ePattern);
        java.util.regex.Matcher m = p.matcher(email2);

        return m.matches();

    }




    /**
     * Fills fcmToken asynchronously on success; on failure the field keeps its empty value and
     * only the exception is logged.
     */
    private void getFcmKey() {
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(@NonNull Task<InstanceIdResult> task) {
                        if (task.isSuccessful()) {
                            fcmToken = task.getResult().getToken();
                            Log.e("fcmToken", fcmToken);
                        }
                        else {
                            Log.e("fcmTokenError", String.valueOf(task.getException()));
                        }


                    }

                });

    }


    /**
     * Fetches the user's details with a GET and fills the read-only fields, the picture and the
     * stored name and picture URL. On a null result it swaps the whole screen for the error
     * layout.
     */
    private class ProfileLoad extends AsyncTask<JSONObject, JSONObject, JSONObject> {


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected JSONObject doInBackground(JSONObject... jsonObjects) {
            GetHelper helper = new GetHelper(getActivity());
            try {
                // The id and token are passed as query parameters, concatenated as they are.
                String subUrl = URLUtils.base + "userApi/userDetails?id=" + user_id + "&token=" + user_token;
                return helper.run(subUrl);

            } catch (IOException | JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(JSONObject jsonObject) {
            super.onPostExecute(jsonObject);
            progressBar.setVisibility(View.GONE);
            // Returns early if the fragment was detached while the request ran, so no views or
            // preferences are touched.
            if (getActivity() == null) return;

            if (jsonObject != null) {

                Log.e("Response", "" + jsonObject);
                if (jsonObject.optString("success").equalsIgnoreCase("true")) {

                    t_f_name.setText(jsonObject.optString("name"));
                    t_email.setText(jsonObject.optString("email"));
                    t_phone.setText(jsonObject.optString("mobile"));

                    CircularImageView profile_img;
                    if (getActivity() != null)
                        profile_img = getActivity().findViewById(R.id.profile_image);


                    RequestOptions options = new RequestOptions()
                            .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                            .error(R.drawable.ic_profile)
                            .centerCrop();

                    Glide.with(getActivity())
                            .load(jsonObject.optString("picture"))

                            .apply(options)
                            .into(pro_image);


                    // The picture URL and name are saved under PROFILE_IMAGE and NAME in
                    // SharedPref.
                    SharedPref.putKey(getActivity(), "PROFILE_IMAGE", jsonObject.optString("picture"));
                    SharedPref.putKey(getActivity(), "NAME", jsonObject.optString("name"));
                    // Kept for showImageLayout, which shows this same URL full size.
                    imageUrl = jsonObject.optString("picture");


                } else {
                    if (getActivity() != null) {
                        Toast.makeText(getActivity(), jsonObject.optString("error_messages"), Toast.LENGTH_LONG).show();
                    }

                    // Codes 104 and 103 open Login after the toast; 3000 is not in this list.
                    if (jsonObject.optString("error_code").equalsIgnoreCase("104") || jsonObject.optString("error_code").equalsIgnoreCase("103")) {
                        Intent intent = new Intent(getActivity(), Login.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }
                }
            } else {
                if (getActivity() != null) {

                    Toast.makeText(getActivity(), R.string.con_timeout, Toast.LENGTH_LONG).show();
                }
                // With no response at all, the profile content is hidden and the error layout
                // shown instead.
                showLayout.setVisibility(View.GONE);
                error_layout.setVisibility(View.VISIBLE);
            }
        }
    }


    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles only the picker's request code 1, and only when a result with data came back.
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK && data != null) {

            if (requestCode == 1) {
                Uri selectImage = data.getData();
                Cursor cursor = null;
                try {
                    // Asks the content resolver for the DATA column to turn the picked Uri into a
                    // file path that the multipart upload can read.
                    String[] projection = {MediaStore.MediaColumns.DATA};
                    //Initialize the Cursor, with the give URI and projection.
                    cursor = getActivity().getContentResolver().query(selectImage,
                            projection, null, null, null);
                    // getColumnIndexOrThrow throws IllegalArgumentException if the provider lacks
                    // the DATA column.
                    int column_index = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);

                    // The picked Uri refers to one image, so its path is read from the first row.
                    cursor.moveToFirst();
                    // Stored for the next save; a null path is treated by the save task as no new
                    // picture.
                    path = cursor.getString(column_index);
                    Log.e("path", "" + path);

                    RequestOptions options = new RequestOptions()
                            .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                            .error(R.drawable.ic_profile)
                            .centerCrop();

                    // Previews the picked file right away; the server copy replaces it only after
                    // a successful save reloads the profile.
                    Glide.with(getActivity())
                            .load(path)

                            .apply(options)
                            .into(pro_image);



                } finally {
                    // Closed in finally so the cursor is released even if reading the path or
                    // loading the preview throws.
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
        }
    }
}
