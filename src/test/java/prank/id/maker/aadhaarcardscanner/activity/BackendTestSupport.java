/*
 * Base for tests that talk to the backend. Each test gets a fresh local server that serves the
 * stubs/backend directory, and the shared AppConfig lists and flags are reset so that one test's
 * state does not leak into the next.
 */
package prank.id.maker.aadhaarcardscanner.activity;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;

import prank.id.maker.aadhaarcardscanner.parser.AppConfig;
import stub.BackendServer;

/**
 * Starts the backend replacement and points AppConfig.baseUrl at it before each test; activities
 * request in onCreate, so they are built after this.
 */
public abstract class BackendTestSupport {
    protected BackendServer backend;

    @Before
    public void startBackend() throws Exception {
        backend = new BackendServer(0, Paths.get("stubs", "backend")).start();
        // Every request the app builds from baseUrl goes to this test's server.
        AppConfig.baseUrl = backend.baseUrl();
        AppConfig.splashItems = new ArrayList<>();
        AppConfig.exitItems = new ArrayList<>();
        AppConfig.enabled = true;
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /** Volley and AsyncTask answer on the main looper: idle it until the condition holds. */
    protected static void await(Callable<Boolean> condition) throws Exception {
        // Gives up after ten seconds. Each pass runs the queued main-looper work and then sleeps
        // 20 ms so background threads can post their answers.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
