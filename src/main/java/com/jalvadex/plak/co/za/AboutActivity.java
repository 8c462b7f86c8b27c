/*
 * Shows the about screen with a banner ad, the installed version name and tappable links. The
 * AdBannerManager built in onCreate is paused, resumed and destroyed in step with the activity
 * lifecycle, so the later callbacks depend on onCreate having created it.
 */
package com.jalvadex.plak.co.za;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvadex.ads.AdBannerManager;

public class AboutActivity extends AppCompatActivity {

    private AdBannerManager adBanner;

    /**
     * The layout wires this up as a click handler, so it must stay public and take a View.
     */
    public void closeAbout(View v) {
        //Close the about box and go back to Plak
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        LinearLayout al = (LinearLayout) findViewById(R.id.adsview);
        adBanner = new AdBannerManager(this, al, PlakActivity.adTag, false, true, false, "Google", getString(R.string.adid), getString(R.string.mopubbanner), 9, false, "");
        adBanner.loadAd();

        TextView verText = (TextView) findViewById(R.id.version);
        // If the package lookup throws, the version label keeps the text from the layout.
        try {
            verText.setText("Ver. " + this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName);
        } catch (Exception e) {
        }
        TextView web = (TextView) findViewById(R.id.homePage);
        // LinkMovementMethod makes the links in these texts respond to taps.
        web.setMovementMethod(LinkMovementMethod.getInstance());
        TextView about = (TextView) findViewById(R.id.aboutText);
        about.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public void onDestroy() {
        adBanner.destroy();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        adBanner.pause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        adBanner.resume();
    }

}
