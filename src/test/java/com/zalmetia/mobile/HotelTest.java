/*
 * Drives the hotel screen the way a user reaches it, through Screens: a search, a tapped result
 * row, and the loaded hotel page. The first tests read what the screen shows for several hotels
 * (photos, price and discount text, provider rows, map marker, facility ticks and whether Pesan
 * shows); others tap a provider row and check the intent or compare page it opens. One test holds
 * back the AsyncTask executor to build two hotel screens before either start task runs. The
 * helpers at the end compare images pixel by pixel, find the resource a drawable came from and
 * make touch gestures.
 */
package com.zalmetia.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import bookingapi.BookingApiServer;

/** The hotel screen and a provider's compare page. */
@RunWith(RobolectricTestRunner.class)
public class HotelTest {

    @Test
    public void tappedRowShowsHotel() throws Exception {
        // Row 0 of the search for "melati" is the hotel all the following values belong to.
        HotelViewController hotel = Screens.hotel(Screens.search("melati"), 0);
        assertEquals("Hotel Melati Thamrin", text(hotel, R.id.lbl_Title));
        assertStar(hotel, R.drawable.star_5);
        ViewFlipper photos = hotel.findViewById(R.id.vfrHotels);
        String[] names = {"biru", "hijau", "kuning"};
        // One flipper child per expected photo name, in the same order.
        assertEquals(names.length, photos.getChildCount());
        for (int i = 0; i < names.length; i++) {
            ImageView photo = (ImageView) photos.getChildAt(i);
            // Photos arrive after the screen, so each one is waited for before its pixels are
            // compared with the picture of the same name.
            BookingApi.waitFor(() -> photo.getDrawable() != null);
            assertTrue(names[i], shows(photo, BookingApiServer.class.getResourceAsStream("photos/" + names[i] + ".png")));
        }
        // Moving from x 300 to 200 is a leftward swipe and shows child 1; the reverse swipe
        // returns to child 0.
        swipe(photos, 300, 200);
        assertEquals(1, photos.getDisplayedChild());
        swipe(photos, 200, 300);
        assertEquals(0, photos.getDisplayedChild());
        // Currency symbol and price are separate labels joined here by a space, e.g. "Rp" and
        // "1.200.000".
        assertEquals("Rp 1.200.000", text(hotel, R.id.lbl_Currency_Symbol) + " " + text(hotel, R.id.lbl_Price));
        assertEquals("Diskon 20%", text(hotel, R.id.lbl_Diskon));
        ListView compares = hotel.findViewById(R.id.lst_Compares);
        // Three providers for this hotel, checked row by row as logo picture and price.
        assertEquals(3, compares.getAdapter().getCount());
        assertCompareRow(compares, 0, "logo_agoda.png", "Rp 1.350.000");
        assertCompareRow(compares, 1, "logo_booking.png", "Rp 1.400.000");
        assertCompareRow(compares, 2, "logo_expedia.png", "Rp 1.425.000");
        MapView map = hotel.findViewById(R.id.mapView);
        // The first overlay's first item is the hotel marker.
        OverlayItem marker = ((ItemizedOverlay<?>) map.getOverlays().get(0)).getItem(0);
        assertEquals("Hotel Melati Thamrin", marker.getTitle());
        // The marker and the map centre must both sit on the hotel.
        for (GeoPoint p : new GeoPoint[] {marker.getPoint(), map.getMapCenter()}) {
            // Microdegrees, -6193500 being -6.1935 degrees; the delta of 1 allows for rounding
            // when degrees are converted.
            assertEquals(-6193500, p.getLatitudeE6(), 1);
            assertEquals(106822500, p.getLongitudeE6(), 1);
        }
        assertEquals(16, map.getZoomLevel());
        // Counts, across the whole scroll view, every ImageView whose background came from
        // ic_check.
        assertEquals(19, countChecked(hotel.findViewById(R.id.svwMain)));
        assertEquals(R.drawable.ic_check, resId(hotel.findViewById(R.id.img_Wifi_Gratis).getBackground()));
        assertEquals(R.drawable.ic_uncheck, resId(hotel.findViewById(R.id.img_Kasino).getBackground()));
        assertEquals(View.VISIBLE, hotel.findViewById(R.id.btn_Pesan).getVisibility());
    }

    /** Discount amount; Pesan hidden when a provider names the price, or when there is no price. */
    @Test
    public void discountAmountAndPesanOnlyForOwnPrice() {
        SearchViewController search = Screens.search("jakarta");
        HotelViewController kenanga = Screens.hotel(search, 1);
        // This hotel's discount is a fixed amount, where the first hotel showed a percentage.
        assertEquals("Diskon Rp 100.000", text(kenanga, R.id.lbl_Diskon));
        assertEquals(View.VISIBLE, kenanga.findViewById(R.id.btn_Pesan).getVisibility());
        // No provider rows, yet Pesan still shows.
        assertEquals(0, ((ListView) kenanga.findViewById(R.id.lst_Compares)).getAdapter().getCount());

        HotelViewController kencana = Screens.hotel(search, 2);
        assertEquals("Kencana Residence Kuningan", text(kencana, R.id.lbl_Title));
        assertEquals("Rp 760.000", text(kencana, R.id.lbl_Currency_Symbol) + " " + text(kencana, R.id.lbl_Price));
        // This hotel has a price but Pesan is gone.
        assertEquals(View.GONE, kencana.findViewById(R.id.btn_Pesan).getVisibility());

        HotelViewController wisma = Screens.hotel(search, 3);
        assertEquals("Wisma Cempaka Senen", text(wisma, R.id.lbl_Title));
        // With no price the price label carries the unavailable text and the discount label is
        // hidden.
        assertEquals("Kamar tidak tersedia", text(wisma, R.id.lbl_Price));
        assertEquals(View.GONE, wisma.findViewById(R.id.lbl_Diskon).getVisibility());
        assertEquals(View.GONE, wisma.findViewById(R.id.btn_Pesan).getVisibility());
    }

