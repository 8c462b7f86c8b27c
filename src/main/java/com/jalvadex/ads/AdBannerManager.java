/*
 * Shows an ad in a given layout: loadAd puts a MoPub banner there, and showLocalAd can replace it
 * with a clickable text row naming another app from the app_names resource, which opens that app's
 * store page. The house ad rotates through the static AppUtils.counter, so successive calls, even
 * from different managers, show different apps. pause, resume and destroy act on the banner, which
 * only loadAd sets, so loadAd must run before them.
 */
package com.jalvadex.ads;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mopub.mobileads.MoPubView;

public class AdBannerManager {

    private Activity activity;
    private LinearLayout layout;
    private String appStore;
    private String bannerId;
    // This app's index in AppUtils.appIcons: its own house ad is never shown
    private int appIndex;
    private MoPubView banner;

    public AdBannerManager(Activity activity, LinearLayout layout, String adTag, boolean flag1, boolean flag2,
                           boolean flag3, String appStore, String adId, String bannerId, int appIndex,
                           boolean flag4, String extra) {
        this.activity = activity;
        this.layout = layout;
        this.appStore = appStore;
        this.bannerId = bannerId;
        this.appIndex = appIndex;
    }

    public void loadAd() {
        banner = new MoPubView(activity);
        banner.setAdUnitId(bannerId);
        banner.setBannerAdListener(new BannerListener(this));
        // Clearing first leaves the banner as the layout's only child and replaces any house ad
        // shown before.
        layout.removeAllViews();
        layout.addView(banner);
        banner.loadAd();
    }

    // Replaces the banner with a house ad for the next of the maker's other apps
    public void showLocalAd() {
        // Skips this app's own slot: with ten icons, appIndex 9 and counter 9, counter becomes 10,
        // app 0 is shown and counter is left at 1 for the next call.
        if (AppUtils.counter % AppUtils.appIcons.length == appIndex) {
            AppUtils.counter++;
        }
        int app = AppUtils.counter % AppUtils.appIcons.length;
        AppUtils.counter = app + 1;
        final String packageName = activity.getResources().getStringArray(R.array.app_packages)[app];
        TextView ad = new TextView(activity);
        ad.setText(activity.getResources().getStringArray(R.array.app_names)[app]);
        ad.setCompoundDrawablesWithIntrinsicBounds(AppUtils.appIcons[app], 0, 0, 0);
        ad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.openInStore(activity, packageName, appStore);
            }
        });
        layout.removeAllViews();
        layout.addView(ad);
    }

    public void pause() {
        banner.setAutorefreshEnabled(false);
    }

    public void resume() {
        banner.setAutorefreshEnabled(true);
    }

    public void destroy() {
        banner.destroy();
    }
}
