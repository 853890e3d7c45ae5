/*
 * Holds app-wide static state and helpers: the open SQLite connection, an in-memory bookmark list
 * kept alongside the bookmarks table through SqlData, slots for parsed JSON responses, and session
 * values such as the token and coordinates. setInitial must run before any bookmark method or
 * SqlData query, because it creates the list and opens the connection that those methods read. The
 * date helpers work on "yyyy-MM-dd" strings. They split them with getSeparateDate and index the
 * name tables by Calendar field values. The drawable helpers resolve resource ids by reflecting on
 * field names built at run time, and return 0 when no such field exists.
 */
package com.zalmetia.mobile.general;

import android.app.ActivityGroup;
import android.content.Context;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.util.TypedValue;

import com.zalmetia.mobile.R;

import java.lang.reflect.Field;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.StringTokenizer;

import org.json.JSONArray;
import org.json.JSONObject;

public class GlobalVariables
{	
	public static ActivityGroup 		lastActivity 		= null;
	/**
	 * Set by setInitial and read directly by SqlData's queries, so it must be open before those
	 * run.
	 */
	public static SQLiteDatabase 		DBConnection 		= null;
	
	/**
	 * Bookmark ids in insertion order; null until setInitial runs, and duplicates are not
	 * prevented here.
	 */
	public static ArrayList<String>		bookmarks;
	
	/**
	 * Created in setInitial; removeBookmarks uses it to delete the matching database row.
	 */
	private static SqlData 				sqlData;
	
	/**
	 * These response holders start null, and no method in this class reads or writes them.
	 */
	public static JSONArray 			searchResult 		= null;
	public static JSONArray 			updsearchResult 	= null;
	public static JSONObject 			hotelResult 		= null;
	public static JSONArray 			roomResult 			= null;
	public static JSONObject 			bookResult 			= null;
	public static JSONObject 			invoiceResult 		= null;
	public static JSONObject 			paymentResult 		= null;
	public static JSONObject 			updbookResult 		= null;
	public static JSONObject 			couponResult 		= null;
	public static JSONObject 			couponInfoResult 	= null;
	public static JSONObject 			loginResult 		= null;
	
	public static String 				latitude 			= "";
	public static String 				longitude 			= "";
	
	public static String 				token 				= "";
	
	public static int 					total_hotels 		= 0;
	
	public static boolean 				pay_delete 			= true;
	
	public static boolean 				min_pay 			= false;
	
	/**
	 * Slot 0 is padding so that Calendar.DAY_OF_WEEK, which runs from 1 for Sunday to 7 for
	 * Saturday, indexes the table directly.
	 */
	public static String[] 				DAY_NAME 			= {"", "MIG", "SEN", "SEL", "RAB", "KAM", "JUM", "SAB"};
	public static String[] 				DAY_FULLNAME 		= {"", "Minggu", "Senin", "Selasa", "Rabu", "Kamis", "Jumat", "Sabtu"};
	/**
	 * Slot 0 is padding so that the 1-based month number from a date string indexes the table
	 * directly, e.g. month "03" gives MAR.
	 */
	public static String[] 				MONTH_NAME 			= {"", "JAN", "FEB", "MAR", "APR", "MEI", "JUN", "JUL", "AGS", "SEP", "OKT", "NOV", "DES"};
	public static String[] 				MONTH_FULLNAME 		= {"", "JANUARI", "FEBRUARI", "MARET", "APRIL", "MEI", "JUNI", "JULI", "AGUSTUS", "SEPTEMBER", "OKTOBER", "NOVEMBER", "DESEMBER"};
	
	/**
	 * Must be called before the bookmark methods and SqlData queries; calling it again starts an
	 * empty list and opens a new connection.
	 */
	public static void setInitial(Context context)
	{
		bookmarks = new ArrayList<String>();
		
		sqlData = new SqlData(context);
		
		// Copies the bundled database on first run, then opens it.
		DBConnection = sqlData.openConnection();
	}
	