    /** The screen made anew (as on rotation) before the first one's start task has posted: both load. */
    @Test
    public void screenMadeAnewBeforeFirstHasStartedLoadsBoth() {
        SearchViewController search = Screens.search("melati");
        Screens.tapRow(search.findViewById(R.id.lst_Hotel), 0);
        // The intent the tapped row started, used twice below to build two screens from the same
        // extras.
        Intent intent = shadowOf(search).getNextStartedActivity();
        List<Runnable> tasks = new ArrayList<>();
        // Until reset, each AsyncTask's work is queued here instead of run, so both screens exist
        // before either start task has run.
        ShadowPausedAsyncTask.overrideExecutor(tasks::add);
        HotelViewController first = Robolectric.buildActivity(HotelViewController.class, intent).create().get();
        HotelViewController second = Robolectric.buildActivity(HotelViewController.class, intent).create().get();
        // Passing null gives AsyncTask back its normal executor before the queued tasks run.
        ShadowPausedAsyncTask.overrideExecutor(null);
        // Runs the held tasks in the order the two screens queued them.
        tasks.forEach(Runnable::run);
        for (HotelViewController hotel : new HotelViewController[] {first, second})
            BookingApi.waitFor(() -> hotel.findViewById(R.id.svwMain).getVisibility() == View.VISIBLE);
    }

    @Test
    public void tappedProviderOpensItsPage() {
        HotelViewController hotel = Screens.hotel(Screens.search("melati"), 0);
        // Row 1 of this hotel's provider list is the one whose page is expected below.
        Screens.tapRow(hotel.findViewById(R.id.lst_Compares), 1);
        CompareViewController compare = Screens.next(hotel, CompareViewController.class);
        WebView web = compare.findViewById(R.id.webCompare);
        // The WebView gets its URL some time after the screen starts, so the first loaded URL is
        // waited for.
        BookingApi.waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
        assertEquals("https://bookingcom.example/hotel/1", shadowOf(web).getLastLoadedUrl());
        assertEquals("Hotel Melati Thamrin", text(compare, R.id.lbl_Title));
        assertStar(compare, R.drawable.star_5);
    }

    /** Rows follow the fill order, and each row opens the page of the provider whose logo it shows. */
    @Test
    public void compareRowsOpenTheirOwnProvider() throws Exception {
        HotelViewController hotel = Screens.hotel(Screens.search("bougenville"), 0);
        ListView compares = hotel.findViewById(R.id.lst_Compares);
        // Rows are in fill order, not price order: 2.650.000 comes before 2.600.000.
        String[][] rows = {{"agoda", "logo_agoda.png", "Rp 2.650.000"}, {"bookingcom", "logo_booking.png", "Rp 2.600.000"},
            {"expedia", "logo_expedia.png", "Rp 2.700.000"}, {"asiarooms", "logo_asiarooms.png", "Rp 2.620.000"}};
        assertEquals(rows.length, compares.getAdapter().getCount());
        for (int i = 0; i < rows.length; i++) {
            assertCompareRow(compares, i, rows[i][1], rows[i][2]);
            // Tapping must start an activity whose "url" extra names the provider of the same row.
            Screens.tapRow(compares, i);
            assertEquals("https://" + rows[i][0] + ".example/hotel/10",
                    shadowOf(hotel).getNextStartedActivity().getStringExtra("url"));
        }
    }

    private static void assertCompareRow(ListView list, int position, String logo, String price) throws Exception {
        // A null convertView makes the adapter build a new row, so no earlier row's content can
        // leak in.
        View row = list.getAdapter().getView(position, null, list);
        // The logo is checked against the picture of the same name in the app assets.
        assertTrue(logo, shows(row.findViewById(R.id.image), list.getContext().getAssets().open(logo)));
        assertEquals(price, ((TextView) row.findViewById(R.id.currency)).getText() + " " + ((TextView) row.findViewById(R.id.price)).getText());
    }

    private static boolean shows(ImageView view, InputStream expected) throws Exception {
        // Closes the expected stream whatever the comparison returns.
        try (InputStream in = expected) {
            // sameAs compares size, configuration and every pixel of the shown bitmap with the
            // decoded expected one.
            return ((BitmapDrawable) view.getDrawable()).getBitmap().sameAs(BitmapFactory.decodeStream(in));
        }
    }

    private static int countChecked(View v) {
        // Counts this view if it is an ImageView with a check background, then adds the counts of
        // all children, at any depth.
        int n = v instanceof ImageView && resId(v.getBackground()) == R.drawable.ic_check ? 1 : 0;
        if (v instanceof ViewGroup g) for (int i = 0; i < g.getChildCount(); i++) n += countChecked(g.getChildAt(i));
        return n;
    }

    private static void assertStar(Activity a, int star) {
        assertEquals(star, resId(a.findViewById(R.id.imgStar).getBackground()));
    }

    private static int resId(Drawable d) {
        // A missing background gives 0, which never equals a real resource id, so the assertion
        // fails instead of throwing.
        return d == null ? 0 : shadowOf(d).getCreatedFromResId();
    }

    /** A horizontal fling on the photos, as a finger would make it. */
    private static void swipe(View v, float fromX, float toX) {
        // All three events share this down time; their event times are 0, 20 and 40 ms after it.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 100, 0));
        // A move halfway between start and end, at the same height of 100, before the finger
        // lifts.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 100, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, toX, 100, 0));
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
