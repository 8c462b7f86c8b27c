package com.jalvadex.ads;

import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;

public class BannerListener implements MoPubView.BannerAdListener {

    private AdBannerManager manager;

    public BannerListener(AdBannerManager adBannerManager) {
        manager = adBannerManager;
    }

    @Override
    public void onBannerLoaded(MoPubView banner) {
        // The banner has successfully loaded.
    }

    @Override
    public void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode) {
        // The banner has failed to load.
        manager.showLocalAd();
    }

    @Override
    public void onBannerClicked(MoPubView banner) {
        // The banner has been clicked.
    }

    @Override
    public void onBannerExpanded(MoPubView banner) {
        // An inline banner ad has expanded.
    }

    @Override
    public void onBannerCollapsed(MoPubView banner) {
        // An inline banner ad has collapsed.
    }
}
