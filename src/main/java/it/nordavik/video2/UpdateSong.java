/*
 * Broadcast receiver that forwards a song update to each of VideoList, VideoSurface and
 * BiggerPlayer whose static instance is currently set.
 */
package it.nordavik.video2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class UpdateSong extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // The three checks are independent, so any number of these screens, from none to all,
        // receive updateSong in this order.
        if (VideoList.istanza != null) {
            VideoList.istanza.updateSong();
        }
        if (VideoSurface.istanza != null) {
            VideoSurface.istanza.updateSong();
        }
        if (BiggerPlayer.istanza != null) {
            BiggerPlayer.istanza.updateSong();
        }
    }

    @Override
    public void finalize() throws Throwable {
        super.finalize();
    }
}
