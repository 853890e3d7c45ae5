/*
 * Robolectric tests of the calendar popup on the search screen: the popup is opened before each
 * test, and the header must show the first stay's month and "1 malam". turn keeps shown in step
 * with the month the popup displays. cell maps a date to its button in the 6x7 grid, and
 * assertGrid checks every cell's drawable against the expected stay, pending and past states. day
 * steers away from today's day number, which the app refuses in every month after 18:59.
 */
package com.zalmetia.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.YearMonth;
import java.time.temporal.ChronoUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The calendar popup of the results screen, its 6x7 grid and day states. */
@RunWith(RobolectricTestRunner.class)
public class CalendarTest {
    private static final String[] MONTHS = {"JANUARI", "FEBRUARI", "MARET", "APRIL", "MEI", "JUNI", "JULI",
        "AGUSTUS", "SEPTEMBER", "OKTOBER", "NOVEMBER", "DESEMBER"};
    /**
     * today, evening and checkIn are fixed when the test object is built, and every check compares
     * against them.
     */
    private final LocalDate today = LocalDate.now();
    /** After 18:59 today can no longer be picked and the first stay starts tomorrow. */
    private final boolean evening = LocalTime.now().getHour() > 18;
    /**
     * The first day a stay can start, which is also the default check-in.
     */
    private final LocalDate checkIn = evening ? today.plusDays(1) : today;
    private SearchViewController search;
    private View calendar;
    private YearMonth shown;

    @Before
    public void openCalendar() throws Exception {
        search = Screens.search("jakarta");
        search.findViewById(R.id.btn_Calendar).performClick();
        calendar = SearchTest.popup(search, "calendarWindow").getContentView();
        shown = YearMonth.from(checkIn);
        assertEquals(MONTHS[shown.getMonthValue() - 1] + " " + shown.getYear(), text(R.id.lbl_Calendar_Month));
        assertEquals("1 malam", text(R.id.lbl_Calendar_Total));
    }

    @Test
    public void twoTapsOrLongPressMakeStayAndSearchUsesIt() {
        // Going back one month and forward two leaves shown one month after the check-in month,
        // away from today.
        turn(-1);
        turn(1);
        turn(1);
        LocalDate in = day(10), out = day(14);
        // A long press makes a one-night stay at once and writes the screen's check-in label
        // without pressing Search.
        cell(day(20)).performLongClick();
        assertEquals("1 malam", text(R.id.lbl_Calendar_Total));
        assertEquals(String.valueOf(day(20).getDayOfMonth()), SearchTest.text(search.getWindow().getDecorView(), R.id.lbl_Checkin_Date));
        // The later day is tapped first. The stay still runs from the earlier to the later day.
        // The night count comes from the dates, so it holds even when day has shifted one of them.
        cell(out).performClick();
        cell(in).performClick();
        assertEquals(ChronoUnit.DAYS.between(in, out) + " malam", text(R.id.lbl_Calendar_Total));
        ListView list = search.findViewById(R.id.lst_Hotel);
        Object before = list.getAdapter();
        calendar.findViewById(R.id.btn_Search).performClick();
        // Search closes the popup, writes the labels and starts a new search, which replaces the
        // list's adapter.
        assertFalse(calendar.isShown());
        assertLabels(in, R.id.lbl_Checkin_Day, R.id.lbl_Checkin_Date, R.id.lbl_Checkin_Month);
        assertLabels(out, R.id.lbl_Checkout_Day, R.id.lbl_Checkout_Date, R.id.lbl_Checkout_Month);
        BookingApi.waitFor(() -> list.getAdapter() != before);
        Screens.tapRow(list, 0);
        // The hotel screen receives the stay as ISO date strings.
        Intent hotel = shadowOf(search).getNextStartedActivity();
        assertEquals(in.toString(), hotel.getStringExtra("check_in_date"));
        assertEquals(out.toString(), hotel.getStringExtra("check_out_date"));
    }

    @Test
    public void gridShowsStayPendingDayAndPastDays() {
        assertGrid(checkIn, checkIn.plusDays(1), null);
        // A month ending on a Saturday, so the next month's days fill a row of their own.
        do turn(1); while (shown.atEndOfMonth().getDayOfWeek() != DayOfWeek.SATURDAY);
        LocalDate in = day(10);
        cell(in).performLongClick();
        assertGrid(in, in.plusDays(1), null);
        LocalDate last = day(shown.lengthOfMonth());
        // A tap after a finished stay starts a new one: the stay is cleared and the day becomes
        // pending (state c).
        cell(last).performClick();
        assertGrid(null, null, last);
        turn(1);
        // The pending first tap survives turning to another month.
        assertGrid(null, null, last);
        // Completing the stay in the next month makes it cross the month boundary.
        LocalDate out = day(2);
        cell(out).performClick();
        assertEquals(ChronoUnit.DAYS.between(last, out) + " malam", text(R.id.lbl_Calendar_Total));
        assertGrid(last, out, null);
        turn(-1);
        assertGrid(last, out, null);
    }

