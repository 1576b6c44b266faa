package com.mobfox.sdk.bannerads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

/**
 * Stand-in for the ad SDK's banner view (no ad service here): a plain "Ad" box. load() reports
 * it loaded to the listener and a click reports onBannerClicked. No network.
 */
public class Banner extends TextView {
    private BannerListener listener;

    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText("Ad");
        setGravity(Gravity.CENTER);
        setTextColor(Color.BLACK);
        setBackgroundColor(Color.YELLOW);
        setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (listener != null) listener.onBannerClicked(Banner.this);
            }
        });
    }

    public void setInventoryHash(String hash) {
    }

    public void setAdspace_height(int height) {
    }

    public void setListener(BannerListener listener) {
        this.listener = listener;
    }

    public void load() {
        if (listener != null) listener.onBannerLoaded(this);
    }
}
