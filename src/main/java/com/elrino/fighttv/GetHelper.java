package com.elrino.fighttv;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * GETs the full URL the caller built and returns the reply parsed as a JSONObject, or null when
 * the reply is empty.
 */
public class GetHelper {

    public GetHelper(Context context) {
    }

    public JSONObject run(String url) throws IOException, JSONException {
        return request(url, null);
    }

    /**
     * Sends body as a JSON POST when it is not null, else a GET. Error replies are read too, so
     * the server's success/error_code JSON still reaches the caller.
     */
    static JSONObject request(String url, String body) throws IOException, JSONException {
        // Android's HTTP stack sends a space in the URL as %20; this one would send it raw.
        HttpURLConnection connection = (HttpURLConnection) new URL(url.replace(" ", "%20")).openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(30000);
        try {
            if (body != null) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json");
                OutputStream out = connection.getOutputStream();
                out.write(body.getBytes("UTF-8"));
                out.close();
            }
            int code = connection.getResponseCode();
            InputStream in = code >= 200 && code < 300 ? connection.getInputStream() : connection.getErrorStream();
            if (in == null)
                return null;
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
            StringBuilder builder = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                builder.append(line).append('\n');
            }
            reader.close();
            String reply = builder.toString().trim();
            return reply.isEmpty() ? null : new JSONObject(reply);
        } finally {
            connection.disconnect();
        }
    }
}
