/*
 * Tests the start screen. It shows the version and site, asks for location permissions and
 * finishes if they are denied, and shows a toast when Google Play services are absent.
 * continueButton opens PlakActivity only once location services and an Internet connection are
 * found. Back shows a dialog whose No keeps the screen and whose Yes finishes it.
 */
package com.jalvadex.plak.co.za;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Play services are installed before setup so the check made during creation finds them.
     */
    private MainActivity start() {
        Host.installPlayServices();
        return Robolectric.setupActivity(MainActivity.class);
    }

    @Test
    public void startScreenShowsVersionAndAsksForLocation() {
        MainActivity activity = start();
        assertEquals("Version 1.0", ((TextView) activity.findViewById(R.id.version)).getText().toString());
        assertEquals("places.example", ((TextView) activity.findViewById(R.id.mobileversion)).getText().toString());
        // The permission request uses code 1234, which the result calls below repeat.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(1234, request.requestCode);
        // Both permissions granted give a toast; both denied finish the activity.
        activity.onRequestPermissionsResult(1234, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals("Location permissions were granted.", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.onRequestPermissionsResult(1234, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertTrue(activity.isFinishing());
    }

    @Test
    public void startScreenWithoutPlayServicesToasts() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Google Play services are either missing"));
        ShadowToast.reset();
        // Without Play services, continue repeats the toast and starts nothing.
        activity.continueButton(null);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Google Play services are either missing"));
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void continueChecksLocationAndInternetThenOpensMap() {
        MainActivity activity = start();
        // Clears anything started during setup so later reads see only what continue started.
        shadowOf(activity).clearNextStartedActivities();
        LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // With both providers off, continue stops at the location check.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        activity.continueButton(null);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Location services are disabled"));
        // The network provider alone is enough to pass that check, which leaves the Internet check
        // as the next failure.
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        activity.continueButton(null);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("An active Internet connection is required"));
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        // With a Wi-Fi connection up, continue opens the map activity and finishes this one.
        Host.connect(activity);
        activity.continueButton(null);
        assertEquals(PlakActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backAsksBeforeExit() {
        MainActivity activity = start();
        activity.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idles so the dialog's dismissal, posted by the button, has run.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
