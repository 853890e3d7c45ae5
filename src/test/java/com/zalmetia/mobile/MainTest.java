/*
 * Builds the start screen after BookingApi.start and checks what it shows on opening: a quoted
 * search hint taken from the searchhints array, a hidden bookmarks button and an open database
 * with a bookmarks table. The second test starts a search twice, once by the button and once by
 * the keyboard's search action, and reads the intent each one starts for its target, query and
 * dates.
 */
package com.zalmetia.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.zalmetia.mobile.general.GlobalVariables;

import java.time.LocalDate;
import java.time.LocalTime;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The start screen and a search from it. */
@RunWith(RobolectricTestRunner.class)
public class MainTest {
    private Main main;

    @Before
    public void start() {
        BookingApi.start();
        // setup takes the activity through creation, start and resume, as it would be when it
        // appears.
        main = Robolectric.buildActivity(Main.class).setup().get();
    }

    @Test
    public void startShowsQuotedHintHidesBookmarksAndOpensDatabase() {
        String hint = ((TextView) main.findViewById(R.id.lbl_Search_Hint)).getText().toString();
        String[] hints = main.getResources().getStringArray(R.array.searchhints);
        assertTrue(hint, hint.startsWith("\"") && hint.endsWith("\""));
        // substring(1, length - 1) strips the two quotes; the text inside must be one of the
        // configured hints.
        assertTrue(hint, Arrays.asList(hints).contains(hint.substring(1, hint.length() - 1)));
        assertEquals(View.GONE, main.findViewById(R.id.btn_Bookmarks).getVisibility());
        assertTrue(GlobalVariables.DBConnection.isOpen());
        // The query fails unless the bookmarks table exists; the cursor it returns is closed at
        // once.
        GlobalVariables.DBConnection.rawQuery("SELECT id FROM bookmarks", null).close();
    }

    @Test
    public void searchButtonAndKeyboardOpenResultsWithQueryAndDates() {
        EditText search = main.findViewById(R.id.txt_Search);
        search.setText("jakarta");
        main.findViewById(R.id.btn_Search).performClick();
        // Each search is read from its started intent straight after the action.
        assertSearchStarted("jakarta");

        search.setText("bandung");
        // The same action the keyboard's search key sends, without pressing the button.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertSearchStarted("bandung");
    }

    private void assertSearchStarted(String query) {
        Intent next = shadowOf(main).getNextStartedActivity();
        // From 19:00 on, getHour() exceeds 18 and check-in moves to tomorrow: at 19:05 it is
        // tomorrow, at 18:59 still today. Check-out is always one day after check-in.
        LocalDate today = LocalDate.now().plusDays(LocalTime.now().getHour() > 18 ? 1 : 0);
        assertEquals(SearchViewController.class.getName(), next.getComponent().getClassName());
        assertEquals(query, next.getStringExtra("query"));
        assertEquals(today.toString(), next.getStringExtra("check_in_date"));
        assertEquals(today.plusDays(1).toString(), next.getStringExtra("check_out_date"));
    }
}