	/**
	 * Adds only to the in-memory list; nothing is written to the database here, and a repeated id
	 * is added again.
	 */
	public static void addBookmarks(String index)
	{
		bookmarks.add(index);
	}
	
	/**
	 * Scans from the end and removes only the last matching entry, then deletes that id from the
	 * bookmarks table; if no entry matches, the database is left untouched.
	 */
	public static void removeBookmarks(String index)
	{
		int sz = bookmarks.size();
		
		while (sz > 0)
		{
			sz--;
			if (bookmarks.get(sz).equals(index))
			{
				bookmarks.remove(sz);
				sqlData.deleteValue(index);
				break;
			}
		}
	}
	
	/**
	 * Linear scan from the end that stops at the first entry equal to index.
	 */
	public static boolean isBookmarks(String index)
	{
		boolean valid = false;
		int sz = bookmarks.size();
		
		while (sz > 0)
		{
			sz--;
			if (bookmarks.get(sz).equals(index))
			{
				valid = true;
				break;
			}
		}
		
		return valid;
	}
	
	/**
	 * Formats a whole number with '.' grouping every three digits and no decimals, e.g. 1250000
	 * gives "1.250.000" and -1500 gives "-1.500"; a new formatter is built on each call.
	 */
	public static String formatCurrency(int value)
	{
    	DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols();
    	otherSymbols.setDecimalSeparator(',');
    	otherSymbols.setGroupingSeparator('.');
    	DecimalFormat df = new DecimalFormat("#,##0",otherSymbols);
    	return df.format(value);
	}
	
	/**
	 * Returns "yyyy-MM-dd" for today, or tomorrow when the hour of day is past Config.MAX_HOUR.
	 */
	public static String getCurrentDate()
	{
		DateFormat 	dateFormat;
		Date 		date;
		Calendar 	cal;
		
		dateFormat 	= new SimpleDateFormat("yyyy-MM-dd");
		date 			= new Date();
		
		cal 				= Calendar.getInstance();
		cal.setTime(date);
		
		// The test is strictly greater, so at exactly Config.MAX_HOUR the date is still today.
		if(cal.get(Calendar.HOUR_OF_DAY) > Config.MAX_HOUR)
	    	cal.add(Calendar.DATE, 1);
		
		date 			= cal.getTime();
		
		return dateFormat.format(date);
	}
	
	/**
	 * Returns today shifted by diffDay days as "yyyy-MM-dd", counting from tomorrow when the hour
	 * is past Config.MAX_HOUR; e.g. diffDay 2 at such an hour adds 3 days, and negative values
	 * move backwards.
	 */
	public static String getCurrentDiffDate(int diffDay)
	{
		Date 		date;
		Calendar 	cal;
		
		date 			= new Date();
		
		cal 				= Calendar.getInstance();
		cal.setTime(date);
		
		if(cal.get(Calendar.HOUR_OF_DAY) > Config.MAX_HOUR)
			diffDay++;
    	cal.add(Calendar.DATE,diffDay);
		
		date 			= cal.getTime();
		
		DateFormat 	dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		
		return dateFormat.format(date);
	}
		
	/**
	 * Parses "yyyy-MM-dd" into a Calendar. set() changes only year, month and day, so hour, minute
	 * and second stay those of the current moment. The month is lowered by one because Calendar
	 * months start at 0.
	 */
	public static Calendar getCalendarFromString(String date)
	{
		Calendar cal 	= Calendar.getInstance();
	    cal.set(Integer.valueOf(getSeparateDate(date)[0]), Integer.valueOf(getSeparateDate(date)[1]) - 1, Integer.valueOf(getSeparateDate(date)[2]));
	    
	    return cal;
	}
	
	/**
	 * Takes the month 0-based as Calendar does, unlike getCalendarFromString; the time of day
	 * stays at the current moment.
	 */
	public static Calendar getCalendarFromInt(int year, int month, int date)
	{
		Calendar cal 	= Calendar.getInstance();
		cal.set(year, month, date);
	    
	    return cal;
	}
	
