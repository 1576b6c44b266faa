/*
 * Broadcast receiver that asks the running VideoService, if one exists, to repeat its
 * notification; with no live service the broadcast is ignored.
 */
package it.nordavik.video2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class RenotifySong extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (VideoService.istanza != null) {
            VideoService.istanza.repeatNotification();
        }
    }

    @Override
    public void finalize() throws Throwable {
        super.finalize();
    }
}
