/*
 * Robolectric tests that open the booking screen through search, hotel and rooms against the stub
 * API that BookingApi sets up. They check the invoice figures, the login, coupon and info popups,
 * the guest-form checks, the PUT that Lanjut sends and the Intent it starts, and how Back behaves.
 * Popups are found among the window manager's root views, and alerts through ShadowAlertDialog.
 * Static state, the GlobalVariables token and the URLConst urls, is reset around every test,
 * because tests change it.
 */
package com.zalmetia.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.zalmetia.mobile.general.GlobalController;
import com.zalmetia.mobile.general.GlobalVariables;
import com.zalmetia.mobile.general.URLConst;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** The booking form, its login, coupon, guest form, Lanjut and Back. */
@RunWith(RobolectricTestRunner.class)
public class BookTest {
    /**
     * Indexed by DayOfWeek value mod 7, so Sunday (7) maps to 0, Minggu, and Monday (1) to Senin.
     */
    private static final String[] DAYS = {"Minggu", "Senin", "Selasa", "Rabu", "Kamis", "Jumat", "Sabtu"};
    /**
     * Indexed by month value minus one. August is written AGS, as the app shows it.
     */
    private static final String[] MONTHS = {"JAN", "FEB", "MAR", "APR", "MEI", "JUN", "JUL", "AGS", "SEP", "OKT", "NOV", "DES"};

    @Before
    public void reset() {
        // These statics outlive a test. A token left over from the login test would add auth_token
        // to later requests, as seen in the second recorded PUT.
        GlobalVariables.token = "";
        GlobalVariables.min_pay = false;
    }

    @After
    public void restore() {
        // Some tests point DEF_URL_GET_BOOK at a recorder or a closed port. start keeps the one
        // stub server and only rewrites the urls.
        BookingApi.start();
    }

    private static RoomViewController rooms(String query) {
        // Opens the first hotel of the results for the query, then that hotel's rooms screen.
        return Screens.rooms(Screens.hotel(Screens.search(query), 0));
    }

    @Test
    public void invoiceFillsFormAndInfoShowsPolicy() {
        RoomViewController rooms = rooms("melati");
        BookViewController book = Screens.book(rooms, 0);
        assertEquals("Hotel Melati Thamrin", text(book, R.id.lbl_Hotel_Name));
        assertEquals("Jl. M.H. Thamrin No. 10, Jakarta Pusat", text(book, R.id.lbl_Address));
        // The screen shows the ISO dates passed to the rooms screen in the long form that longDate
        // builds.
        assertEquals(longDate(rooms.getIntent().getStringExtra("check_in_date")), text(book, R.id.lbl_Checkin));
        assertEquals(longDate(rooms.getIntent().getStringExtra("check_out_date")), text(book, R.id.lbl_Checkout));
        assertEquals("Deluxe King", text(book, R.id.lbl_Room_Name));
        assertEquals("Harga untuk 1 malam", text(book, R.id.lbl_Title_Price));
        assertEquals("Rp 1.200.000", text(book, R.id.lbl_Price));
        // With no surcharge, both the title and the amount of that row are hidden, not shown as
        // zero.
        assertEquals(View.GONE, book.findViewById(R.id.lbl_Title_Surcharge).getVisibility());
        assertEquals(View.GONE, book.findViewById(R.id.lbl_Surcharge).getVisibility());
        // For this stub invoice, a price of 1.200.000 plus tax of 120.000 gives a total of
        // 1.320.000. With one room, the grand total equals that total.
        assertEquals("Rp 120.000", text(book, R.id.lbl_Tax));
        assertEquals("Rp 1.320.000", text(book, R.id.lbl_Total));
        assertEquals("x1", text(book, R.id.lbl_Number_Room));
        assertEquals("Rp 1.320.000", text(book, R.id.lbl_Grand_Total));
        assertEquals(View.VISIBLE, book.findViewById(R.id.btn_Kartu_Kredit).getVisibility());
        assertEquals(View.VISIBLE, book.findViewById(R.id.btn_Transfer).getVisibility());
        ImageView photo = book.findViewById(R.id.imgHotel);
        // The hotel photo arrives asynchronously, so the main looper is idled until the view has a
        // drawable.
        BookingApi.waitFor(() -> photo.getDrawable() != null);

        book.findViewById(R.id.btn_Info).performClick();
        // The info box is a popup window of its own, not part of the activity's layout, so it is
        // found through popup.
        View info = popup(book, R.id.lay_Info);
        assertEquals("Pemesanan Berhasil", text(info, R.id.lbl_Info_Room));
        assertEquals("Pembatalan gratis hingga 3 hari sebelum tanggal check-in. Pembatalan setelah itu dikenakan biaya 1 malam.",
                text(info, R.id.lbl_Cancellation_Policy));
    }