	public static String getStringFromCalendar(Calendar cal)
	{
		Date date 		= cal.getTime();
		
		DateFormat 	dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		
		return dateFormat.format(date);
	}
	
	/**
	 * Builds the same Calendar as getCalendarFromString and maps its DAY_OF_WEEK to a short name.
	 */
	public static String getDayName(String date)
	{
		Calendar cal 	= Calendar.getInstance();
	    cal.set(Integer.valueOf(getSeparateDate(date)[0]), Integer.valueOf(getSeparateDate(date)[1]) - 1, Integer.valueOf(getSeparateDate(date)[2]));
	    
	    return DAY_NAME[cal.get(Calendar.DAY_OF_WEEK)];
	}
	
	public static String getDayFullName(String date)
	{
		Calendar cal 	= Calendar.getInstance();
	    cal.set(Integer.valueOf(getSeparateDate(date)[0]), Integer.valueOf(getSeparateDate(date)[1]) - 1, Integer.valueOf(getSeparateDate(date)[2]));
	    
	    return DAY_FULLNAME[cal.get(Calendar.DAY_OF_WEEK)];
	}
	
	/**
	 * Reads the month straight from the string without a Calendar, so a month of "13" throws
	 * ArrayIndexOutOfBoundsException rather than rolling over.
	 */
	public static String getMonthName(String date)
	{		
	    return MONTH_NAME[Integer.valueOf(getSeparateDate(date)[1])];
	}
	
	public static String getMonthFullName(String date)
	{		
	    return MONTH_FULLNAME[Integer.valueOf(getSeparateDate(date)[1])];
	}
	
	/**
	 * Splits on '-' and returns the first three tokens as written, leading zeros kept. Fewer than
	 * three tokens throws NoSuchElementException, extra tokens are ignored, and empty pieces
	 * between repeated dashes are skipped.
	 */
	public static String[] getSeparateDate(String date)
	{
		StringTokenizer 	st 				= new StringTokenizer(date, "-");
		String[] 			separateDate 	= {st.nextToken(), st.nextToken(), st.nextToken()};
		
		return separateDate;
	}
	
	/**
	 * Whole days from calTo to calFrom, positive when calFrom is later; the division truncates
	 * toward zero, so 2.5 days gives 2 and -2.5 days gives -2.
	 */
	public static long getDiffDate(Calendar calFrom, Calendar calTo)
	{
		Date 		dateFrom 	= calFrom.getTime();
		Date 		dateTo 		= calTo.getTime();
		
		return (dateFrom.getTime() - dateTo.getTime()) / (1000 * 60 * 60 * 24);
	}
	
	/**
	 * Looks up R.drawable.b_<value>_a by reflection, e.g. 15 finds b_15_a, and returns 0 when no
	 * such field exists; the four methods below differ only in the suffix b, c, d or e.
	 */
	public static int getCalendarDrawable(int value)
	{
		int drawable = 0;
		
        try
        {		
    	    Class<com.zalmetia.mobile.R.drawable> res = com.zalmetia.mobile.R.drawable.class;
    	    Field field = res.getField("b_" + value + "_a");
    	    drawable = field.getInt(null);
        }
        catch (IllegalArgumentException | SecurityException | IllegalAccessException | NoSuchFieldException e) 
        {
        	drawable = 0;
        }
        
        return drawable;
	}
	
	public static int getDisableCalendarDrawable(int value)
	{
		int drawable = 0;
		
        try
        {		
    	    Class<com.zalmetia.mobile.R.drawable> res = com.zalmetia.mobile.R.drawable.class;
    	    Field field = res.getField("b_" + value + "_b");
    	    drawable = field.getInt(null);
        }
        catch (IllegalArgumentException | SecurityException | IllegalAccessException | NoSuchFieldException e) 
        {
        	drawable = 0;
        }
        
        return drawable;
	}
	
