/*
 * Opens a hotel's room list with Screens and checks the rows, the room-count popup and booking a
 * room. Row contents are read through a recycled view, so each field must be rewritten for every
 * row. The count popup opens from btn_Bed and is taken from the application's latest popup window.
 * Booking checks that an unavailable row does nothing, then that a count chosen in the popup
 * reaches the invoice of the room booked next.
 */
package com.zalmetia.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zalmetia.mobile.general.GlobalVariables;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rooms of a hotel, the room count and booking a room. */
@RunWith(RobolectricTestRunner.class)
public class RoomTest {

    @Test
    public void pesanListsRoomsAndPopupSetsCount() {
        RoomViewController rooms = Screens.rooms(Screens.hotel(Screens.search("melati"), 0));
        assertEquals("Hotel Melati Thamrin", text(rooms, R.id.lbl_Title));
        assertEquals(R.drawable.star_5, shadowOf(rooms.findViewById(R.id.imgStar).getBackground()).getCreatedFromResId());
        // Row 0 of this hotel, fields joined in the order assertRow reads them.
        assertRow(rooms, 0, "Deluxe King|Sarapan pagi : Untuk 2 orang.|Kapasitas : Max. 2 orang dewasa.|Rp|1.200.000|Diskon 20%");
        // Row 2 has no room: currency and discount are empty and the price carries the unavailable
        // text.
        assertRow(rooms, 2, "Presidential Suite|Sarapan pagi : Untuk 4 orang.|Kapasitas : Max. 4 orang dewasa.||Kamar tidak tersedia|");
        // The count starts at 1 before any choice.
        assertEquals("1", text(rooms, R.id.lbl_Number_Of_Rooms));
        PopupWindow popup = openCount(rooms);
        popup.getContentView().findViewById(R.id.btn_Number_Room_3).performClick();
        // Choosing a count closes the popup.
        assertFalse(popup.isShowing());
        assertEquals("3", text(rooms, R.id.lbl_Number_Of_Rooms));
    }

    /** Each of the nine choices sets its count; Back closes the open popup before it leaves. */
    @Test
    public void everyCountChoiceAndBackClosesPopupFirst() {
        RoomViewController rooms = Screens.rooms(Screens.hotel(Screens.search("kenanga sudirman"), 0));
        assertRow(rooms, 0, "Superior Twin|Sarapan pagi : Untuk 2 orang.|Kapasitas : Max. 2 orang dewasa.|Rp|850.000|Diskon Rp 100.000");
        int[] buttons = {R.id.btn_Number_Room_1, R.id.btn_Number_Room_2, R.id.btn_Number_Room_3, R.id.btn_Number_Room_4,
            R.id.btn_Number_Room_5, R.id.btn_Number_Room_6, R.id.btn_Number_Room_7, R.id.btn_Number_Room_8, R.id.btn_Number_Room_9};
        // Ends on 1, so every choice, 1 included, is tried after a different count.
        for (int n : new int[] {2, 3, 4, 5, 6, 7, 8, 9, 1}) {
            PopupWindow popup = openCount(rooms);
            // buttons[n - 1] is the button for count n: for 3 it is btn_Number_Room_3.
            popup.getContentView().findViewById(buttons[n - 1]).performClick();
            assertFalse(popup.isShowing());
            assertEquals(String.valueOf(n), text(rooms, R.id.lbl_Number_Of_Rooms));
        }
        PopupWindow popup = openCount(rooms);
        // The first Back only closes the open popup.
        Screens.back(rooms);
        assertFalse(popup.isShowing());
        assertFalse(rooms.isFinishing());
        // With no popup open the second Back finishes the screen.
        Screens.back(rooms);
        assertTrue(rooms.isFinishing());
    }

    @Test
    public void tappedRoomBooksWithCountAndOpensForm() throws Exception {
        RoomViewController rooms = Screens.rooms(Screens.hotel(Screens.search("melati"), 0));
        // A sentinel kept by reference, checked with assertSame below.
        JSONObject before = GlobalVariables.bookResult = new JSONObject();
        // Row 2 is the unavailable room; tapping it must neither start the form nor replace
        // bookResult.
        Screens.tapRow(rooms.findViewById(R.id.lst_Rooms), 2);
        BookingApi.waitFor(() -> true);
        assertNull(shadowOf(rooms).getNextStartedActivity());
        assertSame(before, GlobalVariables.bookResult);

        // The count is set to 3 before row 1 is booked, and the invoice must carry it.
        openCount(rooms).getContentView().findViewById(R.id.btn_Number_Room_3).performClick();
        BookViewController book = Screens.book(rooms, 1);
        String key = book.getIntent().getStringExtra("key");
        // The form is started with the key of the booking just made.
        assertEquals(GlobalVariables.bookResult.getString("key"), key);
        JSONObject invoice = GlobalVariables.invoiceResult.getJSONObject("invoice");
        assertEquals(key, invoice.getString("key"));
        assertEquals("Executive Suite", invoice.getString("room_name"));
        assertEquals(3, invoice.getInt("number_of_rooms"));
        // The dates come from the rooms screen's intent and must pass unchanged into the invoice.
        assertEquals(rooms.getIntent().getStringExtra("check_in_date"), invoice.getString("check_in_date"));
        assertEquals(rooms.getIntent().getStringExtra("check_out_date"), invoice.getString("check_out_date"));
    }

    private static PopupWindow openCount(RoomViewController rooms) {
        rooms.findViewById(R.id.btn_Bed).performClick();
        // The popup is not kept by the screen, so it is taken as the application's latest one.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return popup;
    }

    /** Row fields caption|breakfast|capacity|currency|price|discount, drawn in the recycled view of row 0. */
    private static void assertRow(RoomViewController rooms, int position, String expected) {
        ListView list = rooms.findViewById(R.id.lst_Rooms);
        // Row 0's view is passed as convertView, so a field the adapter leaves unset would still
        // show row 0's text, such as "Diskon 20%".
        View row = list.getAdapter().getView(position, list.getAdapter().getView(0, null, list), list);
        StringBuilder shown = new StringBuilder();
        for (int id : new int[] {R.id.caption, R.id.breakfast, R.id.capacity, R.id.currency, R.id.price, R.id.diskon})
            shown.append(id == R.id.caption ? "" : "|").append(((TextView) row.findViewById(id)).getText());
        assertEquals(expected, shown.toString());
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