    @Test
    public void surchargeShowsAndFullRoomShowsPendingTextInsteadOfPayment() {
        RoomViewController rooms = rooms("melati");
        // This chooses two rooms on the rooms screen through the popup of the bed button, before
        // the booking screen for row 1 is opened.
        rooms.findViewById(R.id.btn_Bed).performClick();
        popup(rooms, R.id.lay_Number_Room).findViewById(R.id.btn_Number_Room_2).performClick();
        BookViewController book = Screens.book(rooms, 1);
        assertEquals(View.VISIBLE, book.findViewById(R.id.lbl_Title_Surcharge).getVisibility());
        assertEquals("Rp 100.000", text(book, R.id.lbl_Surcharge));
        // For this booking, the total of 2.750.000 per room includes the 100.000 surcharge. Two
        // rooms give 2 × 2.750.000 = 5.500.000.
        assertEquals("Rp 2.750.000", text(book, R.id.lbl_Total));
        assertEquals("x2", text(book, R.id.lbl_Number_Room));
        assertEquals("Rp 5.500.000", text(book, R.id.lbl_Grand_Total));

        // In this hotel none of the ordered room is free. The payment choices are hidden and the
        // info popup explains that the booking goes pending.
        BookViewController full = Screens.book(rooms("kenanga sudirman"), 1);
        assertEquals("Deluxe Double", text(full, R.id.lbl_Room_Name));
        for (int id : new int[] {R.id.lbl_Title_Cara_Pembayaran, R.id.btn_Kartu_Kredit, R.id.btn_Transfer})
            assertEquals(View.GONE, full.findViewById(id).getVisibility());
        full.findViewById(R.id.btn_Info).performClick();
        assertEquals("Maaf, kamar yang tersedia saat ini hanya 0 dari 1 kamar yang anda pesan. Pemesanan anda akan diproses sebagai pending.",
                text(popup(full, R.id.lay_Info), R.id.lbl_Info_Room));
    }

    @Test
    public void loginKeepsTokenWrongOneShowsMessageLogoutClears() {
        BookViewController book = Screens.book(rooms("melati"), 0);
        View button = book.findViewById(R.id.btn_Login);
        button.performClick();
        View login = popup(book, R.id.lay_Login);
        // A wrong password brings an alert and leaves the token empty. The same login popup stays
        // open and is reused for the next submit.
        assertEquals("Email atau kata sandi salah", alert(() -> submitLogin(login, "tamu@zalmetia.example", "salah")));
        assertEquals("", GlobalVariables.token);

        submitLogin(login, "tamu@zalmetia.example", "rahasia123");
        // The login answer comes back asynchronously. The popup closes only after the token has
        // been stored.
        BookingApi.waitFor(() -> !GlobalVariables.token.isEmpty());
        assertNull(popup(book, R.id.lay_Login));
        // Once logged in, the same button shows the logout drawable. Pressing it clears the token
        // at once and opens no popup.
        assertEquals(R.drawable.button_logout, shadowOf(button.getBackground()).getCreatedFromResId());

        button.performClick();
        assertEquals("", GlobalVariables.token);
        assertEquals(R.drawable.button_login, shadowOf(button.getBackground()).getCreatedFromResId());
        assertNull(popup(book, R.id.lay_Login));
    }