	public static int getPutCalendarDrawable(int value)
	{
		int drawable = 0;
		
        try
        {		
    	    Class<com.zalmetia.mobile.R.drawable> res = com.zalmetia.mobile.R.drawable.class;
    	    Field field = res.getField("b_" + value + "_c");
    	    drawable = field.getInt(null);
        }
        catch (IllegalArgumentException | SecurityException | IllegalAccessException | NoSuchFieldException e) 
        {
        	drawable = 0;
        }
        
        return drawable;
	}
	
	public static int getSelectedCalendarDrawable(int value)
	{
		int drawable = 0;
		
        try
        {		
    	    Class<com.zalmetia.mobile.R.drawable> res = com.zalmetia.mobile.R.drawable.class;
    	    Field field = res.getField("b_" + value + "_d");
    	    drawable = field.getInt(null);
        }
        catch (IllegalArgumentException | SecurityException | IllegalAccessException | NoSuchFieldException e) 
        {
        	drawable = 0;
        }
        
        return drawable;
	}
	
	public static int getUnableCalendarDrawable(int value)
	{
		int drawable = 0;
		
        try
        {		
    	    Class<com.zalmetia.mobile.R.drawable> res = com.zalmetia.mobile.R.drawable.class;
    	    Field field = res.getField("b_" + value + "_e");
    	    drawable = field.getInt(null);
        }
        catch (IllegalArgumentException | SecurityException | IllegalAccessException | NoSuchFieldException e) 
        {
        	drawable = 0;
        }
        
        return drawable;
	}
	
	/**
	 * Resolves a view id by name in the app package; Resources.getIdentifier returns 0 when
	 * nothing matches.
	 */
	public static int getIdentifier(Context context, String value)
	{
		return context.getResources().getIdentifier(value, "id", "com.zalmetia.mobile");
	}
	
	/**
	 * Works like the calendar lookups but uses stars as the whole field name, so callers pass
	 * names such as star_4_5; returns 0 if absent.
	 */
	public static int getStars(String stars)
	{
		int drawable = 0;
		
        try
        {		
    	    Class<com.zalmetia.mobile.R.drawable> res = com.zalmetia.mobile.R.drawable.class;
    	    Field field = res.getField(stars);
    	    drawable = field.getInt(null);
        }
        catch (IllegalArgumentException | SecurityException | IllegalAccessException | NoSuchFieldException e) 
        {
        	drawable = 0;
        }
        
        return drawable;
	}
	
	/**
	 * Converts dp to pixels using the display density and truncates the result, e.g. 10 at density
	 * 1.5 gives 15.
	 */
	public static int getPixels(Context context, int dipValue) 
	{
		Resources r = context.getResources();
		int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,dipValue,r.getDisplayMetrics());
		return px;
	}
	
	/**
	 * Returns a new array with original's items followed by destination's, e.g. {a, b} and {c}
	 * give {a, b, c}. Neither input is changed, and null for either throws NullPointerException.
	 * The int and boolean overloads below work the same way.
	 */
	public static String[] copyAddArray(String[] original, String[] destination)
	{
		String[] result = Arrays.copyOf(original, original.length + destination.length);
		
		for (int i = original.length; i < original.length + destination.length; i++)
			result[i] = destination[i - original.length];
		
		return result;
	}
	
	public static int[] copyAddArray(int[] original, int[] destination)
	{
		int[] result = Arrays.copyOf(original, original.length + destination.length);
		
		for (int i = original.length; i < original.length + destination.length; i++)
			result[i] = destination[i - original.length];
		
		return result;
	}
	
	public static boolean[] copyAddArray(boolean[] original, boolean[] destination)
	{
		boolean[] result = Arrays.copyOf(original, original.length + destination.length);
		
		for (int i = original.length; i < original.length + destination.length; i++)
			result[i] = destination[i - original.length];
		
		return result;
	}
}
