package it.nordavik.video2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.pm.ComponentInfo;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import standin.MediaStoreProvider;
import standin.WebServices;

/**
 * Does Android's part that Robolectric leaves out: runs the services and opens the screens that
 * the app started, as the manifest names them, and fills the media store stand-in.
 */
public final class AppHost {
    static final Map<String, ServiceController<? extends Service>> services = new LinkedHashMap<>();
    static final List<Activity> activities = new ArrayList<>();
    private static int startId;

    /**
     * A fresh device: the media store stand-in, the web services stand-in as the HTTP proxy, and
     * no screen or service left from before.
     */
    public static void setUp() throws Exception {
        services.clear();
        activities.clear();
        PackageInfo info = pm().getPackageInfo(app().getPackageName(),
                PackageManager.GET_ACTIVITIES | PackageManager.GET_SERVICES);
        List<ComponentInfo> components = new ArrayList<>(List.of(info.activities));
        components.addAll(List.of(info.services));
        for (ComponentInfo c : components) {
            try {
                Field istanza = Class.forName(c.name).getField("istanza");
                istanza.set(null, null);
            } catch (NoSuchFieldException e) {
                // this screen keeps no instance
            }
        }
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        WebServices.start();
        // A new MediaPlayer reports a duration of 0, as on a device (Robolectric's would throw
        // NullPointerException before a data source is set).
        DataSource none = DataSource.toDataSource("");
        ShadowMediaPlayer.addMediaInfo(none, new ShadowMediaPlayer.MediaInfo(0, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.doSetDataSource(none));
    }

    /** Opens the screen that the manifest names as the launcher. */
    public static Activity launch() throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app().getPackageName());
        return open(main, pm().resolveActivity(main, 0));
    }

    /** Taps the button of the home screen with this tag; returns the screen it opens. */
    public static Activity openFrom(Activity home, String tag) throws Exception {
        home.findViewById(android.R.id.content).findViewWithTag(tag).performClick();
        return deliver();
    }

    /**
     * Delivers the service and activity intents that the app started, until none is left, and
     * destroys the services that stopped themselves. Returns the last screen opened, or null.
     */
    public static Activity deliver() throws Exception {
        Activity last = null;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent service = shadowOf(app()).getNextStartedService();
            Intent activity = service == null ? shadowOf(app()).getNextStartedActivity() : null;
            if (service != null)
                startService(service);
            else if (activity != null)
                last = open(activity, pm().resolveActivity(activity, 0));
            else
                break;
        }
        for (String name : new ArrayList<>(services.keySet())) {
            ServiceController<? extends Service> c = services.get(name);
            if (shadowOf(c.get()).isStoppedBySelf()) {
                services.remove(name);
                c.destroy();
            }
        }
        return last;
    }

    private static void startService(Intent intent) throws Exception {
        ResolveInfo info = pm().resolveService(intent, 0);
        String name = info.serviceInfo.name;
        ServiceController<? extends Service> c = services.get(name);
        if (c != null && shadowOf(c.get()).isStoppedBySelf()) {
            // it stopped before this intent came: Android ends it, then creates a new one
            services.remove(name);
            c.destroy();
            c = null;
        }
        if (c == null) {
            c = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create();
            services.put(name, c);
        }
        c.withIntent(intent).startCommand(0, ++startId);
    }

    private static Activity open(Intent intent, ResolveInfo info) throws Exception {
        Activity a = Robolectric.buildActivity(Class.forName(info.activityInfo.name).asSubclass(Activity.class), intent)
                .setup().get();
        activities.add(a);
        return a;
    }

    /** Delivers and idles until the condition holds (background threads included), for at most 5 s. */
    public static void waitFor(BooleanSupplier condition) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            deliver();
            if (condition.getAsBoolean())
                return;
            if (System.currentTimeMillis() > end)
                throw new AssertionError("condition not reached in 5 s");
            Thread.sleep(10);
        }
    }

    /** A video file on the device: in the media store, and playable. */
    public static void addVideo(String path, int durationMs) {
        ContentValues v = new ContentValues();
        v.put(MediaStore.Video.Media.DATA, path);
        v.put(MediaStore.Video.Media.DISPLAY_NAME, path.substring(path.lastIndexOf('/') + 1));
        v.put(MediaStore.Video.Media.DURATION, durationMs);
        app().getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, v);
        playable(path, durationMs);
    }

    /** A song on the device: in the media store, and playable. */
    public static void addSong(String path, String title, String artist, String album, int albumId, int artistId,
            int durationMs) {
        ContentValues v = new ContentValues();
        v.put(MediaStore.Audio.Media.DATA, path);
        v.put(MediaStore.Audio.Media.TITLE, title);
        v.put(MediaStore.Audio.Media.ARTIST, artist);
        v.put(MediaStore.Audio.Media.ALBUM, album);
        v.put(MediaStore.Audio.Media.ALBUM_ID, albumId);
        v.put(MediaStore.Audio.Media.ARTIST_ID, artistId);
        v.put(MediaStore.Audio.Media.DURATION, durationMs);
        app().getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, v);
        playable(path, durationMs);
    }

    /** Lets MediaPlayer open the path, as a device can open its files. */
    public static void playable(String path, int durationMs) {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(durationMs, 0));
    }

    /** The texts a screen shows, in order: one line a text view, list rows included. */
    public static String texts(View v) {
        StringBuilder sb = new StringBuilder();
        if (v.getVisibility() != View.VISIBLE)
            return "";
        if (v instanceof TextView && ((TextView) v).getText().length() > 0)
            sb.append(((TextView) v).getText()).append('\n');
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                sb.append(texts(((ViewGroup) v).getChildAt(i)));
        return sb.toString();
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static PackageManager pm() {
        return app().getPackageManager();
    }
}