    @Test
    public void couponsAlertWhenUnusableAndGoodOneDiscountsGrandTotal() {
        BookViewController book = Screens.book(rooms("anggrek"), 0);
        // For this stub invoice the grand total is 165.000. Each refused coupon below must leave
        // it unchanged.
        assertEquals("Rp 165.000", text(book, R.id.lbl_Grand_Total));
        book.findViewById(R.id.btn_Coupon).performClick();
        // Each code is paired with the alert it must bring. The last one is refused for the
        // minimum payment it would break, not for being unknown.
        String[][] refused = {{"TIDAKADA", "Kupon diskon anda tidak valid"},
                {"TERPAKAI", "Kupon diskon anda sudah pernah digunakan"},
                {"KADALUARSA", "Masa berlaku kupon diskon anda sudah habis"},
                {"BESAR300", "Kupon tidak dapat digunakan karena minimum pembayaran adalah Rp 10.000"}};
        for (String[] c : refused) {
            assertEquals(c[0], c[1], alert(() -> submitCoupon(book, c[0])));
            // A refused code keeps the coupon popup open so another code can be tried.
            assertNotNull(c[0], popup(book, R.id.lay_Coupon));
            assertEquals("Rp 165.000", text(book, R.id.lbl_Grand_Total));
        }
        submitCoupon(book, "HEMAT50");
        // HEMAT50 is accepted: 165.000 − 50.000 = 115.000 once the answer arrives, and the popup
        // then closes.
        BookingApi.waitFor(() -> text(book, R.id.lbl_Grand_Total).equals("Rp 115.000"));
        assertNull(popup(book, R.id.lay_Coupon));
    }

    @Test
    public void lanjutOpensPaymentWithMethodAndKey() {
        BookViewController book = Screens.book(rooms("melati"), 0);
        fillGuest(book, "Budi Santoso", "budi@contoh.example", "08123456789");
        // Choosing transfer makes the payment screen receive method 2. With no choice, the last
        // test shows 1 being sent.
        book.findViewById(R.id.btn_Transfer).performClick();
        book.findViewById(R.id.btn_Lanjut).performClick();
        // Lanjut first sends the guest form and opens payment only after the answer, so the test
        // waits for the started activity.
        BookingApi.waitFor(() -> shadowOf(book).peekNextStartedActivity() != null);
        Intent payment = shadowOf(book).getNextStartedActivity();
        assertEquals(PaymentViewController.class.getName(), payment.getComponent().getClassName());
        assertEquals(2, payment.getIntExtra("payment", 0));
        // The payment screen gets the same booking key that the booking screen was opened with.
        assertEquals(book.getIntent().getStringExtra("key"), payment.getStringExtra("key"));
        assertTrue(payment.getBooleanExtra("roomAvailable", false));
    }

    @Test
    public void guestFormIsCheckedNameThenEmailThenPhone() {
        BookViewController book = Screens.book(rooms("melati"), 0);
        fillGuest(book, "", "budi@contoh", "");
        // The checks stop at the first bad field, in the order name, email, phone. Each step fixes
        // one field and expects the next message.
        assertEquals("Mohon masukkan Nama Lengkap terlebih dahulu", alert(() -> book.findViewById(R.id.btn_Lanjut).performClick()));
        fillGuest(book, "Budi", "budi@contoh", "");
        assertEquals("Alamat Email tidak valid", alert(() -> book.findViewById(R.id.btn_Lanjut).performClick()));
        fillGuest(book, "Budi", "budi@contoh.example", "");
        assertEquals("Mohon masukkan Nomor Handphone terlebih dahulu", alert(() -> book.findViewById(R.id.btn_Lanjut).performClick()));
        // None of the refused attempts started another screen.
        assertNull(shadowOf(book).peekNextStartedActivity());
    }

