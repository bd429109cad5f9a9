/*
 * Provides network availability checks and string emptiness helpers. The two compruebaInternet
 * overloads query ConnectivityManager synchronously on every call, and one of them also shows a
 * Snackbar. compruebaInternet2 registers one default-network callback and afterwards reports a
 * cached flag. isOnlineNet runs an external ping. The static conn and callback fields are shared
 * by every caller of compruebaInternet2.
 */
package com.zaldatec.unicages.commons.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.view.View;

import com.google.android.material.snackbar.Snackbar;

public class CommonsUtils {
    /**
     * Written by the network callback and read by callers on other threads; volatile makes those
     * writes visible.
     */
    private static volatile boolean conn=false;
    private static ConnectivityManager.NetworkCallback callback;
    private static final String EMPTY_STRING = "";
    private static final String NULL_STRING  = "null";

    /**
     * A non-null active network counts as connected, even if that network cannot reach the
     * internet. When there is none, a long Snackbar is shown on the given view.
     */
    public static boolean compruebaInternet(Context context,View view) {

        ConnectivityManager cm = (ConnectivityManager)context.getSystemService(
                Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

        if (activeNetwork != null) { // connected to the internet
            return true;
        }
        // not connected to the internet
        Snackbar.make(view, "Por favor, revise su conexión a Internet", Snackbar.LENGTH_LONG).show();
        return false;
    }

    /**
     * Performs the same active-network check as the overload above, without any UI.
     */
    public static boolean compruebaInternet(Context context) {

        ConnectivityManager cm = (ConnectivityManager)context.getSystemService(
                Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

        if (activeNetwork != null) { // connected to the internet
            return true;
        }
        // not connected to the internet
        return false;
    }

    /**
     * The callback, registered once, updates conn asynchronously as the default network comes
     * and goes; until it first runs, conn holds whether a network was active at registration.
     * Any exception yields false.
     */
    public static boolean compruebaInternet2(Context context){
        try {
            final ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

            // A non-null callback means registration already happened, so later calls only return
            // the cached value.
            if (callback == null) {
                // Seeds conn from the current state, because the callback may not have fired yet
                // when the value is returned below.
                conn = connectivityManager.getActiveNetwork() != null;
                connectivityManager.registerDefaultNetworkCallback(callback = new ConnectivityManager.NetworkCallback() {
                    @Override
                    public void onAvailable(Network network) {
                        conn=true;
                    }

                    @Override
                    public void onLost(Network network) {
                        conn=false;
                    }
                });
            }

            return conn;
        }
        catch(Exception e){
            conn=false;
            return conn;
        }
    }

    /**
     * Only null and the exact empty string match, so "  " is treated as non-empty.
     */
    public static boolean isNullOrEmpty(String string){
        return (string == null || EMPTY_STRING.equals(string));
    }

    /**
     * Also matches the literal text "null", as produced for example by String.valueOf on a null
     * reference.
     */
    public static boolean isNullOrEmpty2(String string){
        return (string == null || EMPTY_STRING.equals(string) || NULL_STRING.equals(string));
    }

    public static Boolean isOnlineNet() {
        try {
            Process p = Runtime.getRuntime().exec("ping -c 1 www.google.es");
            // waitFor blocks the calling thread until ping exits. Exit code 0 means a reply came
            // back; any exception, such as ping being unavailable, yields false.
            int val   = p.waitFor();
            return val == 0;
        } catch (Exception e) {e.printStackTrace(); return false;}
    }
}
