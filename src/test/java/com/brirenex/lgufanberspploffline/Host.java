/*
 * Sets up the process each test runs in, once per test, and drives it. The constructor starts the
 * HTTP server once for the whole JVM, resets the app's statics, registers each playlist file with
 * the server and the media shadows, builds AudioCacheService and registers its binder, all before
 * an activity can bind. start() launches the activity; settle() repeats step() until a condition
 * holds. step() builds and starts every service named by a started intent, destroys the ones that
 * stopped themselves and idles the main looper. record() registers on the LocalBroadcastManager of
 * this host, so it must be called after the constructor; a later Host replaces that manager.
 */
package com.brirenex.lgufanberspploffline;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowService;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/**
 * The host's part under Robolectric, for the start and the tests: it serves the tracks over HTTP
 * on this machine, registers their media with Robolectric's MediaPlayer and
 * MediaMetadataRetriever, builds each service that an intent names, delivers the intent, hands
 * AudioCacheService's binder back, destroys a service that stopped itself, and idles the main
 * looper so that local broadcasts arrive.
 */
final class Host {
    /**
     * Same host, port and path as the server created in serve(), so playlist URLs reach it.
     */
    static final String BASE = "http://localhost:8089/tracks/";
    /** Path on the server to content type and body; a path not here answers 404. */
    static final Map<String, String[]> SERVED = new ConcurrentHashMap<String, String[]>();
    /** Paths answered only after a pause, so that a download is still under way for a while. */
    static final Set<String> SLOW = ConcurrentHashMap.newKeySet();
    /**
     * Static, so the first Host starts the server and every later one reuses it.
     */
    private static HttpServer server;

    final Application app = RuntimeEnvironment.getApplication();
    /**
     * One controller per service class; get() returns null until a start or the constructor has
     * built one.
     */
    final Map<Class<?>, ServiceController<? extends Service>> services = new HashMap<Class<?>, ServiceController<? extends Service>>();
    /**
     * The start id each class received last, compared with the id the service passes to stopSelf.
     */
    private final Map<Class<?>, Integer> lastStartIds = new HashMap<Class<?>, Integer>();
    /**
     * Shared by all classes and only increasing, so every start command gets a unique id.
     */
    private int startId;
    ActivityController<Audioplayer> activity;

