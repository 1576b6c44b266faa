/*
 * Turns each media-button key press into a start command for VideoService carrying the matching
 * action. Key releases, intents without a key event, and unmapped keys are ignored.
 */
package it.nordavik.video2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

/**
 * Headset and Bluetooth buttons: each key press sends VideoService the action that key means.
 */
public class MusicIntentReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        KeyEvent key = (KeyEvent) intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
        // Acting only on ACTION_DOWN keeps one press from firing twice, once on press and once on
        // release.
        if (key == null || key.getAction() != KeyEvent.ACTION_DOWN)
            return;
        String action;
        switch (key.getKeyCode()) {
            // The headset hook is the single button of wired headsets, so it toggles like
            // play/pause.
            case KeyEvent.KEYCODE_HEADSETHOOK:
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                action = VideoService.ACTION_TOGGLE_PLAYBACK;
                break;
            case KeyEvent.KEYCODE_MEDIA_PLAY:
                action = VideoService.ACTION_PLAY;
                break;
            case KeyEvent.KEYCODE_MEDIA_PAUSE:
                action = VideoService.ACTION_PAUSE;
                break;
            case KeyEvent.KEYCODE_MEDIA_STOP:
                action = VideoService.ACTION_STOP;
                break;
            case KeyEvent.KEYCODE_MEDIA_NEXT:
                action = VideoService.ACTION_SKIP;
                break;
            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                action = VideoService.ACTION_REWIND;
                break;
            default:
                return;
        }
        // The intent names no class, only the action, so the action alone decides which service
        // receives it.
        context.startService(new Intent(action));
    }
}
