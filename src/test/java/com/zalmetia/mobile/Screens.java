/*
 * Walks the app's screens for the tests in order: start, results, hotel, rooms and booking form.
 * Each step acts on the current screen, takes the intent that screen started with next, builds the
 * new activity from it and waits until a view shows that its data has loaded. A search first waits
 * until the results screen shows its query, and only then sends the location fix from locate.
 * Back, row taps and the location manager are here too, so every test acts as a user would.
 */
package com.zalmetia.mobile;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Walks the app as a user would: each screen is built from the intent the one before it started,
 * and is waited for until it has loaded from the booking API replacement.
 */
public final class Screens {
    /** The position the results screen's first search is sent with. */
    public static final double LATITUDE = -6.2, LONGITUDE = 106.8;

    /**
     * Takes, and so consumes, the intent the previous screen started; fails if it targets another
     * class.
     */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // setup takes the new screen through creation, start and resume.
        T screen = Robolectric.buildActivity(type, intent).setup().get();
        BookingApi.waitFor(() -> true);
        return screen;
    }

    public static Main main() {
        // Runs before the start screen is built, so every walk through the screens begins after
        // it.
        BookingApi.start();
        return Robolectric.buildActivity(Main.class).setup().get();
    }

    /** Searches from the start screen, gives the results screen its location fix, waits for the list. */
    public static SearchViewController search(String query) {
        SearchViewController search = results(query);
        // Sent only after results has seen the query, as the existing note there explains.
        locate();
        ListView list = search.findViewById(R.id.lst_Hotel);
        // Either the hotel list has an adapter or the notify layout is visible, which covers a
        // search with no hotels.
        BookingApi.waitFor(() -> list.getAdapter() != null || search.findViewById(R.id.lay_Notify).getVisibility() == View.VISIBLE);
        return search;
    }

    /** Searches from the start screen and waits until the results screen listens for its location fix. */
    public static SearchViewController results(String query) {
        Main main = main();
        ((EditText) main.findViewById(R.id.txt_Search)).setText(query);
        main.findViewById(R.id.btn_Search).performClick();
        SearchViewController search = next(main, SearchViewController.class);
        // Set up from a worker thread: the query shows once it listens for the location.
        BookingApi.waitFor(() -> ((EditText) search.findViewById(R.id.txt_Search)).getText().toString().equals(query));
        return search;
    }

    /** Gives the location fix at LATITUDE, LONGITUDE. */
    public static void locate() {
        // A GPS fix at the fixed position, delivered through the shadow location manager.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(LATITUDE);
        fix.setLongitude(LONGITUDE);
        shadowOf(locationManager()).simulateLocation(fix);
    }

    public static LocationManager locationManager() {
        // The application's location manager, the same one the screens ask for.
        return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
    }

    /** One press of Back: its key-down, then its key-up. */
    public static void back(Activity screen) {
        // Down then up, so a handler acting on either event sees a full press.
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    /** Taps a row of a list, as a user would. */
    public static void tapRow(ListView list, int position) {
        // The row view is built fresh from the adapter; both position and id are the row index,
        // and the list's item-click listener gets them.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /** Opens the hotel of a result row and waits for it to load. */
    public static HotelViewController hotel(SearchViewController search, int position) {
        tapRow(search.findViewById(R.id.lst_Hotel), position);
        HotelViewController hotel = next(search, HotelViewController.class);
        // The main scroll view turns visible once the hotel has loaded.
        BookingApi.waitFor(() -> hotel.findViewById(R.id.svwMain).getVisibility() == View.VISIBLE);
        return hotel;
    }

    /** Taps Pesan on the hotel and waits for the rooms. */
    public static RoomViewController rooms(HotelViewController hotel) {
        // Pesan must be visible, or this click does nothing and no rooms screen starts.
        hotel.findViewById(R.id.btn_Pesan).performClick();
        RoomViewController rooms = next(hotel, RoomViewController.class);
        ListView list = rooms.findViewById(R.id.lst_Rooms);
        BookingApi.waitFor(() -> list.getAdapter() != null);
        return rooms;
    }

    /** Books a room row and waits for the booking form to load its invoice. */
    public static BookViewController book(RoomViewController rooms, int position) {
        tapRow(rooms.findViewById(R.id.lst_Rooms), position);
        // Booking a row answers asynchronously before the form starts; peek waits without taking
        // the intent that next needs.
        BookingApi.waitFor(() -> shadowOf(rooms).peekNextStartedActivity() != null);
        BookViewController book = next(rooms, BookViewController.class);
        // The form's main scroll view shows once its invoice has loaded.
        BookingApi.waitFor(() -> book.findViewById(R.id.svwMain).getVisibility() == View.VISIBLE);
        return book;
    }
}
