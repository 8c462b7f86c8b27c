/*
 * Start screen that checks Google Play services, asks for location permissions and controls entry
 * to PlakActivity. onCreate shows the version and calls checkPermissions, which stores the
 * services status in playServicesStatus. continueButton reads that status, then requires an
 * enabled location provider and a network connection before it launches PlakActivity and finishes.
 * If the permission prompt is refused, onRequestPermissionsResult closes the screen.
 */
package com.jalvadex.plak.co.za;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.jalvadex.ads.AppUtils;

public class MainActivity extends AppCompatActivity {

    /**
     * Set by checkPermissions during onCreate and read by continueButton.
     */
    private int playServicesStatus = 0;   // Google Play services status

    // Check Google Play services and request location permissions
    private void checkPermissions() {
        playServicesStatus = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this);
        if (playServicesStatus == ConnectionResult.SUCCESS) {
            // Runtime permission prompts exist only from API 23, the first level above
            // LOLLIPOP_MR1; earlier versions grant these permissions at install time.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                // Request location permissions with system prompt
                String[] permissions = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
                // The prompt appears when either permission is missing, and both are requested
                // together under code 1234, which onRequestPermissionsResult checks.
                if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED || checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(permissions, 1234);
                }
            }
        } else {
            Toast.makeText(this, "Google Play services are either missing, disabled, invalid or the incorrect version. The app will not work.", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Layout click handler; it shows the same services message as checkPermissions when the stored
     * status is not SUCCESS.
     */
    public void continueButton(View v) {
        if (playServicesStatus == ConnectionResult.SUCCESS) {
            // Make sure GPS or Network Positioning is enabled
            LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            boolean gps_enabled = false;
            boolean network_enabled = false;
            // Each provider query has its own try, so if one throws, only that flag stays false
            // and the other is still checked.
            try {
                gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
            } catch (Exception e) {
            }
            try {
                network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            } catch (Exception e) {
            }
            // Either provider is enough; the Toast appears only when both are off.
            if (!gps_enabled && !network_enabled) {
                // Neither GPS nor network positioning is enabled
                Toast.makeText(this,
                        "Location services are disabled on your device. Plak Mobile requires that location services be enabled.",
                        Toast.LENGTH_LONG).show();
            } else {
                if (!AppUtils.isConnected(this)) {
                    Toast.makeText(this, "An active Internet connection is required for Plak Mobile to work correctly.",
                            Toast.LENGTH_LONG).show();
                } else {
                    // ok - launch Plak activity
                    Intent in = new Intent(this, PlakActivity.class);
                    startActivity(in);
                    // Finishing this screen means the back button in PlakActivity does not return
                    // here.
                    finish();
                }
            }
        } else {
            Toast.makeText(this, "Google Play services are either missing, disabled, invalid or the incorrect version. The app will not work.", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onBackPressed() {
        // Back asks for confirmation, and only "Yes" finishes the activity.
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle("Exit Plak Mobile");
        dialog.setMessage("Are you sure that you want to exit Plak Mobile?");
        dialog.setIcon(R.drawable.quest);
        dialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        });
        dialog.setNegativeButton("No", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        TextView verNo = (TextView) findViewById(R.id.version);
        try {
            String appVersion = String.format(getString(R.string.splash_ver), this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName);
            // The null check covers layouts without a version view; if the lookup throws, the text
            // stays as in the layout.
            if (verNo != null) {
                verNo.setText(appVersion);
            }
        } catch (Exception e) {
        }

        TextView txtMobileVer = (TextView) findViewById(R.id.mobileversion);
        txtMobileVer.setMovementMethod(LinkMovementMethod.getInstance());

        checkPermissions();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 1234) {
            // Location permissions user request
            if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                Toast.makeText(this, "Location permissions were granted.", Toast.LENGTH_LONG).show();
            } else {
                finish();
            }
        }
    }
}
