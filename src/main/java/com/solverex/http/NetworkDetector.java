/*
 * Receives connectivity broadcasts and keeps the last known state in a static flag. Registered
 * listeners are told only when that state flips, along with the type code from NetworkUtil. Each
 * reading is also copied into AngApplication.isNetworkAvaliable. The two static checks report
 * whether an active network exists and is both available and connected.
 */
package com.solverex.http;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.solverex.app.AngApplication;
import com.solverex.util.LogUtils;

import java.util.ArrayList;

public class NetworkDetector extends BroadcastReceiver {

    private static String TAG = NetworkDetector.class.getSimpleName();

    /**
     * Static, so registrations outlive any single receiver instance; contains() uses equals to
     * keep out duplicates.
     */
    private static ArrayList<NetworkStatusListener> listeners = new ArrayList<NetworkStatusListener>();

    /**
     * Starts false, so the first broadcast that finds a network notifies the listeners.
     */
    private static boolean connected = false;

    public static void addNetworkStatusListener(NetworkStatusListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static void removeNetworkStatusListener(NetworkStatusListener listener) {
        listeners.remove(listener);
    }

    public static synchronized boolean isNetworkAvailable(Context ctx) {
        ConnectivityManager connectivityMgr = (ConnectivityManager) ctx
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = connectivityMgr.getActiveNetworkInfo();
        boolean available = true;
        if (netInfo == null || !netInfo.isAvailable() || !netInfo.isConnected()) {
            LogUtils.logWarn(TAG, "NetWork is unavailable");
            available = false;
        }
        return available;
    }

    public static boolean isNetworkAvailable() {
        ConnectivityManager connectivityMgr = (ConnectivityManager) AngApplication.getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = connectivityMgr.getActiveNetworkInfo();
        boolean isAvailable = false;
        if (netInfo != null) {
            isAvailable = netInfo.isAvailable() && netInfo.isConnected();
        }
        if (!isAvailable) {
            LogUtils.logWarn(TAG, "NetWork is unavailable");
        }
        return isAvailable;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // This action forces the state to connected and notifies every listener, even if the state
        // was already connected.
        if ("android.intent.action.GTALK_CONNECTED".equals(intent.getAction())) {
            LogUtils.logVerbose(TAG, "Avaliable, Gtalk connected");
            connected = true;
            AngApplication.isNetworkAvaliable = connected;
            for (NetworkStatusListener listener : listeners) {
                listener.onNetworkStatusChanged(connected, NetworkUtil.getNetworkType(context));
            }
        } else {
            boolean current = isNetworkAvailable(context);
            AngApplication.isNetworkAvaliable = current;
            LogUtils.logVerbose(TAG, "Old:" + connected + "<------->New:" + current);
            // Listeners hear only real changes; flipping the flag makes it equal to current.
            if (connected != current) {
                connected = !connected;
                for (NetworkStatusListener listener : listeners) {
                    listener.onNetworkStatusChanged(connected, NetworkUtil.getNetworkType(context));
                }
            }
        }
    }

}
