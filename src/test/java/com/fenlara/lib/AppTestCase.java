/*
 * Gives every app test a fresh Robolectric application and a MockWebServer on a fixed local port,
 * then shuts the server down and clears the app's static singletons after each test so the next
 * one starts as if in a new process. The server's dispatcher counts each request path and answers
 * with a registered response whose key prefixes the path, a stub body for icon and media paths, or
 * 404 otherwise. Tests import the content through the splash screen with importContent, then drive
 * screens while idleUntil runs the main looper and lets background work progress.
 */
package com.fenlara.lib;

import android.app.Application;
import android.os.Looper;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenlara.lib.storage.database.DataAdapter;
import com.fenlara.lib.tasks.ConfigurationProcess;
import com.fenlara.lib.widget.ConfigurationProgressUpdateDelegate;
import com.squareup.okhttp.mockwebserver.Dispatcher;
import com.squareup.okhttp.mockwebserver.MockResponse;
import com.squareup.okhttp.mockwebserver.MockWebServer;
import com.squareup.okhttp.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.logging.Logger;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric with the servers it reads (media, feeds, availability, messages, update summary,
 * weather) answered by a MockWebServer on this machine, at the host and port the sample content and settings name.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    /**
     * Fixed rather than picked by MockWebServer, since the URLs in the content must match it;
     * server.start fails setup if the port is already taken.
     */
    public static final int PORT = 18766;
    public static final String HOST = "http://localhost:" + PORT;

    /**
     * Captured when the class loads, before any test changes the default, so teardown can put it
     * back.
     */
    private static final Locale DEFAULT_LOCALE = Locale.getDefault();

    protected MockWebServer server;
    /**
     * Concurrent maps, since the dispatcher runs on the server's threads while the test thread
     * writes; tests may add or replace entries mid-test, and the next request sees them.
     */
    protected final Map<String, MockResponse> responses = new ConcurrentHashMap<>();
    /**
     * Keyed by the full path as getPath returns it, query string included.
     */
    protected final Map<String, AtomicInteger> requestCounts = new ConcurrentHashMap<>();
    protected Application app;

    @Before
    public void startHostAndServer() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Robolectric makes bindService for this action fail, so the advertising-identifier lookup
        // gets no connection.
        shadowOf(app).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        Logger.getLogger(MockWebServer.class.getName()).setLevel(Level.WARNING);
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String path = request.getPath();
                // putIfAbsent then get keeps a single counter per path even when two first
                // requests for it arrive together.
                requestCounts.putIfAbsent(path, new AtomicInteger());
                requestCounts.get(path).incrementAndGet();
                // Map order is unspecified, so if two keys prefixed one path either response could
                // win; the keys the tests register are distinct.
                for (Map.Entry<String, MockResponse> response : responses.entrySet()) {
                    if (path.startsWith(response.getKey())) {
                        return response.getValue();
                    }
                }
                // Icon and media paths get a 200 with a text body naming the path, so loads of
                // them get a response without real files.
                if (path.startsWith("/icons/") || path.startsWith("/media/")) {
                    return new MockResponse().setBody("media " + path);
                }
                return new MockResponse().setResponseCode(404);
            }
        });
        server.start(PORT);
    }

    @After
    public void stopServerAndResetProcess() throws Exception {
        server.shutdown();
        // Tests that switch the default locale rely on this so it does not leak into later tests.
        Locale.setDefault(DEFAULT_LOCALE);
        // the app's process-wide singletons: a new process starts without them
        resetStatic("com.squareup.picasso.Picasso", "singleton");
        resetStatic("com.fenlara.lib.storage.database.DataAdapter", "mDataAdapter");
        resetStatic("com.fenlara.lib.util.AssetHelper", "helper");
        resetStatic("com.fenlara.lib.util.AssetHelper", "hasFavouritesCachedValued");
        resetStatic("com.fenlara.lib.addons.trackers.AnalyticsTracker", "instance");
        resetStatic("com.fenlara.lib.addons.trackers.LocalyticsTracker", "instance");
        resetStatic("com.fenlara.lib.addons.trackers.AdjustTracker", "instance");
        resetStatic("com.fenlara.lib.data.ConfigManager", "mConfigManager");
        // Reset too, so the next test's splash starts with it false, as in a new process.
        SplashScreen.appInitializing = false;
    }

    /**
     * Throws, failing teardown, if the class or field is absent; null only fits a reference-typed
     * field, and set throws on a primitive one.
     */
    private static void resetStatic(String className, String fieldName) throws Exception {
        Field field = Class.forName(className).getDeclaredField(fieldName);
        field.setAccessible(true);
        field.set(null, null);
    }

    /**
     * Exact path match, not prefix; 0 for a path never requested.
     */
    protected int requests(String path) {
        AtomicInteger count = requestCounts.get(path);
        return count == null ? 0 : count.get();
    }

    /** Runs the main looper until the condition holds, while the app's background work goes on. */
    public static void idleUntil(Callable<Boolean> condition) throws Exception {
        // The 20-second deadline is wall-clock time; the assertion fails the test once it passes
        // with the condition still false.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Runs only tasks already due on the main looper; the sleep gives background threads
            // time to post their results.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // One more pass runs whatever was posted along with the change that made the condition
        // true.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Behind the expiry check: the splash as it starts (permissions not granted yet, so it starts nothing), then the
     * content import run on it as the splash runs it.
     */
    protected ProgressBar importContent() throws Exception {
        // setup takes the splash through create, start and resume before the import is started by
        // hand below.
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        final boolean[] completed = startImport(splash);
        idleUntil(() -> completed[0]);
        // Asked for again, with true as second argument, once the import has called back and
        // before any test reads the data.
        DataAdapter.getInstance(app, true);
        return (ProgressBar) splash.findViewById(R.id.progress);
    }

    /** Starts the content import on the splash; the returned flag turns true when it calls back. */
    protected boolean[] startImport(SplashScreen activity) {
        ProgressBar progress = (ProgressBar) activity.findViewById(R.id.progress);
        // The delegate reports progress into the splash's own description text, bar and button.
        ConfigurationProgressUpdateDelegate delegate = new ConfigurationProgressUpdateDelegate(
                (TextView) activity.findViewById(R.id.tv_splash_progress_description), progress,
                (Button) activity.findViewById(R.id.bt_splash_progress_acconline));
        // A one-element array because the lambda cannot assign a local; it only changes inside the
        // callback, so callers must keep running the looper, as importContent does with idleUntil.
        final boolean[] completed = {false};
        new ConfigurationProcess(activity, delegate, () -> completed[0] = true).execute();
        return completed;
    }
}