    @Test
    public void nextMonthsDaysFromTenInSixthRowAreTakenAsNextMonths() {
        // Turns until the last cell, index 41 in row 6, column 7, shows day 10 or later of the
        // next month. For example, a 28-day month starting on a Sunday puts day 42 − 28 = 14
        // there.
        do turn(1); while (firstCell().plusDays(41).getDayOfMonth() < 10);
        LocalDate next = firstCell().plusDays(41), last = shown.atEndOfMonth();
        // A long press on that cell books that next-month day and not a day of the shown month.
        cell(next).performLongClick();
        assertEquals("1 malam", text(R.id.lbl_Calendar_Total));
        assertGrid(next, next.plusDays(1), null);
        assertLabels(next, R.id.lbl_Checkin_Day, R.id.lbl_Checkin_Date, R.id.lbl_Checkin_Month);
        assertLabels(next.plusDays(1), R.id.lbl_Checkout_Day, R.id.lbl_Checkout_Date, R.id.lbl_Checkout_Month);
        cell(next).performClick();
        cell(last).performClick();
        // Tapping the next-month day first and then the month's last day still gives a stay from
        // last to next.
        assertEquals(ChronoUnit.DAYS.between(last, next) + " malam", text(R.id.lbl_Calendar_Total));
        assertGrid(last, next, null);
    }

    @Test
    public void pastDaysAreRefused() {
        turn(-1);
        // Both the 1st of the previous month and the same day a month ago are in the past.
        LocalDate monthAgo = today.minusMonths(1), first = shown.atDay(1);
        for (LocalDate past : new LocalDate[] {first, monthAgo}) {
            cell(past).performLongClick();
            cell(past).performClick();
            // Neither tap nor long press on a past day changes the default stay or the labels.
            assertGrid(checkIn, checkIn.plusDays(1), null);
            assertLabels(checkIn, R.id.lbl_Checkin_Day, R.id.lbl_Checkin_Date, R.id.lbl_Checkin_Month);
        }
    }

    /**
     * Day n of the shown month, or the day before if n is today's day of the month: after 18:59 the
     * app refuses a tap on that day number in any month (setSelection compares the day alone).
     */
    private LocalDate day(int n) {
        return shown.atDay(n == today.getDayOfMonth() ? n - 1 : n);
    }

    private void turn(int months) {
        calendar.findViewById(months < 0 ? R.id.btn_Calendar_Previous : R.id.btn_Calendar_Next).performClick();
        shown = shown.plusMonths(months);
        assertEquals(MONTHS[shown.getMonthValue() - 1] + " " + shown.getYear(), text(R.id.lbl_Calendar_Month));
    }

    /** The grid starts on the Sunday on or before the 1st of the shown month. */
    private LocalDate firstCell() {
        // Sunday's getValue of 7 % 7 = 0 starts the grid on the 1st itself. A Wednesday 1st (3)
        // starts it three days earlier.
        return shown.atDay(1).minusDays(shown.atDay(1).getDayOfWeek().getValue() % 7);
    }

    private View cell(LocalDate date) {
        // Row and column are 1-based: index 9 is row 2, column 3, so the button is btn_Date_2_3.
        int index = (int) ChronoUnit.DAYS.between(firstCell(), date);
        String name = "btn_Date_" + (index / 7 + 1) + "_" + (index % 7 + 1);
        return calendar.findViewById(search.getResources().getIdentifier(name, "id", search.getPackageName()));
    }

    /**
     * Each cell shows its day number in its state: b_N_d in the stay, b_N_c the pending first tap,
     * else b_N_e a past day of the shown month, b_N_a another of its days, b_N_b a neighbour's.
     */
    private void assertGrid(LocalDate in, LocalDate out, LocalDate pending) {
        // The month covers weeks rows, and one more row of neighbour days is checked, capped at 42
        // cells.
        int weeks = (int) ChronoUnit.DAYS.between(firstCell(), shown.atEndOfMonth()) / 7 + 1;
        for (int i = 0; i < Math.min(42, 7 * (weeks + 1)); i++) {
            LocalDate day = firstCell().plusDays(i);
            // In the evening, today counts as past, matching checkIn moving to tomorrow.
            boolean past = day.isBefore(today) || day.equals(today) && evening;
            // The pending state wins over the stay, and the stay over month membership. A stay day
            // in a neighbour month therefore still shows d.
            char state = day.equals(pending) ? 'c'
                    : in != null && !day.isBefore(in) && !day.isAfter(out) ? 'd'
                    : !YearMonth.from(day).equals(shown) ? 'b' : past ? 'e' : 'a';
            String name = "b_" + day.getDayOfMonth() + "_" + state;
            View cell = cell(day);
            assertEquals(day + " " + name, search.getResources().getIdentifier(name, "drawable", search.getPackageName()),
                    shadowOf(cell.getBackground()).getCreatedFromResId());
        }
    }

    private void assertLabels(LocalDate date, int day, int number, int month) {
        View screen = search.getWindow().getDecorView();
        int weekday = date.getDayOfWeek().getValue() % 7;
        // The string is cut into three-letter chunks by weekday mod 7. Sunday, at 0, takes the
        // first three letters.
        assertEquals("MIGSENSELRABKAMJUMSAB".substring(3 * weekday, 3 * weekday + 3), SearchTest.text(screen, day));
        assertEquals(String.format("%02d", date.getDayOfMonth()), SearchTest.text(screen, number));
        // The first three letters of the month name, except August, which the app labels AGS.
        assertEquals(MONTHS[date.getMonthValue() - 1].substring(0, 3).replace("AGU", "AGS"), SearchTest.text(screen, month));
    }

    private String text(int id) {
        return SearchTest.text(calendar, id);
    }
}
