/*
 * Reloads MainActivity's web view whenever the connectivity broadcast reports an active, connected
 * network.
 */
package com.application.mps.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.application.mps.MainActivity;

/**
 * Reloads the site when the network is connected again.
 */
public class NetworkReceiver extends BroadcastReceiver {
    private MainActivity mMainActivity;

    public NetworkReceiver(MainActivity mainActivity) {
        mMainActivity = mainActivity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The sticky broadcast that arrives when the receiver is registered is ignored, so only
        // later changes cause a reload.
        if (isInitialStickyBroadcast()) {
            return;
        }
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null when no network is active. That case and a not-yet-connected network do nothing.
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected()) {
            mMainActivity.reloadWebView();
        }
    }
}
