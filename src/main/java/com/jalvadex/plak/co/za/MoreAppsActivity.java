/*
 * Shows a list of apps below an ad banner and opens the chosen app's link in whatever activity can
 * handle it. onCreate loads the banner and fills the list from AppListAdapter. Each tap casts the
 * tapped item to AppEntry and fires an ACTION_VIEW intent with its URL. The lifecycle overrides
 * pass pause, resume and destroy on to the banner so it follows the activity's state.
 */
package com.jalvadex.plak.co.za;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.jalvadex.ads.AdBannerManager;
import com.jalvadex.ads.AppEntry;
import com.jalvadex.ads.AppListAdapter;

public class MoreAppsActivity extends AppCompatActivity {
    private AdBannerManager adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_apps);
        LinearLayout adsview = (LinearLayout) findViewById(R.id.adsview);
        adView = new AdBannerManager(this, adsview, PlakActivity.adTag, false, true, false, "Google", getString(R.string.adid), getString(R.string.mopubbanner), 9, false, "");
        adView.loadAd();
        final ListView listView = (ListView) findViewById(R.id.appslist);
        // The list is only wired up when the layout contains it; otherwise the screen shows just
        // the banner.
        if (listView != null) {
            listView.setAdapter(new AppListAdapter(this, "Google"));
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Any failure in reading the entry, parsing its URL or starting the activity,
                    // such as no installed app being able to open the link, is caught and reported
                    // with a toast instead of ending the activity.
                    try {
                        AppEntry appEntry = (AppEntry) listView.getItemAtPosition(position);
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(appEntry.getUrl()));
                        MoreAppsActivity.this.startActivity(intent);
                    } catch (Exception e) {
                        Toast.makeText(MoreAppsActivity.this, "The Google appstore is not available on your device.", Toast.LENGTH_LONG).show();
                    }
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        // The banner is released before the superclass tears the activity down.
        adView.destroy();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        adView.pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        adView.resume();
    }
}
