/*
 * Reports connectivity changes to subclasses: each broadcast checks the active network and calls
 * onNetworkConnected or onNetworkDisConnected.
 */
package com.elrino.fighttv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public abstract class NetworkListener extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        try {
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            // Missing network info counts as disconnected, and a network still connecting counts
            // as connected.
            boolean isConnected = networkInfo != null && networkInfo.isConnectedOrConnecting();
            if (isConnected) {
                onNetworkConnected();
            } else {
                onNetworkDisConnected();
            }
        } catch (NullPointerException e) {
            // A null connectivity service lands here, and neither callback runs.
            e.printStackTrace();
        }
    }

    protected abstract void onNetworkConnected();

    protected abstract void onNetworkDisConnected();
}
