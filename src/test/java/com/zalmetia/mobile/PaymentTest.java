/*
 * Follows a booking from search to payment with Screens, fills the guest form and taps Lanjut,
 * then checks what the payment screen does for each method. A credit card loads a card page built
 * from the payment URL and the booking key; a transfer shows two bank codes; a full room ends in
 * the pending text instead. The token is emptied before every test. The transfer test then pays by
 * card from the same form to check that pay_delete is set and that Back closes the form only after
 * a delay.
 */
package com.zalmetia.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.zalmetia.mobile.general.GlobalVariables;
import com.zalmetia.mobile.general.URLConst;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The payment screen after the booking form's Lanjut. */
@RunWith(RobolectricTestRunner.class)
public class PaymentTest {

    @Before
    public void loggedOut() {
        // Every test starts with an empty token.
        GlobalVariables.token = "";
    }

    @Test
    public void creditCardLoadsPaymentPage() {
        BookViewController book = form("melati", 0);
        PaymentViewController pay = lanjut(book);
        WebView web = pay.findViewById(R.id.webPayment);
        BookingApi.waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
        // Removing "/hotel/payment/" from the payment endpoint leaves its base, to which
        // "/pay/card/" and the booking key are added.
        String base = URLConst.DEF_URL_PAYMENT.replace("/hotel/payment/", "");
        assertEquals(base + "/pay/card/" + book.getIntent().getStringExtra("key"), shadowOf(web).getLastLoadedUrl());
        assertEquals(View.VISIBLE, web.getVisibility());
    }

    /** Transfer shows the codes and keeps the booking on Back; a card payment after it deletes it on Back. */
    @Test
    public void transferShowsCodesThenCardSetsPayDelete() {
        BookViewController book = form("melati", 0);
        book.findViewById(R.id.btn_Transfer).performClick();
        PaymentViewController pay = lanjut(book);
        BookingApi.waitFor(() -> pay.findViewById(R.id.svwMain).getVisibility() == View.VISIBLE);
        String other = text(pay, R.id.lbl_Bank_Code), bca = text(pay, R.id.lbl_Bank_BCA_Code);
        // 8808 followed by eight digits.
        assertTrue(other, other.matches("Bank Lainnya : 8808\\d{8}"));
        // The second code is the first with its leading 8 changed to 1: "880812345678" gives
        // "180812345678".
        assertEquals("Bank BCA : 1" + other.substring("Bank Lainnya : 8".length()), bca);
        assertEquals(View.GONE, pay.findViewById(R.id.webPayment).getVisibility());
        // A transfer leaves pay_delete false, so Back keeps the booking.
        assertFalse(GlobalVariables.pay_delete);

        book.findViewById(R.id.btn_Kartu_Kredit).performClick();
        PaymentViewController card = lanjut(book);
        BookingApi.waitFor(() -> shadowOf((WebView) card.findViewById(R.id.webPayment)).getLastLoadedUrl() != null);
        // After a card payment from the same form, pay_delete is true.
        assertTrue(GlobalVariables.pay_delete);
        Screens.back(book);
        // Back does not close the form at once; it closes some time later, which the wait below
        // needs.
        assertFalse(book.isFinishing());
        BookingApi.waitFor(book::isFinishing);
    }

    @Test
    public void fullRoomPostsPendingAndShowsPendingText() {
        // Room row 1 of this hotel leads to the pending result instead of a payment.
        PaymentViewController pay = lanjut(form("kenanga sudirman", 1));
        BookingApi.waitFor(() -> pay.findViewById(R.id.lbl_Pending).getVisibility() == View.VISIBLE);
        assertEquals("Pemesanan Berhasil", text(pay, R.id.lbl_Title));
        assertEquals(pay.getString(R.string.text_pending), text(pay, R.id.lbl_Pending));
        // The pending text replaces the main scroll view.
        assertEquals(View.GONE, pay.findViewById(R.id.svwMain).getVisibility());
    }

    private static BookViewController form(String query, int room) {
        return Screens.book(Screens.rooms(Screens.hotel(Screens.search(query), 0)), room);
    }

    /** Fills a valid guest form, taps Lanjut and opens the payment screen it starts. */
    private static PaymentViewController lanjut(BookViewController book) {
        ((EditText) book.findViewById(R.id.txt_guest_name)).setText("Budi Santoso");
        ((EditText) book.findViewById(R.id.txt_guest_email)).setText("budi@contoh.example");
        ((EditText) book.findViewById(R.id.txt_guest_telephone)).setText("08123456789");
        book.findViewById(R.id.btn_Lanjut).performClick();
        // peek leaves the started intent in place for Screens.next to take; the form starts it
        // only after its own request answers.
        BookingApi.waitFor(() -> shadowOf(book).peekNextStartedActivity() != null);
        return Screens.next(book, PaymentViewController.class);
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
