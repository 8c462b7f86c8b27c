/*
 * Static helpers for opening links and store pages through ACTION_VIEW intents, and for checking
 * the network before online work. openInStore builds its target with storeUrl and shows a Toast
 * instead of failing when nothing can open it. The activities call isConnected before they start
 * network requests.
 */
package com.jalvadex.ads;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.widget.Toast;

public class AppUtils {

    static Integer[] appIcons = {
            R.drawable.ccrosswords,
            R.drawable.codewords,
            R.drawable.converter,
            R.drawable.crosswords,
            R.drawable.pigspotter,
            R.drawable.solver,
            R.drawable.ssolver,
            R.drawable.swapper,
            R.drawable.tracker,
            R.drawable.plak
    };
    static int counter = 0;

    public static void openUrl(Context c, String s) {
        c.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(s)));
    }

    public static void openInStore(Context c, String packageName, String appStore) {
        String s = storeUrl(packageName, appStore);
        // The catch covers devices where no installed app handles the store's scheme, so the user
        // sees a message instead of a crash.
        try {
            c.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(s)));
        } catch (Exception e) {
            Toast.makeText(c, "The " + appStore + " appstore is not available on your device.", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Matching is exact and case-sensitive; any name outside the recognised set leaves s at its
     * initial value.
     */
    static String storeUrl(String packageName, String appStore) {
        String s = "";
        if (appStore.equals("Google") || appStore.equals("Opera")) {
            s = "market://details?id=" + packageName;
        } else if (appStore.equals("SlideME")) {
            s = "sam://details?bundleId=" + packageName;
        } else if (appStore.equals("Amazon")) {
            s = "amzn://apps/android?p=" + packageName;
        }
        return s;
    }

    public static boolean isConnected(Context c) {
        ConnectivityManager cm =
                (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // A null active network means no connection, so the result is false and
        // isConnectedOrConnecting is never called.
        boolean isConnected = activeNetwork != null && activeNetwork.isConnectedOrConnecting();
        return isConnected;
    }
}
