package it.nordavik.video2;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.RemoteControlClient;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.concurrent.RejectedExecutionException;

/**
 * Background Music Player Service ********************************************************************
 */
public class VideoService extends Service implements MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnVideoSizeChangedListener,
        MediaPlayer.OnSeekCompleteListener,
        AudioManager.OnAudioFocusChangeListener {
    /**
     * The buffered percentage of the current media
     */
    protected int mCurrentBufferPercentage;
    // our media player
    MediaPlayer mPlayer = null;
    /**
     * Are we starting backGround
     */
    boolean startBack;
    /**
     * The current state of the music play
     */
    public State mState = State.Preparing;
    /**
     * Will start playing after detection
     */
    boolean mStartPlayingAfterRetrieve = false;
    /**
     * What to play
     */
    String mWhatToPlayAfterRetrieve = null;
    /**
     * Why are we pauseing
     */
    PauseReason mPauseReason = PauseReason.UserRequest;
    /**
     * The AudioManager used to request audio focus
     */
    AudioManager mAudioManager;
    /**
     * The ComponentName used to register for remote control client events
     */
    ComponentName mMediaButtonReceiverComponent;
    /**
     * Used for the Bluetooth
     */
    private RemoteControlClient mRemoteControlClient;
    /**
     * The notification manager used to show the notification
     */
    NotificationManager mNotificationManager;
    /**
     * Notification id
     */
    final int NOTIFICATION_ID = 1;
    /**
     * Starting notification
     */
    Notification mNotification = null;
    /**
     * Title
     */
    public String title = "Titolo";
    /**
     * Position to seek to when playback starts
     */
    public int seekTo = 0;
    /**
     * Surface view holder
     */
    public SurfaceHolder holder = null;
    int mVideoHeight;
    int mVideoWidth;
    String datasource;
    /**
     * Set when focus is lost during playback or while ducking; it decides whether regaining focus
     * resumes.
     */
    private boolean loss;
    private AlarmManager m_alarmMgr = null;
    private PendingIntent alarmPI = null;
    private PendingIntent renotify = null;
    /**
     * Seconds between repeat alarms; 0 disables them.
     */
    private int every;
    private Runnable updater;
    /**
     * A Handler built with no arguments binds to the Looper of the constructing thread, which for
     * a service is the main thread, so the updater runs there.
     */
    final Handler timerHandler = new Handler();

    /**
     * Action to toggle playback (works as pause/resume toggle)
     */
    public static final String ACTION_TOGGLE_PLAYBACK = "it.nordavik.video2.action.TOGGLE_PLAYBACK";
    /**
     * Action to play
     */
    public static final String ACTION_PLAY = "it.nordavik.video2.action.PLAY";
    /**
     * Action to pause
     */
    public static final String ACTION_PAUSE = "it.nordavik.video2.action.PAUSE";
    /**
     * Action to stop
     */
    public static final String ACTION_STOP = "it.nordavik.video2.action.STOP";
    /**
     * Action to skip to next song
     */
    public static final String ACTION_SKIP = "it.nordavik.video2.action.SKIP";
    /**
     * Action to rewind to previous song
     */
    public static final String ACTION_REWIND = "it.nordavik.video2.action.REWIND";
    /**
     * Add song to path to play
     */
    public static final String ACTION_URL = "it.nordavik.video2.action.URL";
    /**
     * Add song to holder
     */
    public static final String ADD_HOLDER = "it.nordavik.video2.action.HOLDER";
    public static final String AVRCP_META_CHANGED = "com.android.music.metachanged";
    public static final String AVRCP_PLAYSTATE_CHANGED = "com.android.music.playstatechanged";
    /**
     * Set in onCreate and cleared on stop. Other classes check it for null before using the
     * service.
     */
    public static VideoService istanza = null;
    /**
     * Volume when we are ducking in DUCK mode playing an notification sound
     */
    public static final float DUCK_VOLUME = 0.1f;
    /**
     * Logs
     */
    static final String TAG = "BackgroundVideoPlayer";
    long millisec = 0;
    /**
     * Bitmap used when there is no album cover
     */
    Bitmap mDummyAlbumArt;
    int errors = 0;
    /**
     * True we are in background
     */
    public boolean background = VideoSurface.istanza == null || VideoSurface.istanza.holder == null;

    public VideoService() {
    }

    /**
     * Help to make a new mediaplayer if there is no
     */
    void createMediaPlayerIfNeeded() {
        if (mPlayer == null) {
            mPlayer = new MediaPlayer();
            // A partial wake lock keeps the CPU running while media plays with the screen off.
            mPlayer.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
            mPlayer.setOnPreparedListener(this);
            mPlayer.setOnCompletionListener(this);
            mPlayer.setOnErrorListener(this);
            mPlayer.setOnBufferingUpdateListener(mBufferingUpdateListener);
        } else {
            // reset() returns an existing player to the idle state so a new data source can be
            // set. The listeners set on creation stay attached.
            mPlayer.reset();
        }
    }

    /*
    * Help to update music
    */
    private void updateSong() {
        // The updater is built only once. It reposts itself every 1000 ms, so each UI instance
        // present refreshes once a second until deleteSong removes it and sets it back to null.
        // Repeated calls therefore never start a second loop.
        if (updater == null) {
            updater = new Runnable() {
                @Override
                public void run() {
                    if (VideoList.istanza != null)
                        VideoList.istanza.updateSong();
                    if (VideoSurface.istanza != null)
                        VideoSurface.istanza.updateSong();
                    if (BiggerPlayer.istanza != null)
                        BiggerPlayer.istanza.updateSong();
                    bluetoothNotifyChange(AVRCP_META_CHANGED);

                    timerHandler.postDelayed(updater, 1000L);
                }
            };
            timerHandler.post(updater);
        }
        bluetoothNotifyChange(AVRCP_META_CHANGED);
        Log.i(TAG, "Rinotify " + every);
        // The repeating alarm is registered once and only when every is positive. Example: with
        // every = 30 it first fires 30 s from now and then roughly every 30000 ms.
        if (renotify == null && every > 0) {
            Intent alarmIntent = new Intent(this, RenotifySong.class);
            renotify = PendingIntent.getBroadcast(this, 0, alarmIntent, 0);
            Calendar calAlarm = Calendar.getInstance();
            calAlarm.add(Calendar.SECOND, every);
            long interval = every * 1000;
            m_alarmMgr.setInexactRepeating(AlarmManager.RTC_WAKEUP,
                    calAlarm.getTimeInMillis(), interval, renotify);
        }
    }

    /*
    * Stop repeat
    */
    private void deleteSong() {
        if (m_alarmMgr != null && alarmPI != null) m_alarmMgr.cancel(alarmPI);
        alarmPI = null;
        if (updater != null) {
            timerHandler.removeCallbacks(updater);
            updater = null;
        }
        if (m_alarmMgr != null && renotify != null) m_alarmMgr.cancel(renotify);
        renotify = null;
    }

    @Override
    public void onCreate() {
        // Any earlier instance recorded in istanza is asked to stop before this one replaces it.
        if (VideoService.istanza != null) {
            VideoService.istanza.stopSelf();
        }
        m_alarmMgr = ((AlarmManager) getSystemService(Context.ALARM_SERVICE));
        mNotificationManager = (NotificationManager) getSystemService(Service.NOTIFICATION_SERVICE);
        mAudioManager = (AudioManager) getSystemService(Service.AUDIO_SERVICE);
        // request audio focus
        int result = mAudioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN);
        // Losing the focus request only shows a toast; setup continues.
        if (result != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            // could not get audio focus.
            Toast.makeText(getApplicationContext(), "Audio Not Focus", Toast.LENGTH_SHORT).show();
        }
        istanza = this;
        mState = State.Stopped;

        DatabaseHelper db = new DatabaseHelper(this.getApplicationContext());
        if (db != null) {
            String v = db.getValue("startBack");
            // Any stored value other than null or "N" enables startBack.
            if (v == null || v.equals("N")) {
                startBack = false;
            } else
                startBack = true;
            // repeatEvery is in seconds. A missing or non-numeric value leaves every at 0, which
            // disables the repeat alarm.
            String app = db.getValue("repeatEvery");
            db.close();
            every = 0;
            if (app != null)
                try {
                    every = Integer.parseInt(app);
                } catch (NumberFormatException e) {
                    every = 0;
                }
        }
        db.close();
        mMediaButtonReceiverComponent = new ComponentName(this, MusicIntentReceiver.class);
        // Use the media button APIs (if available) to register ourselves for media button
        // events
        mAudioManager.registerMediaButtonEventReceiver(mMediaButtonReceiverComponent);

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            // A null action becomes empty so the comparisons below do not throw. An unknown action
            // is ignored.
            if (action == null) action = "";
            if (action.equals(ACTION_TOGGLE_PLAYBACK)) processTogglePlaybackRequest();
            else if (action.equals(ACTION_PLAY)) processPlayRequest();
            else if (action.equals(ACTION_PAUSE)) processPauseRequest();
            else if (action.equals(ACTION_SKIP)) processSkipRequest();
            else if (action.equals(ACTION_STOP)) processStopRequest();
            else if (action.equals(ACTION_REWIND)) processRewindRequest();
            else if (action.equals(ACTION_URL)) processAddRequest(intent);
            else if (action.equals(ADD_HOLDER)) processAddHolder();

        } else {
            // A null intent is treated as a play request.
            processPlayRequest();
        }
        return START_NOT_STICKY; // Means we started the service, but don't want it to
        // restart in case it's killed.
    }

    /**
     * Notify to system what is happening to Bluetooth
     *
     * @param what What is happening
     */
    public void bluetoothNotifyChange(String what) {
        // The RemoteControlClient is created and registered lazily, once, on the first
        // notification.
        if (mRemoteControlClient == null) {
            Log.d("init()", "Using RemoteControlClient API.");
            Intent mediaButtonIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);

            PendingIntent mediaPendingIntent = PendingIntent.getBroadcast(this, 0,
                    mediaButtonIntent, 0);
            mRemoteControlClient = new RemoteControlClient(mediaPendingIntent);
            mAudioManager.registerRemoteControlClient(mRemoteControlClient);
        }
        // Passing true clears earlier metadata, so artist and album from a previous item do not
        // linger when VideoListService is absent.
        RemoteControlClient.MetadataEditor ed = mRemoteControlClient.editMetadata(true);
        ed.putString(MediaMetadataRetriever.METADATA_KEY_TITLE, title);
        if (VideoListService.istanza != null) {
            ed.putString(MediaMetadataRetriever.METADATA_KEY_ARTIST, VideoListService.istanza.getArtist());
            ed.putString(MediaMetadataRetriever.METADATA_KEY_ALBUM, VideoListService.istanza.getAlbum());
        }
        // getDuration throws IllegalStateException when the player is idle or in error. The
        // metadata is still applied, just without a duration.
        try {
            if (mPlayer != null)
                ed.putLong(
                        MediaMetadataRetriever.METADATA_KEY_DURATION,
                        mPlayer.getDuration());
        } catch (IllegalStateException e) {

        }
        ed.apply();
        try {
            mRemoteControlClient.setPlaybackState(getRemoteControlClientState(),
                    mPlayer != null ? mPlayer.getCurrentPosition() : 0, 1.0f);
        } catch (IllegalStateException e) {

        }

    }

    /**
     * Paused, Stopped and the buffering states are checked before Playing, so a player that is
     * still running while mState says Paused reports paused.
     */
    public int getRemoteControlClientState() {
        if (mState == State.Paused)
            return RemoteControlClient.PLAYSTATE_PAUSED;
        else if (mState == State.Stopped)
            return RemoteControlClient.PLAYSTATE_STOPPED;
        else if (mState == State.Preparing || mState == State.Retrieving)
            return RemoteControlClient.PLAYSTATE_BUFFERING;
        else if (mState == State.Playing || (mPlayer != null && mPlayer.isPlaying()))
            return RemoteControlClient.PLAYSTATE_PLAYING;
        else
            return RemoteControlClient.PLAYSTATE_ERROR;
    }

    /**
     * Process a add holder
     */
    void processAddHolder() {
        // Creates a player only if none exists and, unlike createMediaPlayerIfNeeded, also
        // registers the video size listener. An existing player is left untouched.
        if (mPlayer == null) {
            mPlayer = new MediaPlayer();
            mPlayer.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
            mPlayer.setOnPreparedListener(this);
            mPlayer.setOnCompletionListener(this);
            mPlayer.setOnErrorListener(this);
            mPlayer.setOnVideoSizeChangedListener(this);
            setUpAsForeground("VideoPlayer");

        }


    }

    /**
     * Process a toogle playback request
     */
    void processTogglePlaybackRequest() {
        try {
            // Preparing and Retrieving fall into the pause path, where Preparing has no effect.
            if (mState == State.Paused || mState == State.Stopped)
                processPlayRequest();
            else
                processPauseRequest();
        } catch (IllegalStateException e) {

        }
    }

    /**
     * Process a play request
     */
    void processPlayRequest() {

        // Runs on the main thread, after the current message, as it touches the screens. A Stopped
        // service plays the next playlist item, a Paused one resumes, and every other state
        // ignores the request.
        timerHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mState == State.Stopped) playNextSong(null, false);
                else if (mState == State.Paused) {
                    // If we're paused, just continue playback and restore the 'foreground service'
                    // state.
                    mState = State.Playing;
                    setUpAsForeground(title);
                    configAndStartMediaPlayer();
                    updateSong();
                }
            }
        });
    }

    /**
     * Process a pause request
     */
    void processPauseRequest() {
        // Retrieving only cancels the pending autostart and Playing pauses; other states do
        // nothing. The player is paused before relaxResources runs, so no seekTo value is written
        // on pause.
        if (mState == State.Retrieving) {
            // If we are retrieving, don't start playing once the file is ready
            mStartPlayingAfterRetrieve = false;
        } else if (mState == State.Playing) {
            // If we are playing, pause
            mState = State.Paused;
            mPlayer.pause();
            relaxResources(false);
            // Stops the once-a-second refresh and the repeat alarm while paused. updateSong
            // restarts them on resume.
            deleteSong();
            // do not give up audio focus
        }
    }

    /**
     * Go back to the previous song
     */
    void processRewindRequest() {
        // Skipping back or forward needs a current item, so only Playing or Paused act.
        if (mState == State.Playing || mState == State.Paused) playNextSong(null, true);
    }

    /**
     * Skip
     */
    void processSkipRequest() {
        if (mState == State.Playing || mState == State.Paused) playNextSong(null, false);
    }

    /**
     * Stop player
     */
    void processStopRequest() {
        processStopRequest(true);
    }

    /**
     * Stop
     *
     * @param force True if force to stop
     */
    void processStopRequest(boolean force) {
        // force skips the state check, and the no-argument form always forces. istanza is cleared
        // before stopSelf so other components stop addressing this instance.
        if (mState == State.Playing || mState == State.Paused || force) {
            mState = State.Stopped;
            bluetoothNotifyChange(AVRCP_PLAYSTATE_CHANGED);
            // let go of all resources, saving the seek position while the player still plays
            relaxResources(true);
            VideoService.istanza = null;
            if (VideoList.istanza != null) VideoList.istanza.playerStop();
            stopSelf();
        }
    }

    /**
     * Releases resources used by the service for playback. This includes the
     * "foreground service" status and notification and possibly the
     * MediaPlayer.
     *
     * @param releaseMediaPlayer Indicates whether the Media Player should also
     *                           be released or not
     */
    void relaxResources(boolean releaseMediaPlayer) {
        // The playlist position is saved only when the player is being released, and the seek
        // position only while the player is actually playing.
        DatabaseHelper db = new DatabaseHelper(this.getApplicationContext());
        if (releaseMediaPlayer && VideoListService.istanza != null) {
            VideoListService.istanza.resumed = false;
            db.putValue("position", "" + VideoListService.istanza.position);
        }
        try {
            if (mPlayer != null && mPlayer.isPlaying())
                db.putValue("seekTo", "" + mPlayer.getCurrentPosition());
        } catch (
                IllegalStateException e

                ) {

        }
        db.close();
        // stop being a foreground service
        stopForeground(true);

        if (releaseMediaPlayer && mPlayer != null) {
            try {
                mPlayer.stop();
            } catch (IllegalStateException e) {

            }
            try {
                mPlayer.release();
            } catch (NullPointerException e) {
                deleteSong();
                mAudioManager.abandonAudioFocus(this);
            } catch (IllegalStateException e) {

            }
            // Set to null even if release threw, so the next createMediaPlayerIfNeeded builds a
            // new player.
            mPlayer = null;
        }
        if (releaseMediaPlayer) {
            // To manage timer; with no player too, the timers and the audio focus are let go
            deleteSong();
            mAudioManager.abandonAudioFocus(this);
        }
    }

    /**
     * Config the media player
     */
    void configAndStartMediaPlayer() {
        try {
            // A saved position is applied once, only if it is positive and inside the media.
            // Example: seekTo 5000 with a 180000 ms duration seeks to 5 s, then resets to 0.
            if (seekTo > 0 && mPlayer != null && mPlayer.getDuration() > seekTo) {
                mPlayer.seekTo(seekTo);
                seekTo = 0;
            }
            bluetoothNotifyChange(AVRCP_PLAYSTATE_CHANGED);
            // Music items show album art over the video area on an opaque black background, and
            // videos hide it. Nothing here runs if the player is already playing.
            if (mPlayer != null && !mPlayer.isPlaying()) {
                if (VideoListService.istanza != null && VideoListService.istanza.isMusic()) {
                    if (VideoSurface.istanza != null && VideoSurface.istanza.thumb != null) {
                        ThumbnailMusicHolder holder = new ThumbnailMusicHolder();
                        holder.thumbnail = VideoSurface.istanza.thumb;
                        holder.album = VideoListService.istanza.getAlbum();
                        holder.artist = VideoListService.istanza.getArtist();
                        holder.con = this.getApplicationContext();
                        holder.album_id = VideoListService.istanza.getAlbumId();
                        // A negative album id is clamped to 0 before it is appended to the album
                        // art URI.
                        if (holder.album_id < 0) holder.album_id = 0;
                        try {
                            new ThumbnailMusicTask(holder).execute();
                        } catch (RejectedExecutionException e) {
                            e.printStackTrace();
                        }
                        VideoSurface.istanza.thumb.setBackgroundColor(Color.BLACK);
                        VideoSurface.istanza.thumb.setVisibility(View.VISIBLE);
                    }
                } else if (VideoSurface.istanza != null && VideoSurface.istanza.thumb != null) {
                    VideoSurface.istanza.thumb.setVisibility(View.INVISIBLE);
                }
                mPlayer.start();
                if (VideoSurface.istanza != null && VideoSurface.istanza.mController != null) {
                    VideoSurface.istanza.setControllerEnable(true);
                }
                setUpAsForeground(title);
            }
        } catch (Exception e) {
            try {
                e.printStackTrace();
                Log.e(TAG, e.getLocalizedMessage());
            } catch (NullPointerException e1) {

            }
            playNextSong(null, false);
        }
    }

    /**
     * Process an add request
     *
     * @param playIntent Intent of the play request
     */
    void processAddRequest(Intent playIntent) {
        // The intent must carry extras. A missing title falls back to "Titolo".
        Bundle b = playIntent.getExtras();
        // set the source of the media player a a content URI
        mWhatToPlayAfterRetrieve = b.getString("path");
        title = b.getString("title");
        if (title == null) title = "Titolo";
        mStartPlayingAfterRetrieve = true;
        // In Retrieving or Preparing the path is only stored, not played.
        if (mState == State.Playing || mState == State.Paused || mState == State.Stopped)
            playNextSong(mWhatToPlayAfterRetrieve, false);
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        // A zero dimension keeps the previous size.
        if (width == 0 || height == 0) {
            Log.e(TAG, "invalid video width(" + width + ") or height(" + height + ")");
            return;
        }
        mVideoWidth = width;
        mVideoHeight = height;

        if (holder != null) {

        }
    }

    /**
     * PLAY NEXT SONG
     */
    void playNextSong(String manualUrl, boolean prev) {
        try {

            if (VideoSurface.istanza != null && VideoSurface.istanza.mController != null) {
                VideoSurface.istanza.setControllerEnable(false);
            }

            // Only one prepare runs at a time, so a request arriving while preparing is rejected.
            // Toasts are wrapped in try blocks because Toast.makeText throws a RuntimeException on a
            // thread without a Looper.
            if (mState == State.Preparing) {
                try {
                    Toast.makeText(getApplicationContext(), R.string.in_preparing, Toast.LENGTH_SHORT).show();
                } catch (RuntimeException re) {

                }
                return;
            }
            updateSong();
            // With no explicit URL and a cursor available, the playlist moves back or forward and
            // any saved seek position is dropped. A position at or past getCount() means the list
            // is exhausted, and nothing is prepared.
            if (manualUrl == null && VideoListService.istanza != null && (VideoListService.istanza.videoCursor != null || VideoListService.istanza.musicCursor != null)) {
                seekTo = 0;
                if (prev) {
                    // PLAY PREVIOUS THUMBNAIL
                    VideoListService.istanza.getPrevius();
                } else {
                    // PLAY NEXT THUMBNAIL
                    VideoListService.istanza.getNext();
                }
                if (VideoListService.istanza.position >= VideoListService.istanza.getCount()) {
                    // There are no more songs
                    try {
                        Toast.makeText(getApplicationContext(), "No Songs", Toast.LENGTH_LONG).show();
                    } catch (RuntimeException re) {

                    }
                    return;
                }
                manualUrl = VideoListService.istanza.getPath();
                title = VideoListService.istanza.getTitle();
            } else if (manualUrl != null && VideoListService.istanza != null) {
                VideoListService.istanza.resume = true;
                VideoListService.istanza.resumed = true;
            }

            bluetoothNotifyChange(AVRCP_META_CHANGED);
            bluetoothNotifyChange(AVRCP_PLAYSTATE_CHANGED);

            // The player is kept, but foreground status is dropped until playback starts again.
            // createMediaPlayerIfNeeded then resets it to the idle state, which setDataSource
            // requires.
            mState = State.Stopped;
            relaxResources(false);

            datasource = manualUrl;
            createMediaPlayerIfNeeded();

            if (holder == null && VideoSurface.istanza != null) {
                holder = VideoSurface.istanza.holder;
            }
            // setDisplay throws IllegalArgumentException for a surface that is no longer valid.
            // The holder is then cleared and playback continues without video.
            try {
                mPlayer.setDisplay(holder);
            } catch (IllegalArgumentException e) {
                holder = null;
            }

            mState = State.Preparing;

            // The media player is prepared in the background below. When it's
            // done, it will call our OnPreparedListener (that is, the
            // onPrepared() method on this class).
            //
            // Until the media player is prepared, we *cannot* call start() on
            // it!
            try {
                if (manualUrl == null) {
                    try {
                        Toast.makeText(getApplicationContext(), "No Songs", Toast.LENGTH_LONG).show();
                    } catch (RuntimeException re) {

                    }
                    return;
                }
                mPlayer.setDataSource(manualUrl);
            } catch (IllegalArgumentException | IOException e) {
                e.printStackTrace();
                // A path that cannot be opened is a playback error, which moves on
                onError(mPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
                return;
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            // Try again if the player was released meanwhile
            if (mPlayer == null) {
                createMediaPlayerIfNeeded();

                if (holder == null && VideoSurface.istanza != null) {
                    holder = VideoSurface.istanza.holder;
                }
                try {
                    mPlayer.setDisplay(holder);
                } catch (IllegalArgumentException e) {
                    holder = null;
                }

                mState = State.Preparing;
                try {
                    if (manualUrl == null) {
                        try {
                            Toast.makeText(getApplicationContext(), "No Songs", Toast.LENGTH_LONG).show();
                        } catch (RuntimeException re) {
                        }
                        return;
                    }
                    mPlayer.setDataSource(manualUrl);
                } catch (IllegalArgumentException | IOException e) {
                    e.printStackTrace();
                    onError(mPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
                    return;
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            }
            // prepareAsync returns at once, and onPrepared starts the player. start() must not be
            // called before that.
            if (mPlayer != null)
                mPlayer.prepareAsync();
            else
                try {
                    Toast.makeText(getApplicationContext(), R.string.in_preparing, Toast.LENGTH_SHORT).show();
                } catch (RuntimeException re) {

                }

            // If updateDisplay throws, updateDisplayThread is tried, and a failure there too is
            // ignored.
            if (VideoList.istanza != null) {
                try {
                    VideoList.istanza.updateDisplay();
                } catch (RuntimeException re) {
                    try {
                        VideoList.istanza.updateDisplayThread();
                    } catch (RuntimeException re1) {
                    }
                }
            }
        } catch (IllegalStateException e) {
            try {
                Toast.makeText(getApplicationContext(), R.string.in_preparing, Toast.LENGTH_SHORT).show();
            } catch (RuntimeException re) {

            }
        }
    }

    @Override
    public void onCompletion(MediaPlayer player) {
        // Finishing an item always advances to the next one.
        playNextSong(null, false);
    }

    /**
     * Called when media player is done preparing.
     */
    @Override
    public void onPrepared(MediaPlayer player) {
        // Scales the video to fill the container on its short side and centres it horizontally.
        // Example: a 1280x720 video has proportion 1.777; on a 1920x1080 layout the width becomes
        // 1080 * 1.777 = 1920, the height 1080, and the margin 0. A 720x1280 video has proportion
        // 0.5625; on a 1080-wide layout the height becomes 1080 / 0.5625 = 1920 and the width
        // 1080.
        if (holder != null && VideoSurface.istanza != null) {
            mVideoWidth = player.getVideoWidth();
            mVideoHeight = player.getVideoHeight();

            int displayHeight = VideoSurface.istanza.surfaceContainer.getHeight();
            int displayWidth = VideoSurface.istanza.surfaceContainer.getWidth();

            float videoProportion = mVideoWidth / (float) mVideoHeight;
            float displayProportion = displayWidth / (float) displayHeight;

            if (videoProportion > 1) {
                mVideoWidth = (int) (displayHeight * videoProportion);
                mVideoHeight = displayHeight;
            } else {
                mVideoHeight = (int) (displayWidth / videoProportion);
                mVideoWidth = displayWidth;
            }

            // Center the video horizontally
            int marginHorizontal = (displayWidth - mVideoWidth) / 2;
            VideoSurface.istanza.surfaceContainer.setPadding(marginHorizontal, 0, marginHorizontal, 0);
        }
        // Playing is set before configAndStartMediaPlayer so the remote control reports the new
        // state.
        mState = State.Playing;
        configAndStartMediaPlayer();
    }

    /**
     * Uses the same NOTIFICATION_ID, so it replaces the current notification in place.
     */
    void updateNotification(String text) {
        PendingIntent pi = PendingIntent.getActivity(getApplicationContext(), 0, new Intent(getApplicationContext(), VideoList.class), PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext());
        mNotification = builder.setContentIntent(pi).setTicker(text).setContentTitle("BackgroundVideoPlayer").setContentText(text).build();
        mNotificationManager.notify(NOTIFICATION_ID, mNotification);
    }

    /**
     * Only while Playing, re-posts the last foreground notification.
     */
    public void repeatNotification() {
        if (mState == State.Playing) {
            // stop being a foreground service
            stopForeground(true);
            startForeground(NOTIFICATION_ID, mNotification);
        }
    }

    /**
     * Configures service as a foreground service. A foreground service is a
     * service that's doing something the user is actively aware of (such as
     * playing music), and must appear to the user as a notification. That's why
     * we create the notification here.
     *
     * @param text The text to show
     */
    void setUpAsForeground(String text) {
        // FLAG_UPDATE_CURRENT reuses the same PendingIntent and refreshes its extras. The
        // notification is ongoing so it cannot be swiped away.
        PendingIntent pi = PendingIntent.getActivity(getApplicationContext(), 0, new Intent(getApplicationContext(), VideoList.class), PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext());
        mNotification = builder.setContentIntent(pi)
                .setTicker(text).setSmallIcon(R.drawable.ic_launcher).setOngoing(true).setContentTitle("BackgroundVideoPlayer").setContentText(text).build();
        // Move the service to the foreground
        startForeground(NOTIFICATION_ID, mNotification);
    }

    /**
     * Called when there's an error playing media. We warn the user about the
     * error, release the media player and play the next song; after three
     * errors the service stops.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // errors counts every onError call for the life of the service and is reset only when it
        // reaches 3. The third error stops the service instead of skipping ahead.
        errors++;
        Toast.makeText(getApplicationContext(), R.string.videoerror, Toast.LENGTH_SHORT).show();
        if (errors >= 3) {
            errors = 0;
            stopSelf();
        } else {
            // Release and advance run on the main thread, after the current message. mState is set
            // to Stopped first so that playNextSong is not rejected as Preparing.
            timerHandler.post(new Runnable() {
                @Override
                public void run() {
                    mState = State.Stopped;
                    relaxResources(true);
                    playNextSong(null, false);
                }
            });
        }
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion, which would advance a second time.
        return true;
    }

    @Override
    public void onDestroy() {
        // Service is being killed, so make sure we release our resources
        mState = State.Stopped;
        relaxResources(true);
        if (mAudioManager != null)
            mAudioManager.unregisterMediaButtonEventReceiver(mMediaButtonReceiverComponent);
        if (mAudioManager != null && mRemoteControlClient != null)
            mAudioManager.unregisterRemoteControlClient(mRemoteControlClient);
        // Other classes stop addressing this service, unless a newer one took its place
        if (istanza == this)
            istanza = null;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // This service is only started, never bound.
        return null;
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        // Playback starts only once the player has reached the saved position. The listener then
        // detaches so later seeks do not restart playback.
        if (mp.getCurrentPosition() >= seekTo) {
            mp.setOnSeekCompleteListener(null);
            configAndStartMediaPlayer();
            seekTo = 0;
        }
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                // resume playback
                if (loss) {
                    processPlayRequest();
                    if (mPlayer != null && mPlayer.isPlaying()) mPlayer.setVolume(1.0f, 1.0f);

                    loss = false;
                }
                break;

            case AudioManager.AUDIOFOCUS_LOSS:
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                // Lost focus: pause playback
                if (mPlayer != null && mPlayer.isPlaying()) {
                    loss = true;
                    processPauseRequest();
                }
                break;

            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                // Lost focus for a short time, but it's ok to keep playing
                // at an attenuated level
                if (mPlayer != null) if (mPlayer.isPlaying()) mPlayer.setVolume(DUCK_VOLUME, DUCK_VOLUME);
                // Marks the duck so that regaining focus restores full volume. A player the user
                // paused is not marked, so regaining focus leaves it paused.
                if (mPlayer != null && mPlayer.isPlaying()) loss = true;
                break;
        }
    }

    /**
     * Playback state of the service
     */
    public enum State {
        Retrieving, Stopped, Preparing, Playing, Paused
    }

    /**
     * What happen
     */
    enum PauseReason {
        UserRequest, // paused by user request
        FocusLoss, // paused because of audio focus loss
    }

    /*
    * Keeps track of the buffered percentage
    */
    private final MediaPlayer.OnBufferingUpdateListener mBufferingUpdateListener = new MediaPlayer.OnBufferingUpdateListener() {
        @Override
        public void onBufferingUpdate(MediaPlayer mp, int percent) {
            // percent ranges from 0 to 100.
            VideoService.this.mCurrentBufferPercentage = percent;
        }
    };

    /*
    * Holder to update thumbnail
    */
    private static class ThumbnailMusicHolder {
        public ImageView thumbnail;
        public String artist;
        public long album_id;
        public String album;
        public Context con;
    }

    /*
    * Task for thumbnails views
    */
    private static class ThumbnailMusicTask extends AsyncTask<Void, Void, Bitmap> {
        private int mPosition;
        private String filename;
        private ThumbnailMusicHolder mHolder;

        public ThumbnailMusicTask(ThumbnailMusicHolder h) {
            mHolder = h;
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            Bitmap bmThumbnail = null;
            try {
                Youtube yt = new Youtube(mHolder.con);
                bmThumbnail = yt.getUriFromAlbumName(mHolder.artist, mHolder.album);
                if (bmThumbnail != null) return bmThumbnail;

                final Uri sArtworkUri = Uri.parse("content://media/external/audio/albumart");

                final Uri uri = ContentUris.withAppendedId(sArtworkUri, mHolder.album_id);
                ContentResolver res = mHolder.con.getContentResolver();
                InputStream in = res.openInputStream(uri);
                // decodeStream returns null for unreadable data, which leads to the default image
                // below.
                bmThumbnail = BitmapFactory.decodeStream(in);
                in.close();
            } catch (Exception ex) {
                // After any failure, the getUriFromAlbumName lookup is tried once more.
                Youtube yt = new Youtube(mHolder.con);
                bmThumbnail = yt.getUriFromAlbumName(mHolder.artist, mHolder.album);
            } finally {
                if (bmThumbnail != null) {

                } else {
                    // Fall back to the default album image
                    if (VideoList.istanza != null)
                        bmThumbnail = BitmapFactory.decodeResource(VideoList.istanza.getResources(), R.drawable.media_cdrom_audio);
                }
            }
            return bmThumbnail;
        }

        @Override
        protected void onPostExecute(Bitmap bmThumbnail) {
            // onPostExecute runs on the UI thread. A null bitmap leaves the current image
            // unchanged.
            if (bmThumbnail != null) {
                mHolder.thumbnail.setImageBitmap(bmThumbnail);
            }
        }

    }

}
