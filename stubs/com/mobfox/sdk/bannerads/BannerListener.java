package com.mobfox.sdk.bannerads;

import android.view.View;

/**
 * Stand-in for the ad SDK's banner callbacks (the ad service can't be had here): the events
 * that VideoAdListener handles.
 */
public interface BannerListener {
    void onBannerError(View banner, Exception exception);

    void onBannerLoaded(View banner);

    void onBannerClosed(View banner);

    void onBannerFinished();

    void onBannerClicked(View banner);

    void onNoFill(View view);
}
