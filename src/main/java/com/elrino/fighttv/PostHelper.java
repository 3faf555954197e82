package com.elrino.fighttv;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

/**
 * POSTs a JSON string and returns the reply parsed the same way as GetHelper.
 */
public class PostHelper {

    public PostHelper(Context context) {
    }

    public JSONObject Post(String url, String json) throws IOException, JSONException {
        return GetHelper.request(url, json);
    }
}