    Host() throws IOException {
        serve();
        SLOW.clear();
        // Each host is a new process: the statics of the app and of LocalBroadcastManager, which
        // outlive a test in Robolectric's sandbox, start anew.
        PlaylistManager.setSharedPlaylist(null);
        // Sets AudioCacheService's static cacheMaps to null, so no map from an earlier test
        // remains.
        ReflectionHelpers.setStaticField(AudioCacheService.class, "cacheMaps", null);
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        String[] files = app.getResources().getStringArray(R.array.playlist_files);
        for (int i = 0; i < files.length; i++) {
            // Each playlist entry is a full URL beginning with BASE; the remainder is the path the
            // server matches, such as "night.mp3".
            String name = files[i].substring(BASE.length());
            SERVED.put(name, new String[] {"audio/mpeg", audio(name)});
            // The first two tracks carry their artist, album and genre; the others none.
            registerMedia(files[i], i < 2 ? new String[] {"Artist " + i, "Album " + i, "Genre " + i} : null);
        }
        // Built with no intent so that the bind registered next has an instance to answer with.
        service(AudioCacheService.class, null);
        // Every bind to AudioCacheService gets this instance's binder, so the activity and the
        // tests talk to the same service.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioCacheService.class),
                get(AudioCacheService.class).onBind(new Intent(app, AudioCacheService.class)));
    }

    /** A body of some 200 KiB, so that a download reports progress more than once. */
    static String audio(String name) {
        StringBuilder body = new StringBuilder();
        // Repeats the name until the text reaches 200000 characters; for the 8-character
        // "rain.mp3" that is 25000 copies, exactly 200000. The names are ASCII, so the byte length
        // is the same.
        while (body.length() < 200000) {
            body.append(name);
        }
        return body.toString();
    }

    /**
     * Synchronized with a null check so that only one server is ever bound to the port.
     */
    private static synchronized void serve() throws IOException {
        if (server != null) {
            return;
        }
        server = HttpServer.create(new InetSocketAddress("localhost", 8089), 0);
        server.createContext("/tracks/", exchange -> {
            // The path after "/tracks/" is the key in SERVED and SLOW.
            String path = exchange.getRequestURI().getPath().substring("/tracks/".length());
            if (SLOW.contains(path)) {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
            String[] file = SERVED.get(path);
            // A path not in SERVED gets an empty body and no Content-Type.
            byte[] body = file == null ? new byte[0] : file[1].getBytes("UTF-8");
            if (file != null) {
                exchange.getResponseHeaders().set("Content-Type", file[0]);
            }
            // HttpServer takes -1 as the length for "no body", so a 404 sends headers only.
            exchange.sendResponseHeaders(file == null ? 404 : 200, body.length == 0 ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    /** Lets MediaPlayer play the track from its URL and from its cached file; gives its fetched file the metadata. */
    void registerMedia(String url, String[] artistAlbumGenre) {
        // A 180000 ms track with no preparation delay.
        ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(180000, 0);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), info);
        // The same media info under the path the cache would store the URL at, computed by a
        // throwaway map, so playing a cached file works as well as streaming.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(new AudioCacheMap(1, null).getDownloadPath(url)), info);
        if (artistAlbumGenre != null) {
            // Metadata is keyed by the absolute path Downloader fetches this URL to, so only that
            // fetched file reports the artist, album and genre.
            String fetched = Downloader.fileFor(app.getCacheDir(), new AudioItem("", "", url, "")).getAbsolutePath();
            ShadowMediaMetadataRetriever.addMetadata(fetched, MediaMetadataRetriever.METADATA_KEY_ARTIST, artistAlbumGenre[0]);
            ShadowMediaMetadataRetriever.addMetadata(fetched, MediaMetadataRetriever.METADATA_KEY_ALBUM, artistAlbumGenre[1]);
            ShadowMediaMetadataRetriever.addMetadata(fetched, MediaMetadataRetriever.METADATA_KEY_GENRE, artistAlbumGenre[2]);
        }
    }

    @SuppressWarnings("unchecked")
    <S extends Service> S get(Class<S> type) {
        ServiceController<? extends Service> controller = services.get(type);
        return controller == null ? null : (S) controller.get();
    }

    private ServiceController<? extends Service> service(Class<? extends Service> type, Intent intent) {
        ServiceController<? extends Service> controller = services.get(type);
        if (controller == null) {
            // Built from the first intent that names the class; only created here, and step()
            // delivers the start command afterwards.
            controller = Robolectric.buildService(type, intent).create();
            services.put(type, controller);
        }
        return controller;
    }

    /** Starts the launcher activity and waits until the grid shows the playlist. */
    Audioplayer start() {
        activity = Robolectric.buildActivity(Audioplayer.class).setup();
        Audioplayer player = activity.get();
        // Waits until the tracks are loaded and the grid has child views.
        settle(() -> player.tracks.size() > 0 && player.grid.getChildCount() > 0);
        return player;
    }

    /** Does the host's part until the condition holds; fails after ten seconds. */
    void settle(BooleanSupplier condition) {
        // Ten seconds from now; the deadline is checked after each step, so the condition always
        // gets one more look after the last step.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            step();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the app did not get there in time");
            }
            try {
                // A short sleep lets the server and download threads progress between steps.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private void step() {
        Intent intent;
        // Robolectric lists a bind among the started intents too; AudioCacheService takes the
        // player's bind intent, START, as a start, which does nothing more.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            Class<? extends Service> type;
            try {
                type = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
            ServiceController<? extends Service> controller = service(type, intent);
            ShadowService shadow = shadowOf(controller.get());
            // Clears the stop mark left by an earlier command, so only a stop made during this
            // command is seen below.
            ReflectionHelpers.setField(shadow, "selfStopped", false);
            lastStartIds.put(type, ++startId);
            // Delivers the intent with the new id, as a fresh start command.
            controller.withIntent(intent).startCommand(0, startId);
            if (shadow.isStoppedBySelf() && shadow.getStopSelfId() != startId) {
                destroy(type);
            }
        }
        // A copy of the keys, because destroy removes entries while the loop runs.
        for (Class<?> type : new ArrayList<Class<?>>(services.keySet())) {
            ShadowService shadow = shadowOf(services.get(type).get());
            // A service that called stopSelf with its latest start id is destroyed; this check
            // runs on every step because the stop may come later from a worker.
            if (shadow.isStoppedBySelf() && shadow.getStopSelfId() == lastStartIds.get(type)) {
                destroy(type);
            }
        }
        // A frame's time, so that views changed since the last frame are laid out again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(17));
    }

    void destroy(Class<?> type) {
        // Removed from the map, so the next intent naming this class builds a new instance.
        services.remove(type).destroy();
    }

    /** Records the local broadcasts of the given actions. */
    List<Intent> record(String... actions) {
        final List<Intent> received = new ArrayList<Intent>();
        IntentFilter filter = new IntentFilter();
        for (String action : actions) {
            filter.addAction(action);
        }
        // Broadcasts that carry the default category match only a filter that includes it.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // Registered on this host's LocalBroadcastManager; the next Host nulls the instance, so
        // these recorders stop receiving.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, filter);
        return received;
    }

    /** The texts the screen shows, in order. */
    static List<String> texts(View view) {
        List<String> texts = new ArrayList<String>();
        // Depth first, so texts come in view order; a TextView's own children are not visited.
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
