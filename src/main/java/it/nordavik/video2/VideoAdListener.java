/*
 * Reacts to banner ad events for one banner view. Errors, no-fill results and clicks hide the
 * banner with GONE. A click also writes the current day of the month under the key "noAds" through
 * DatabaseHelper, using the stored application context. The load, close and finish events do
 * nothing beyond optional debug toasts, which appear only when self is set.
 */
package it.nordavik.video2;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.mobfox.sdk.bannerads.Banner;
import com.mobfox.sdk.bannerads.BannerListener;

import java.util.Calendar;

public class VideoAdListener implements BannerListener {
    Banner adView = null;
    Context context = null;
    /**
     * Only read by the toast guards below; no code in this class assigns it.
     */
    Activity self = null;

    /**
     * Stores the banner so later callbacks can hide it, and the context for opening the database
     * on click.
     */
    public VideoAdListener(Banner adView, Context applicationContext) {
        this.adView = adView;
        this.context = applicationContext;
    }

    // The activity is accepted but not stored, so the debug toasts stay off.
    public VideoAdListener(Banner adView, Context applicationContext, Activity activity) {
        this.adView = adView;
        this.context = applicationContext;
    }

    @Override
    public void onBannerError(View banner, Exception exception) {
        if (this.self != null) {
            Toast.makeText(this.self, "on banner error: " + exception.getMessage(), Toast.LENGTH_SHORT).show();
        }
        // GONE also gives up the banner's layout space instead of leaving an empty gap.
        this.adView.setVisibility(View.GONE);
    }

    @Override
    public void onBannerLoaded(View banner) {
        if (this.self != null) {
            Toast.makeText(this.self, "on banner loaded", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onBannerClosed(View banner) {
        if (this.self != null) {
            Toast.makeText(this.self, "on banner closed", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onBannerFinished() {
        if (this.self != null) {
            Toast.makeText(this.self, "on banner finished", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onBannerClicked(View banner) {
        // A new helper is opened for each click and closed right after the single write.
        DatabaseHelper database = new DatabaseHelper(this.context);
        if (database != null) {
            // Remember the day of the month the banner was clicked.
            int day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
            // For example, a click on the 7th stores "7"; only the day number is kept, not the
            // month or year.
            database.putValue("noAds", "" + day);
            database.close();
        }
        // Hides the banner after the click, just as the error and no-fill paths do.
        this.adView.setVisibility(View.GONE);
    }

    @Override
    public void onNoFill(View view) {
        if (this.self != null) {
            Toast.makeText(this.self, "no fill", Toast.LENGTH_SHORT).show();
        }
        this.adView.setVisibility(View.GONE);
    }
}