    /** The guest form as sent, seen by a recording server standing in for PUT book/{key}. */
    @Test
    public void lanjutSendsTitleRequestsNoteAndTokenAndFailedAnswerAlerts() throws IOException {
        BookViewController book = Screens.book(rooms("melati"), 0);
        String key = book.getIntent().getStringExtra("key");
        List<String> sent = new CopyOnWriteArrayList<>();
        // A one-element array lets the server lambda change its reply between the two submits.
        String[] answer = {"{\"status\":\"error\",\"message\":\"x\"}"};
        // Port 0 makes the system pick a free port, which is read back below to build the url.
        HttpServer recorder = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        recorder.createContext("/", ex -> {
            Map<String, String> form = new TreeMap<>();
            // The form goes into a TreeMap so each recorded line lists the keys alphabetically,
            // whatever order the app sent them in.
            for (String pair : new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&"))
                form.put(pair.split("=")[0], URLDecoder.decode(pair.split("=", 2)[1], StandardCharsets.UTF_8));
            sent.add(ex.getRequestMethod() + " " + ex.getRequestURI() + " " + form);
            byte[] body = answer[0].getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        recorder.start();
        try {
            // Only the booking-update url is redirected. The app appends the booking key to it,
            // which gives /b/{key}.
            URLConst.DEF_URL_GET_BOOK = "http://127.0.0.1:" + recorder.getAddress().getPort() + "/b/";
            fillGuest(book, "Siti", "siti@contoh.example", "0811");
            ((Spinner) book.findViewById(R.id.spn_guest_title_id)).setSelection(2);
            // Idling the looper once lets the spinner's selection be delivered before Lanjut is
            // pressed.
            BookingApi.waitFor(() -> true);
            // An answer whose status is error brings this alert, and the payment screen is not
            // opened.
            assertEquals("Timeout Booking Validation, Mohon tekan back untuk booking ulang",
                    alert(() -> book.findViewById(R.id.btn_Lanjut).performClick()));
            // With no token and no note, auth_token and special_request_note are absent, not
            // empty, and every request flag is 0.
            assertEquals("PUT /b/" + key + " {early_check_in=0, guest_email=siti@contoh.example, guest_name=Siti, guest_telephone=0811, "
                    + "guest_title_id=3, high_floor=0, large_bed=0, late_check_in=0, non_smoking_room=0, twin_bed=0, use_extrabed=0}", sent.get(0));

            // Button 2 is tapped twice, so it toggles back off. Buttons 1, 3, 4 and 7 leave four
            // flags at 1 in the second request.
            for (int id : new int[] {R.id.btn_Permintaan_Spesial_1, R.id.btn_Permintaan_Spesial_2, R.id.btn_Permintaan_Spesial_3,
                    R.id.btn_Permintaan_Spesial_4, R.id.btn_Permintaan_Spesial_7, R.id.btn_Permintaan_Spesial_2})
                book.findViewById(id).performClick();
            ((TextView) book.findViewById(R.id.txt_special_request_note)).setText("Dekat lift");
            GlobalVariables.token = "tok123";
            // The success answer makes Lanjut go on to the payment screen this time.
            answer[0] = "{\"status\":\"success\"}";
            book.findViewById(R.id.btn_Lanjut).performClick();
            BookingApi.waitFor(() -> shadowOf(book).peekNextStartedActivity() != null);
            assertEquals("PUT /b/" + key + " {auth_token=tok123, early_check_in=0, guest_email=siti@contoh.example, guest_name=Siti, "
                    + "guest_telephone=0811, guest_title_id=3, high_floor=0, large_bed=1, late_check_in=1, non_smoking_room=0, "
                    + "special_request_note=Dekat lift, twin_bed=1, use_extrabed=1}", sent.get(1));
            // No payment button was pressed in this test, and payment 1 is sent.
            assertEquals(1, shadowOf(book).getNextStartedActivity().getIntExtra("payment", 0));
        } finally {
            // A delay of 0 closes the recorder at once, even when an assertion has failed.
            recorder.stop(0);
        }
    }

    @Test
    public void backClosesPopupFirstThenDeletesBookingAndClosesOnceDeleted() throws IOException {
        BookViewController book = Screens.book(rooms("melati"), 0);
        String key = book.getIntent().getStringExtra("key");
        // Each pair is a button and the layout id of the popup it opens.
        int[][] popups = {{R.id.btn_Info, R.id.lay_Info}, {R.id.btn_Login, R.id.lay_Login}, {R.id.btn_Coupon, R.id.lay_Coupon}};
        for (int[] p : popups) {
            book.findViewById(p[0]).performClick();
            assertNotNull(popup(book, p[1]));
            // While a popup is open, Back only closes the popup. The screen stays and no booking
            // is deleted.
            SearchTest.back(book);
            assertNull(popup(book, p[1]));
            assertFalse(book.isFinishing());
        }
        // The booking still exists here, before any Back that reaches the screen itself.
        assertNotNull(new GlobalController().getInvoiceCoupon(key));

        // The socket reserves a free port and closes when the block ends. Connections to that port
        // are then refused, so the delete fails.
        try (ServerSocket closed = new ServerSocket(0)) {
            URLConst.DEF_URL_GET_BOOK = "http://127.0.0.1:" + closed.getLocalPort() + "/";
        }
        View logo = book.findViewById(R.id.imgLogo);
        Screens.back(book);
        // Back with no popup starts the delete and animates the logo while it runs.
        assertNotNull(logo.getAnimation());
        // When the delete fails, the animation ends and the screen stays open.
        BookingApi.waitFor(() -> logo.getAnimation() == null);
        assertFalse(book.isFinishing());

        // This restores the stub urls, so the next Back's delete succeeds, the screen finishes and
        // the booking is gone.
        BookingApi.start();
        SearchTest.back(book);
        BookingApi.waitFor(book::isFinishing);
        assertNull(new GlobalController().getInvoiceCoupon(key));
    }

    private static String longDate(String date) {
        LocalDate d = LocalDate.parse(date);
        // Format a day as "Weekday, DD MON YYYY": a Sunday's getValue of 7 % 7 = 0 selects Minggu,
        // and the day of month is padded to two digits.
        return String.format("%s, %02d %s %d", DAYS[d.getDayOfWeek().getValue() % 7], d.getDayOfMonth(), MONTHS[d.getMonthValue() - 1], d.getYear());
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static void fillGuest(Activity book, String name, String email, String phone) {
        ((TextView) book.findViewById(R.id.txt_guest_name)).setText(name);
        ((TextView) book.findViewById(R.id.txt_guest_email)).setText(email);
        ((TextView) book.findViewById(R.id.txt_guest_telephone)).setText(phone);
    }

    private static void submitLogin(View login, String email, String password) {
        ((TextView) login.findViewById(R.id.txt_Email)).setText(email);
        ((TextView) login.findViewById(R.id.txt_Password)).setText(password);
        login.findViewById(R.id.btn_Login).performClick();
    }

    private static void submitCoupon(Activity book, String code) {
        View coupon = popup(book, R.id.lay_Coupon);
        ((TextView) coupon.findViewById(R.id.txt_Coupon)).setText(code);
        coupon.findViewById(R.id.btn_Submit).performClick();
    }

    /** The content of the popup window now shown over the screen, found by its layout id; null when none is shown. */
    private static View popup(Activity a, int layout) {
        // The shadow lists every root view added to the window manager. The activity's own decor
        // view is skipped, so only popup windows are searched.
        for (View root : ((ShadowWindowManagerImpl) Shadow.extract(a.getWindowManager())).getViews())
            if (root != a.getWindow().getDecorView() && root.findViewById(layout) != null) return root.findViewById(layout);
        return null;
    }

    /** Runs the action and returns the message of the alert it brings up. */
    private static String alert(Runnable action) {
        // The alert shown before the action is remembered, so the wait ends only when a new one
        // appears. If the action brings none, waitFor times out.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        action.run();
        BookingApi.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }
}
