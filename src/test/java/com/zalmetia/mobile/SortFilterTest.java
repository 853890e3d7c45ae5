/*
 * Exercises the sort and filter popups on a fresh Jakarta search that is set up before each test.
 * open clicks a toolbar button and stores that popup's content view in popup, which click,
 * assertSelected and close then read, so each step must begin with open. A new search is
 * recognised by the list getting a new adapter object, captured before the action and waited for
 * after it. The reflective popup lookup, Back and row text come from SearchTest.
 */
package com.zalmetia.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The sort and filter popups of the results screen. */
@RunWith(RobolectricTestRunner.class)
public class SortFilterTest {
    private SearchViewController search;
    private ListView list;
    /**
     * Content view of the popup opened last. It stays set after the popup closes, so isShown can
     * still be checked on it.
     */
    private View popup;

    @Before
    public void searchJakarta() {
        search = Screens.search("jakarta");
        list = search.findViewById(R.id.lst_Hotel);
    }

    @Test
    public void sortByPriceStarOrDistanceClosesPopupAndReorders() throws Exception {
        // Choosing an option closes the popup, so sort reopens it for every order. Only the
        // leading names of each order are checked.
        sort(R.id.btn_Sort_Price);
        assertNames("Losmen Anggrek Mangga Besar", "Wisma Tanjung Priok", "Asoka Inn Tebet");
        sort(R.id.btn_Sort_Star);
        assertNames("Hotel Melati Thamrin", "Bougenville Tower Mega Kuningan", "Hotel Bakung Pondok Indah", "Grand Kenanga Sudirman");
        sort(R.id.btn_Sort_Distance);
        assertNames("Palem Executive Slipi", "Grand Kenanga Sudirman", "Hotel Melati Thamrin", "Kencana Residence Kuningan");
    }

    @Test
    public void filterOptionsToggleAgainstAllAndClosingSearchesWithThem() throws Exception {
        open(R.id.btn_Filter, "filterWindow");
        // Harga_5, Star_6 and Fasilitas_4 act as each group's "all" option: selecting them again
        // below restores a full page. Picking a specific price clears Harga_5, and a second click
        // turns a pick off, so after 1, 3, 2 and then 1, 3 only Harga_2 is left.
        click(R.id.btn_Harga_1, R.id.btn_Harga_3, R.id.btn_Harga_2);
        assertSelected(R.id.btn_Harga_1, R.id.btn_Harga_2, R.id.btn_Harga_3, R.id.btn_Star_6, R.id.btn_Fasilitas_4);
        click(R.id.btn_Harga_1, R.id.btn_Harga_3);
        assertSelected(R.id.btn_Harga_2, R.id.btn_Star_6, R.id.btn_Fasilitas_4);
        click(R.id.btn_Star_5);
        assertSelected(R.id.btn_Harga_2, R.id.btn_Star_5, R.id.btn_Fasilitas_4);
        // Star_3 is clicked on and then off, which leaves only Star_2. Fasilitas_1 is clicked on
        // and then off, and the next assertion shows that an emptied group falls back to
        // Fasilitas_4.
        click(R.id.btn_Star_5, R.id.btn_Star_3, R.id.btn_Star_2, R.id.btn_Star_3);
        click(R.id.btn_Fasilitas_1, R.id.btn_Fasilitas_1);
        assertSelected(R.id.btn_Harga_2, R.id.btn_Star_2, R.id.btn_Fasilitas_4);
        click(R.id.btn_Fasilitas_2);
        assertSelected(R.id.btn_Harga_2, R.id.btn_Star_2, R.id.btn_Fasilitas_2);
        // Prices 500.000 to 1.000.000, 4 stars (4,5 included), a swimming pool.
        close();
        assertNames("Grand Kenanga Sudirman", "Flamboyan Suites Pluit", "Kemuning Hotel Kelapa Gading");
        // Only these three hotels pass all three filters; the count rules out more rows.
        assertEquals(3, list.getAdapter().getCount());

        open(R.id.btn_Filter, "filterWindow");
        // Selecting each group's "all" option clears its other picks, and the new search again
        // fills a page of 20.
        click(R.id.btn_Harga_5, R.id.btn_Star_6, R.id.btn_Fasilitas_4);
        assertSelected(R.id.btn_Harga_5, R.id.btn_Star_6, R.id.btn_Fasilitas_4);
        close();
        assertEquals(20, list.getAdapter().getCount());
    }

    private void sort(int option) throws Exception {
        open(R.id.btn_Sort, "sortWindow");
        // Captured before the click, because choosing an option is what starts the search.
        Object before = list.getAdapter();
        popup.findViewById(option).performClick();
        // The popup closes as soon as the option is clicked, before the search's answer comes.
        assertFalse(popup.isShown());
        BookingApi.waitFor(() -> list.getAdapter() != before);
    }

    private void open(int button, String window) throws Exception {
        search.findViewById(button).performClick();
        popup = SearchTest.popup(search, window).getContentView();
        assertTrue(popup.isShown());
    }

    /** Closes the popup with Back and waits for the search that starts. */
    private void close() {
        // Taken before Back, because closing the filter popup starts the search.
        Object before = list.getAdapter();
        SearchTest.back(search);
        assertFalse(popup.isShown());
        BookingApi.waitFor(() -> list.getAdapter() != before);
    }

    private void click(int... buttons) {
        // Buttons are clicked in the given order, which matters because options toggle and some
        // clear others.
        for (int id : buttons) popup.findViewById(id).performClick();
    }

    /** Exactly these of the popup's option buttons are selected. */
    private void assertSelected(int... ids) {
        // Checks every button of the three groups, not only the given ones, so an option left
        // selected also fails. The sizes must match how many buttons each group has. getIdentifier
        // finds each id by name, for example btn_Star_6, and gives 0 if no such id exists.
        String[] groups = {"Harga_", "Star_", "Fasilitas_"};
        int[] sizes = {5, 6, 4};
        java.util.Set<Integer> expected = new java.util.HashSet<>();
        for (int id : ids) expected.add(id);
        for (int g = 0; g < 3; g++) {
            for (int i = 1; i <= sizes[g]; i++) {
                int id = search.getResources().getIdentifier("btn_" + groups[g] + i, "id", search.getPackageName());
                assertEquals(groups[g] + i, expected.contains(id), popup.findViewById(id).isSelected());
            }
        }
    }

    private void assertNames(String... names) {
        // Compares only the first names.length rows, in order.
        for (int i = 0; i < names.length; i++)
            assertEquals(names[i], SearchTest.text(list.getAdapter().getView(i, null, list), R.id.caption));
    }
}
