/*
 * start launches the stub server once per test JVM and rewrites every URLConst address to point at
 * it on each call. Tests call it again to undo urls they changed. waitFor is how tests let work
 * posted from background threads reach the main looper, which Robolectric runs only when asked.
 */
package com.zalmetia.mobile;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.zalmetia.mobile.general.Config;
import com.zalmetia.mobile.general.URLConst;

import java.io.File;
import java.util.function.BooleanSupplier;

import bookingapi.BookingApiServer;

/**
 * The host's part: starts the booking API replacement from stubs/ on 127.0.0.1, points URLConst at
 * it and makes the app's data folder, which a device has.
 */
public final class BookingApi {
    private static BookingApiServer server;

    public static synchronized void start() {
        // The server is static and started at most once. Later calls only reset the urls, which
        // tests may have pointed elsewhere.
        if (server == null) server = BookingApiServer.start();
        String base = server.baseUrl();
        URLConst.DEF_URL_SEARCH = base + "/hotel/search";
        URLConst.DEF_URL_INDEX = base + "/hotel/index/";
        URLConst.DEF_URL_ROOMS = base + "/hotel/rooms/";
        URLConst.DEF_URL_BOOK = base + "/hotel/book";
        // The get, update and book urls all share one path, and the app appends a booking key to
        // the two ending in "/".
        URLConst.DEF_URL_GET_BOOK = base + "/hotel/book/";
        URLConst.DEF_URL_UPDATE_BOOK = base + "/hotel/book/";
        URLConst.DEF_URL_INVOICE = base + "/hotel/invoice/";
        URLConst.DEF_URL_PAYMENT = base + "/hotel/payment/";
        URLConst.DEF_URL_LOGIN = base + "/auth/authenticate";
        URLConst.DEF_URL_COUPON = base + "/coupon/index/";
        URLConst.DEF_URL_PENDING = base + "/hotel/pending/";
        // The parent folder of the database path is created here, since the app expects it to
        // exist before opening the file.
        new File(Config.DEF_PATH_SQL).getParentFile().mkdirs();
    }

    /** Runs the main looper until done holds, for at most ten seconds. */
    public static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Idling runs everything posted to the main looper so far, including results that
            // worker threads handed over with handler.post, before the condition is checked.
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            try {
                // A short sleep gives worker threads time to finish their requests between idles.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
