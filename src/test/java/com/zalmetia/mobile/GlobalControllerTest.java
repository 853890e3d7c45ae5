/*
 * Checks GlobalController against real HTTP traffic by pointing all four URLConst endpoints at a
 * throwaway local server, or at a port nothing listens on, with pointAt. Every request reports
 * through one URLCallback that only counts successes and failures. The calls and results arrays
 * are parallel: running calls[i] is expected to fill results[i] in GlobalVariables. Because
 * answers arrive asynchronously, each check snapshots a counter and waits with BookingApi.waitFor
 * until it has moved by exactly one. The coupon test goes through BookingApi instead and shows
 * that putCoupon reports its rejections at once, before any request.
 */
package com.zalmetia.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.zalmetia.mobile.general.GlobalController;
import com.zalmetia.mobile.general.GlobalVariables;
import com.zalmetia.mobile.general.URLCallback;
import com.zalmetia.mobile.general.URLConst;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.function.Supplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules of GlobalController, called as the screens call it. */
@RunWith(RobolectricTestRunner.class)
public class GlobalControllerTest {
    /**
     * A fresh controller per test instance, so the callback set in start belongs to this test
     * alone.
     */
    private final GlobalController gc = new GlobalController();
    /**
     * Written only by the callback; tests compare them against a copy taken just before a call to
     * see that this one call answered.
     */
    private int succeeded, failed;
    /**
     * Index-aligned with results: each of these four requests is expected to fill the
     * GlobalVariables field at the same index.
     */
    private final Runnable[] calls = {() -> gc.getInvoice("k"), () -> gc.getPayment("k"),
            () -> gc.postBookRoom("101", "2030-01-01", "2030-01-02", 1), () -> gc.getInfoHotel(1)};
    private final Supplier<?>[] results = {() -> GlobalVariables.invoiceResult, () -> GlobalVariables.paymentResult,
            () -> GlobalVariables.bookResult, () -> GlobalVariables.hotelResult};

    @Before
    public void start() {
        BookingApi.start();
        gc.setURLCallback(new URLCallback() {
            public void didURLLoadSucceed() {
                succeeded++;
            }

            public void didURLLoadError() {
                failed++;
            }
        });
    }

    @After
    public void restore() {
        BookingApi.start();
    }

    /** An error status (even with data), an empty or an unparseable body store nothing, yet report success. */
    @Test
    public void answersWithoutResultLeaveItNullButReportSuccess() throws Exception {
        // A one-element array so the handler lambda, which can only capture effectively final
        // locals, reads whatever body the loop below sets.
        String[] body = {""};
        // Port 0 lets the system choose a free port, which is read back from getAddress to build
        // the base URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            byte[] b = body[0].getBytes(StandardCharsets.UTF_8);
            // For HttpServer a length of -1 means no body at all, while 0 would mean a chunked
            // body, so the empty answer really arrives empty.
            ex.sendResponseHeaders(200, b.length == 0 ? -1 : b.length);
            ex.getResponseBody().write(b);
            ex.close();
        });
        server.start();
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
            pointAt(base);
            String data = "\"data\":{\"hotel\":{\"name\":\"x\"},\"key\":\"k\"}";
            // Error status with data, empty body, HTML page, then success with data; only the last
            // contains "success", so only it should leave a non-null result.
            String[] answers = {"{\"status\":\"error\"," + data + "}", "", "<html>502</html>", "{\"status\":\"success\"," + data + "}"};
            for (String answer : answers) {
                body[0] = answer;
                for (int i = 0; i < calls.length; i++) {
                    // Snapshot for this call, so the wait below needs exactly one new success and
                    // not one left from an earlier call.
                    int before = succeeded;
                    calls[i].run();
                    // Even the empty and the HTML answers must reach didURLLoadSucceed, or this
                    // wait never ends.
                    BookingApi.waitFor(() -> succeeded == before + 1);
                    // The message names the call index and the answer, so a failure shows which of
                    // the sixteen combinations broke.
                    assertEquals(i + " " + answer, answer.contains("success"), results[i].get() != null);
                }
            }
            assertEquals(0, failed);
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void failedRequestReportsError() throws Exception {
        // Binding a ServerSocket and closing it at once leaves a port with no listener, so every
        // request to it is refused.
        try (ServerSocket closed = new ServerSocket(0)) {
            pointAt("http://127.0.0.1:" + closed.getLocalPort() + "/");
        }
        for (int i = 0; i < calls.length; i++) {
            int before = failed;
            calls[i].run();
            // A refused connection must bring exactly one didURLLoadError per call and leave that
            // call's result null.
            BookingApi.waitFor(() -> failed == before + 1);
            assertNull(results[i].get());
        }
        assertEquals(0, succeeded);
    }

    private static void pointAt(String base) {
        // Chained assignment gives all four endpoints the same base.
        URLConst.DEF_URL_INVOICE = URLConst.DEF_URL_PAYMENT = URLConst.DEF_URL_BOOK = URLConst.DEF_URL_INDEX = base;
    }

    /** putCoupon checks the coupon before the PUT: unknown, used, expired, then what would be left to pay. */
    @Test
    public void couponIsCheckedBeforeItIsAppliedToTheInvoice() throws Exception {
        // Check-in tomorrow and check-out the day after, both built from today's date.
        String in = LocalDate.now().plusDays(1).toString(), out = LocalDate.now().plusDays(2).toString();
        gc.postBookRoom("501", in, out, 1);
        // The booking is the first and only success so far; its key is the one the coupons are
        // tried against.
        BookingApi.waitFor(() -> succeeded == 1);
        String key = GlobalVariables.bookResult.getString("key");
        JSONObject untouched = new JSONObject();
        // A sentinel: assertSame below proves that no rejected coupon replaced couponResult.
        GlobalVariables.couponResult = untouched;

        // An unknown code leaves couponInfoResult null.
        gc.putCoupon(key, "TIDAKADA", 165000);
        assertNull(GlobalVariables.couponInfoResult);
        gc.putCoupon(key, "TERPAKAI", 165000);
        assertTrue(GlobalVariables.couponInfoResult.getBoolean("used"));
        gc.putCoupon(key, "KADALUARSA", 165000);
        assertTrue(GlobalVariables.couponInfoResult.getBoolean("expired"));
        // With 59999 the coupon is refused and min_pay is set.
        gc.putCoupon(key, "HEMAT50", 59999);
        assertTrue(GlobalVariables.min_pay);
        // One booking plus four refusals; this is asserted without waiting, so each refusal
        // reports success before putCoupon returns.
        assertEquals(5, succeeded);
        assertSame(untouched, GlobalVariables.couponResult);

        // At 60000 the coupon passes, min_pay clears and the PUT goes out, answered asynchronously
        // as the sixth success.
        gc.putCoupon(key, "HEMAT50", 60000);
        assertFalse(GlobalVariables.min_pay);
        BookingApi.waitFor(() -> succeeded == 6);
        assertEquals(115000, GlobalVariables.couponResult.getJSONObject("invoice").getInt("total"));
        assertEquals(0, failed);
    }
}
