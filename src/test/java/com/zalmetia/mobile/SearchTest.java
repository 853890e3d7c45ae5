/*
 * Drives the hotel results screen under Robolectric. Each test opens the screen through Screens
 * with a query, then checks rows rebuilt from the list's adapter, the loading logo, the notice
 * view, and the calendar, sort and filter popups, which are read from private fields by
 * reflection. The global position and the GPS provider are shared by all tests, so reset restores
 * both around every test. Waits go through BookingApi.waitFor with a condition, because search
 * answers and photos arrive off the main thread. The static helpers popup, back, assertRow and
 * text are also used by SortFilterTest.
 */
package com.zalmetia.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.zalmetia.mobile.general.GlobalVariables;
import com.zalmetia.mobile.general.URLConst;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The results screen's list, paging, new query and Back. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    /**
     * Runs both before and after each test because the GlobalVariables fields are static.
     * Otherwise a position or a disabled GPS provider would carry into the next test and change
     * its distances.
     */
    @Before
    @After
    public void reset() {
        GlobalVariables.latitude = "";
        GlobalVariables.longitude = "";
        // Turned back on because locationFailureStillSearchesWithoutPosition switches the GPS
        // provider off.
        shadowOf(Screens.locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    @Test
    public void firstPageListsEachHotelsNamePriceBadgeStarsAndPhoto() {
        ListView list = Screens.search("jakarta").findViewById(R.id.lst_Hotel);
        assertEquals(20, list.getAdapter().getCount());
        View melati = assertRow(list, 0, "Hotel Melati Thamrin", "3 km", "Rp. 1.200.000", true, R.drawable.star_5);
        assertEquals("Jl. M.H. Thamrin No. 10, Jakarta Pusat", text(melati, R.id.address));
        assertRow(list, 1, "Grand Kenanga Sudirman", "3 km", "Rp. 850.000", true, R.drawable.star_4_5);
        assertRow(list, 3, "Wisma Cempaka Senen", "5 km", "Kamar tidak tersedia", false, R.drawable.star_2);
        ImageView photo = melati.findViewById(R.id.image);
        // The photo arrives after the row is built, so the test waits for the ImageView to get a
        // drawable instead of checking at once.
        BookingApi.waitFor(() -> photo.getDrawable() != null);
    }

    @Test
    public void locationFailureStillSearchesWithoutPosition() {
        // Switched off before the search starts, so the screen gets no fix. The same rows then
        // show 2 km where the test with GPS expects 3 and 5 km.
        shadowOf(Screens.locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        ListView list = Screens.search("jakarta").findViewById(R.id.lst_Hotel);
        // Without a position the distances are counted from Monas.
        assertRow(list, 0, "Hotel Melati Thamrin", "2 km", "Rp. 1.200.000", true, R.drawable.star_5);
        assertRow(list, 3, "Wisma Cempaka Senen", "2 km", "Kamar tidak tersedia", false, R.drawable.star_2);
    }

    /** The fix comes on the main thread; the search it starts waits for the server off it. */
    @Test
    public void locationFixSearchesOffTheMainThread() throws Exception {
        SearchViewController search = Screens.results("jakarta");
        // Port 0 lets the system pick a free port, and the server listens on loopback only.
        HttpServer slow = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        slow.createContext("/", ex -> {
            try {
                // The one-second delay keeps the request open long after the idle call below. If
                // the search ran on the main thread, that call would block until the answer came,
                // and the notice would already be visible when it is checked.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            // An empty success answer (total_hotels 0), which should bring up the no-result notice
            // just as noMatchHidesListAndShowsNotice sees it.
            byte[] none = "{\"status\":\"success\",\"data\":{\"total_hotels\":0,\"hotels\":[]}}".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, none.length);
            ex.getResponseBody().write(none);
            ex.close();
        });
        slow.start();
        try {
            // Points search requests at the slow server through the static URL.
            URLConst.DEF_URL_SEARCH = "http://127.0.0.1:" + slow.getAddress().getPort() + "/";
            Screens.locate();
            // Runs every task queued on the main looper, including the location fix and what it
            // posts, but not work running on other threads.
            shadowOf(Looper.getMainLooper()).idle();
            View notice = search.findViewById(R.id.lay_Notify);
            // Still hidden right after the drain, which proves the main thread did not wait for
            // the slow answer.
            assertEquals(View.GONE, notice.getVisibility());
            BookingApi.waitFor(() -> notice.getVisibility() == View.VISIBLE);
        } finally {
            // Stops at once without waiting for open exchanges.
            slow.stop(0);
        }
    }

    @Test
    public void noMatchHidesListAndShowsNotice() {
        SearchViewController search = Screens.search("jakarta bandung");
        // The two-word query is expected to match nothing, so the list is hidden (GONE, not merely
        // empty) and the notice is shown instead.
        assertEquals(View.GONE, search.findViewById(R.id.lst_Hotel).getVisibility());
        assertEquals(View.VISIBLE, search.findViewById(R.id.lay_Notify).getVisibility());
    }

    @Test
    public void lastRowLoadsNextPageUntilTotalAndAppendedRowOpensItsHotel() {
        SearchViewController search = Screens.search("jakarta");
        ListView list = search.findViewById(R.id.lst_Hotel);
        View logo = search.findViewById(R.id.imgLogo);
        scrollToEnd(list);
        // The logo animating right after the list is scrolled to its end is the sign that the next
        // page's load has started.
        assertNotNull(logo.getAnimation());
        // 22 is this query's total, so the second page adds 2 rows. The animation stops once that
        // page is in.
        BookingApi.waitFor(() -> list.getAdapter().getCount() == 22 && logo.getAnimation() == null);
        // The list itself holds all 22 as soon as the page is in: no layout is forced after it.
        assertEquals(22, list.getCount());
        // Scrolling on reaches the last row, and the end of the list starts no further load.
        list.setSelection(list.getCount() - 1);
        BookingApi.waitFor(() -> true);
        // With all 22 rows loaded, reaching the last one must not start a third load, so no
        // animation is running.
        assertNull(logo.getAnimation());
        assertEquals(21, list.getLastVisiblePosition());
        assertRow(list, 20, "Hotel Bakung Pondok Indah", "7 km", "Rp. 1.725.000", true, R.drawable.star_5);
        assertRow(list, 21, "Cendana Hotel Rawamangun", "10 km", "Rp. 430.000", false, R.drawable.star_3);
        // Opening an appended row shows that rows added by paging carry their own hotel.
        HotelViewController hotel = Screens.hotel(search, 21);
        assertEquals("Cendana Hotel Rawamangun", text(hotel.getWindow().getDecorView(), R.id.lbl_Title));
    }

    @Test
    public void keyboardSearchRunsNewQueryFromFirstPage() {
        SearchViewController search = Screens.search("jakarta");
        ListView list = search.findViewById(R.id.lst_Hotel);
        scrollToEnd(list);
        // Waits for the second page first, so the new query starts while the screen is already
        // past page one.
        BookingApi.waitFor(() -> list.getAdapter().getCount() == 22);
        EditText box = search.findViewById(R.id.txt_Search);
        box.setText("kenanga");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Exactly 2 rows, not 24: the new query replaces the list from the first page instead of
        // appending after the old offset.
        BookingApi.waitFor(() -> list.getAdapter().getCount() == 2);
        assertRow(list, 0, "Grand Kenanga Sudirman", "3 km", "Rp. 850.000", true, R.drawable.star_4_5);
        assertRow(list, 1, "Hotel Kenanga Malioboro", "432 km", "Rp. 350.000", true, R.drawable.star_3);
    }

    @Test
    public void backClosesPopupThenLeavesSearchBoxThenLeaves() throws Exception {
        SearchViewController search = Screens.search("jakarta");
        ListView list = search.findViewById(R.id.lst_Hotel);
        // A new adapter object is how this test and SortFilterTest detect a new search, so the
        // current one is kept for comparison.
        Object before = list.getAdapter();
        // buttons[i] opens the popup held in the private field windows[i]; the two arrays must
        // stay in the same order.
        int[] buttons = {R.id.btn_Calendar, R.id.btn_Sort, R.id.btn_Filter};
        String[] windows = {"calendarWindow", "sortWindow", "filterWindow"};
        for (int i = 0; i < 3; i++) {
            search.findViewById(buttons[i]).performClick();
            View content = popup(search, windows[i]).getContentView();
            assertTrue(windows[i], content.isShown());
            back(search);
            // Back closes only the popup, and the screen stays open.
            assertFalse(windows[i], content.isShown());
            assertFalse(search.isFinishing());
        }
        // Closing the filter searches again.
        BookingApi.waitFor(() -> list.getAdapter() != before);
        // With focus in the search box the calendar button is hidden. The first Back below only
        // leaves that state, and the second finishes the screen.
        search.findViewById(R.id.txt_Search).requestFocus();
        assertEquals(View.GONE, search.findViewById(R.id.btn_Calendar).getVisibility());
        back(search);
        assertFalse(search.isFinishing());
        back(search);
        assertTrue(search.isFinishing());
    }

    /**
     * Looks the field up by name, so renaming calendarWindow, sortWindow or filterWindow makes
     * getDeclaredField throw NoSuchFieldException. setAccessible lets a private field be read.
     */
    static PopupWindow popup(SearchViewController search, String name) throws Exception {
        java.lang.reflect.Field field = SearchViewController.class.getDeclaredField(name);
        field.setAccessible(true);
        return (PopupWindow) field.get(search);
    }

    /**
     * SortFilterTest also closes its popups through this helper.
     */
    static void back(Activity screen) {
        Screens.back(screen);
        BookingApi.waitFor(() -> true);
    }

    /** Brings the last row into view and lays the list out at once, as a fling to the end does. */
    private static void scrollToEnd(ListView list) {
        // setSelection alone only requests a layout. Measuring with EXACTLY at the list's current
        // size and laying it out at its current bounds applies the selection before the caller's
        // next check.
        list.setSelection(list.getAdapter().getCount() - 1);
        list.measure(MeasureSpec.makeMeasureSpec(list.getWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(list.getHeight(), MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
    }

    static View assertRow(ListView list, int position, String name, String distance, String price, boolean badge, int stars) {
        // A null convertView makes the adapter build a fresh row, so any position can be checked,
        // including rows off screen, without a recycled view's old values.
        View row = list.getAdapter().getView(position, null, list);
        assertEquals(name, text(row, R.id.caption));
        assertEquals(distance, text(row, R.id.distance));
        assertEquals(price, text(row, R.id.price));
        // The hotel name is the failure message, so a failing row is easy to identify.
        assertEquals(name, badge ? View.VISIBLE : View.GONE, row.findViewById(R.id.diskon).getVisibility());
        // Robolectric's shadow reports which drawable resource the stars background was created
        // from, so the star image is compared by resource id.
        assertEquals(name, stars, shadowOf(row.findViewById(R.id.stars).getBackground()).getCreatedFromResId());
        return row;
    }

    static String text(View parent, int id) {
        // Throws ClassCastException if the view with that id is not a TextView.
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
