package com.jalvadex.plak.co.za;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

/**
 * What the host does in the tests: installs Play services, brings the network up, and lets the
 * app's background fetches finish before their results reach the main thread.
 */
class Host {

    static void installPlayServices() {
        PackageInfo gms = new PackageInfo();
        gms.packageName = "com.google.android.gms";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(gms);
    }

    static void connect(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    static void finishTasks() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        // The app's tasks run one after another on AsyncTask's serial executor, whose active task is
        // cleared once it has run and posted its result
        for (int i = 0; i < 500 && ReflectionHelpers.getField(AsyncTask.SERIAL_EXECUTOR, "mActive") != null; i++) {
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
