package com.zalmetia.mobile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.zalmetia.mobile.custom.textbox;
import com.zalmetia.mobile.general.Config;
import com.zalmetia.mobile.general.GlobalController;
import com.zalmetia.mobile.general.GlobalVariables;
import com.zalmetia.mobile.general.ListAdapter;
import com.zalmetia.mobile.general.LocationCallback;
import com.zalmetia.mobile.general.LocationController;
import com.zalmetia.mobile.general.URLCallback;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * URLCallback receives the outcome of page requests made through gc, LocationCallback receives the
 * position lookup that starts the first search, and Runnable supplies the body of the startup
 * thread created in onCreate.
 */
public class SearchViewController extends Activity implements URLCallback, LocationCallback, Runnable{
	/**
	 * Assigned in onCreate, so it refers to the most recently created instance; LoadListView
	 * passes it as the Context of each new ListAdapter.
	 */
	public static SearchViewController dialog;
	
	/**
	 * Created in onCreate on the UI thread, so the Runnable that run() posts to it, and therefore
	 * setInitial, executes on the UI thread.
	 */
	private Handler handler;
	/**
	 * The startup thread whose body is run(); run() interrupts it once setInitial has been posted.
	 */
	private Thread thread;
	/**
	 * Created in setInitial and registered with this activity as URLCallback; it issues both the
	 * first-page search and the paged requests.
	 */
	private GlobalController gc;
	/**
	 * Replaced with a new instance each time LoadListView binds a fresh result; updateData appends
	 * later pages to whichever instance is current.
	 */
	private ListAdapter listAdapter;
	/**
	 * Created by startLookUpLocation at the end of setInitial; dispatchKeyEvent calls
	 * unloadLocation on it for every key event that reaches its final step.
	 */
	private LocationController locController;
	
	ImageView imgLogo;
	/**
	 * Custom text box whose public focus flag is read and cleared by the Back-key handling in
	 * dispatchKeyEvent.
	 */
	textbox txt_Search;
	TextView lbl_Checkin, lbl_Checkout, lbl_Checkin_Day, lbl_Checkin_Month, lbl_Checkin_Date, 
		lbl_Checkout_Day, lbl_Checkout_Month, lbl_Checkout_Date, lbl_Calendar_Month;
	ListView lst_Hotel;
	ImageButton btn_Calendar;
	RelativeLayout lay_Notify;
	Typeface normal_face;
	
	/**
	 * Each popup is built once in setInitial and reused; showing one sets bPopup so that the Back
	 * key closes it before doing anything else.
	 */
	PopupWindow calendarWindow, sortWindow, filterWindow;
	/**
	 * First day of the month currently drawn in the calendar popup; the previous/next buttons move
	 * it, and setNullCalendar, refreshCalendar, checkUnableCalendar, setSelection and
	 * setValidation all read it.
	 */
	Calendar mCCheck;
	/**
	 * True after doCalendar, doSort or doFilter shows a popup; dispatchKeyEvent and the popup
	 * handlers set it back to false.
	 */
	private boolean bPopup;
	/**
	 * True between the first and second tap of the two-tap date pick in setSelection. While it is
	 * set, month changes redraw with setNullCalendar, and the search button or a dismissal commits
	 * a one-night stay starting on the first tap.
	 */
	private boolean bSelectedDate;
	/**
	 * Root of the inflated calendar layout; the day buttons and the night-count label are looked
	 * up inside it.
	 */
	private View viCalendar;
	
	/**
	 * Date strings sent with every search and page request and passed on to the hotel screen;
	 * writeLabelDate regenerates them from the Calendar fields, so they lag behind those fields
	 * until it runs.
	 */
	private String mCheck_In_Date, mCheck_Out_Date;
	/**
	 * Parsed from the intent strings in setInitial; all date picking edits these Calendars in
	 * place with set and add.
	 */
	private Calendar mCCheck_In_Date, mCCheck_Out_Date;
	
	// total list: 6rows x 7cols
	private int[][] memoryDate;
	/**
	 * First tap of a pending two-tap pick in setSelection; setNullCalendar marks only this day
	 * while bSelectedDate is true.
	 */
	private Calendar mCSelected_In_Date = Calendar.getInstance();
	/**
	 * Second tap of the pick; setSelection compares it with the first tap to decide which of the
	 * two becomes check-in.
	 */
	private Calendar mCSelected_Out_Date = Calendar.getInstance();
	
	/**
	 * Hotel ids, kept in step with every other hotel* array so that one list position indexes them
	 * all: populateData replaces them and updateData extends them together. onItemClick reads each
	 * of them at the tapped position.
	 */
	private int[] hotelList;
	private String[] hotelNameList,
	hotelAddressList;
	private int[] hotelDistanceList;
	private String[] hotelDistanceUnitList,
	hotelPhotoURLList,
	hotelStarList;
	private boolean[] hotelPriceAvailableList;
	private String[] hotelCurrencySymbolList;
	private int[] hotelPublishPriceList,
	hotelPriceList;
	private String[] hotelPriceProviderList;
	private int[] hotelAgodaPriceList,
	hotelBookingcomPriceList,
	hotelHotelscomPriceList,
	hotelExpediaPriceList,
	hotelAsiaroomsPriceList;
	private boolean[] hotelPromotionList;
	private String[] hotelPromotionTypeList;
	private int[] hotelPromotionValueList;
	
	/**
	 * Values stored in mSort_By by the sort popup and sent with every request; mSort_By starts
	 * empty.
	 */
	private static final String sort_price = "price";
	private static final String sort_star = "star";
	private static final String sort_distance = "distance";
	
	/**
	 * Each token ends with a comma so that selected tokens concatenate into a comma-separated list
	 * and replace removes a token together with its separator. Selecting the first and third price
	 * buttons gives "0-500000,1000000-2000000,"; deselecting the first then leaves
	 * "1000000-2000000,".
	 */
	private static final String filter_harga_1 = "0-500000,";
	private static final String filter_harga_2 = "500000-1000000,";
	private static final String filter_harga_3 = "1000000-2000000,";
	private static final String filter_harga_4 = "2000000-100000000,";
	/**
	 * Star tokens are appended to mStars the same way: selecting btn_Star_1 then btn_Star_3 gives
	 * "5,3,".
	 */
	private static final String filter_star_1 = "5,";
	private static final String filter_star_2 = "4,";
	private static final String filter_star_3 = "3,";
	private static final String filter_star_4 = "2,";
	private static final String filter_star_5 = "1,";
	/**
	 * Facility tokens are collected in mFeatures the same way as prices and stars.
	 */
	private static final String filter_fasilitas_1 = "internet_wireless_free,";
	private static final String filter_fasilitas_2 = "swimming_pool,";
	private static final String filter_fasilitas_3 = "car_park,";
	/**
	 * Each filter string is empty exactly while its group's catch-all button (btn_Harga_5,
	 * btn_Star_6, btn_Fasilitas_4) is selected. mQuery is refreshed from the text box at the start
	 * of each search.
	 */
	private String mQuery, mPrices = "", mStars = "", mFeatures = "", mSort_By = "";
	/**
	 * True while a first-page search or a next-page request is in flight, so the scroll listener
	 * does not start another. It is set in setInitial before the location lookup and cleared by
	 * populateData and by both URL callbacks.
	 */
	private boolean bLoadMore;
	/**
	 * Set from doSearch until the new results are bound: the worker thread replaces the arrays
	 * that a row tap reads while the old list is still shown.
	 */
	private boolean bSearching;
	/**
	 * mOffset is the index of the first hotel to request: 0 for a new search and the count already
	 * loaded when paging. mLimit is the page size sent with both kinds of request.
	 */
	private int mOffset, mLimit = Config.DEF_LIMIT_PAGE;
	
	/**
	 * View setup is not done here. A thread posts setInitial through the handler, so it runs on
	 * the UI thread after onCreate returns. The handler has to exist before the thread starts
	 * because run() uses it.
	 */
	@Override
    public void onCreate(Bundle savedInstanceState)
    { 
        super.onCreate(savedInstanceState);
        setContentView(R.layout.searchviewcontroller);
        dialog = this;

        handler = new Handler();
    	thread = new Thread(this);
    	thread.start();
    }
	
	/**
	 * Passes every key straight to the default handling; the Back logic lives in dispatchKeyEvent.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Back first closes whichever popup is showing, then clears the search box's focus flag. In
	 * those cases it returns false without calling super, so the activity never receives that Back
	 * press. Every other event reaches unloadLocation and then the default dispatch.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean result = false;
		
	    if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
	    	if (bPopup) {
	    		// The popups are checked in a fixed order and only the first one found showing is
	    		// closed per Back press.
	    		if (calendarWindow.isShowing()) {
		    		calendarWindow.dismiss();
		    		bPopup = false;
		    		return result;
		    	}
	    		if (sortWindow.isShowing()) {
		    		sortWindow.dismiss();
		    		bPopup = false;
		    		return result;
		    	}
	    		if (filterWindow.isShowing()) {
		    		filterWindow.dismiss();
		    		bPopup = false;
		    		return result;
		    	}
	    		
	    		// bPopup can still be true after a popup was closed some other way; it is reset
	    		// here and the event goes on to the text-box check.
	    		bPopup = false;
	    	}
	    	
	    	// Back while the search box reports focus only clears the flag; the event is consumed
	    	// and the activity stays.
	    	if (txt_Search.focus) {
	    		txt_Search.focus = false;
	    		return result;
	    	}
	    }
	    // Reached by every key event not consumed above, including non-Back keys, so location
	    // updates are stopped before any event goes to the default handling.
	    locController.unloadLocation();
	    
	    result = super.dispatchKeyEvent(event);
	    
		return result;
	}
	
	/**
	 * Body of the startup thread: it posts setInitial to the UI thread and then interrupts its own
	 * thread, and run() returns right after, so the thread only hands work over.
	 */
	public void run()
    {
    	handler.post(new Runnable() {
        	public void run() {
        		setInitial();
        	}
    	});
    	
    	synchronized (thread) {
    		thread.interrupt();
        }
    }
	
	/**
	 * Called when a request made through gc succeeds. The spinner stops, the new page is appended,
	 * and bLoadMore is cleared so that the next scroll to the bottom can ask for another page.
	 */
	public void didURLLoadSucceed() {
		stopLoading();
		updateData();
		bLoadMore = false;
	}
	
	/**
	 * On failure nothing is appended, but bLoadMore is still cleared so that a later scroll to the
	 * bottom retries at the same offset.
	 */
	public void didURLLoadError() {
		stopLoading();
		bLoadMore = false;
	}
	
	/**
	 * Copies the position into GlobalVariables, where both request methods read it, and starts the
	 * first search.
	 */
	public void didLocationUpdating() {
		GlobalVariables.latitude = this.locController.latitude;
		GlobalVariables.longitude = this.locController.longitude;
		doSearch();
	}
	
	/**
	 * Without a position the first search still runs, using whatever GlobalVariables.latitude and
	 * longitude already hold.
	 */
	public void didErrorOnLocating() {
		doSearch();
	}
	
	/**
	 * Must run on the UI thread, which the handler post in run() ensures. It reads the intent
	 * extras "query", "check_in_date" and "check_out_date" from getExtras() directly, so the
	 * launching intent has to carry all three. The typeface and the date Calendars are set before
	 * the popups are built because setCalendarPopupWindow and setSortPopupWindow use both.
	 */
	private void setInitial() {
		gc = new GlobalController();
		gc.setURLCallback(this);
		
		imgLogo = (ImageView) findViewById(R.id.imgLogo);
		
		txt_Search = (textbox) findViewById(R.id.txt_Search);
		// Focus changes widen or narrow the box and toggle the date labels and calendar button
		// through focusText and lostFocusText.
		txt_Search.setOnFocusChangeListener(new OnFocusChangeListener() { 
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					focusText();
				} else {
					lostFocusText();
				}
			}
		});
		txt_Search.setOnEditorActionListener(new OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				boolean handled = false;

				// Only the keyboard's search action is handled. clearFocus fires the focus
				// listener, which restores the layout and hides the keyboard, before the new
				// search starts; returning true consumes the action.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					txt_Search.clearFocus();
					doSearch();
					handled = true;
				}
				return handled;
			}
		});
		
		lbl_Checkin = (TextView) findViewById(R.id.lbl_Checkin);
		lbl_Checkin_Day = (TextView) findViewById(R.id.lbl_Checkin_Day);
		lbl_Checkin_Date = (TextView) findViewById(R.id.lbl_Checkin_Date);
		lbl_Checkin_Month = (TextView) findViewById(R.id.lbl_Checkin_Month);
		lbl_Checkout = (TextView) findViewById(R.id.lbl_Checkout);
		lbl_Checkout_Day = (TextView) findViewById(R.id.lbl_Checkout_Day);
		lbl_Checkout_Date = (TextView) findViewById(R.id.lbl_Checkout_Date);
		lbl_Checkout_Month = (TextView) findViewById(R.id.lbl_Checkout_Month);
		
		btn_Calendar = (ImageButton) findViewById(R.id.btn_Calendar);
		btn_Calendar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) 
			{
				doCalendar();
			}
		});
		
		lst_Hotel = (ListView) findViewById(R.id.lst_Hotel);
		lst_Hotel.setOnItemClickListener(new OnItemClickListener() {		
			@SuppressWarnings({ "unchecked", "rawtypes" })
			public void onItemClick(AdapterView parent, View view, int position, long id) {
				int hotelIndex;
				// While a search is running the worker thread can replace the arrays under the
				// rows that are still shown, so taps are ignored until LoadListView clears
				// bSearching.
				if (bSearching) return;
				// The hotel id, not the list position, is passed as "index". The remaining extras
				// are this position's values from the other parallel arrays.
				hotelIndex = hotelList[position];
					
				Bundle bundle = new Bundle();
				bundle.putInt("index", hotelIndex);
				bundle.putString("check_in_date", mCheck_In_Date);
				bundle.putString("check_out_date", mCheck_Out_Date);
				bundle.putBoolean("priceAvailable", hotelPriceAvailableList[position]);
				bundle.putString("currencySymbol", hotelCurrencySymbolList[position]);
				bundle.putInt("price", hotelPriceList[position]);			
				bundle.putString("priceProvider", hotelPriceProviderList[position]);
				bundle.putInt("agodaPrice", hotelAgodaPriceList[position]);	
				bundle.putInt("bookingcomPrice", hotelBookingcomPriceList[position]);
				bundle.putInt("hotelscomPrice", hotelHotelscomPriceList[position]);	
				bundle.putInt("expediaPrice", hotelExpediaPriceList[position]);
				bundle.putInt("asiaroomsPrice", hotelAsiaroomsPriceList[position]);	
				bundle.putBoolean("promotion", hotelPromotionList[position]);
				bundle.putString("promotionType", hotelPromotionTypeList[position]);
				bundle.putInt("promotionValue", hotelPromotionValueList[position]);	
				
				Intent nextIntent = new Intent(getApplicationContext(), HotelViewController.class);
				nextIntent.putExtras(bundle);
				// CLEAR_TOP is added so that an existing instance of the hotel screen in the task
				// is reused instead of stacked.
				nextIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				SearchViewController.this.startActivity(nextIntent);
			}
		});
		
		lst_Hotel.setOnScrollListener(new OnScrollListener() {
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }
            public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {
            	// Counts the rows up to the end of the visible window. With firstVisibleItem 10
            	// and visibleItemCount 5 it is 15, so with 15 rows in total the last row is on
            	// screen.
            	int lastInScreen = firstVisibleItem + visibleItemCount;

                // onScroll fires repeatedly, also on layout when every row fits on screen;
                // bLoadMore stops a second request while one is in flight.
                if((lastInScreen == totalItemCount) && !(bLoadMore)){
                	if (hotelList != null) {
                		// The number of hotels already loaded becomes the next offset. With 20
                		// loaded and GlobalVariables.total_hotels at 45, the request asks for
                		// hotels from index 20. Once 45 are loaded, no more requests are made.
                		int offset = hotelList.length;
                		if (offset < GlobalVariables.total_hotels) {
	                    	mOffset = offset;
	                    	bLoadMore = true;
	                    	startLoading();
	                        // The new thread only posts updateSearchHotel back to the UI thread,
	                        // so the gc request itself is issued from the UI thread.
	                        Thread thread =  new Thread(null, loadMoreListItems);
	                        thread.start();
                		}
                	}
                }
            }
		});
		
		lay_Notify = (RelativeLayout) findViewById(R.id.lay_Notify);

		ImageButton btn_Sort = (ImageButton) findViewById(R.id.btn_Sort);
		btn_Sort.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) 
			{
				doSort();
			}
		});
		ImageButton btn_Filter = (ImageButton) findViewById(R.id.btn_Filter);
		btn_Filter.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) 
			{
				doFilter();
			}
		});
		
		// The typeface is loaded once from assets and shared by these labels and by the labels in
		// the calendar and sort popups.
		normal_face=Typeface.createFromAsset(this.getAssets(), "segoeui.ttf");
		lbl_Checkin.setTypeface(normal_face);
		lbl_Checkout.setTypeface(normal_face);
		lbl_Checkin_Day.setTypeface(normal_face);
		lbl_Checkin_Date.setTypeface(normal_face);
		lbl_Checkin_Month.setTypeface(normal_face);
		lbl_Checkout_Day.setTypeface(normal_face);
		lbl_Checkout_Date.setTypeface(normal_face);
		lbl_Checkout_Month.setTypeface(normal_face);
		((TextView) findViewById(R.id.lbl_Notify1)).setTypeface(normal_face);
		((TextView) findViewById(R.id.lbl_Notify2)).setTypeface(normal_face);
		
		mQuery = getIntent().getExtras().getString("query");
		mCheck_In_Date = getIntent().getExtras().getString("check_in_date");
		mCheck_Out_Date = getIntent().getExtras().getString("check_out_date");
		
		// The Calendar copies are what the calendar popup edits, and the string fields are what
		// the requests send; writeLabelDate keeps the strings in line after edits.
		mCCheck_In_Date = GlobalVariables.getCalendarFromString(mCheck_In_Date);
		mCCheck_Out_Date = GlobalVariables.getCalendarFromString(mCheck_Out_Date);
		
		txt_Search.setText(mQuery);
		lbl_Checkin_Date.setText(GlobalVariables.getSeparateDate(mCheck_In_Date)[2]);
		lbl_Checkin_Day.setText(GlobalVariables.getDayName(mCheck_In_Date));
		lbl_Checkin_Month.setText(GlobalVariables.getMonthName(mCheck_In_Date));
		lbl_Checkout_Date.setText(GlobalVariables.getSeparateDate(mCheck_Out_Date)[2]);
		lbl_Checkout_Day.setText(GlobalVariables.getDayName(mCheck_Out_Date));
		lbl_Checkout_Month.setText(GlobalVariables.getMonthName(mCheck_Out_Date));
		
		// All three popups are built before any search starts, so their buttons and filter strings
		// exist when the first results arrive.
		setCalendarPopupWindow();
		setSortPopupWindow();
		setFilterPopupWindow();
		
		// The spinner runs and bLoadMore is set so that the scroll listener cannot page before the
		// first results. The first search starts only from one of the location callbacks.
		startLoading();
		bLoadMore = true;
		startLookUpLocation();
	}
	
	/**
	 * Runs on the thread started by doSearch. It reads the text box from that thread and resets
	 * mOffset to 0 so the request asks for the first page. It then posts returnRes so that binding
	 * happens on the UI thread.
	 */
	private Runnable searchQuery = new Runnable() {
	    public void run() {
			mQuery = txt_Search.getText().toString();
			mOffset = 0;
			populateData();

	        runOnUiThread(returnRes);
	    }
	};
	
	// Binds the search results on the UI thread
	final Runnable returnRes = new Runnable() {
	    // Deferred to the UI thread because bindData touches views.
	    public void run() {
	        bindData();
	    }
	};
	
	/**
	 * Runs on a worker thread. populateData reads GlobalVariables.searchResult immediately after
	 * getSearchHotel returns, so it relies on that call having filled it. If the result is null or
	 * empty, the arrays keep their previous contents and bindData shows the notice instead.
	 */
	private void populateData() {
		gc.getSearchHotel(mQuery, mCheck_In_Date, mCheck_Out_Date, mPrices, mStars, mFeatures, mSort_By, GlobalVariables.latitude, GlobalVariables.longitude, mOffset, mLimit);
		
		if (GlobalVariables.searchResult != null && GlobalVariables.searchResult.length() > 0) {
			// Every array is reallocated at the result's length, so indexes in all of them match
			// the adapter rows that LoadListView builds from them.
			hotelList = new int[GlobalVariables.searchResult.length()];
			hotelNameList = new String[GlobalVariables.searchResult.length()];
			hotelAddressList = new String[GlobalVariables.searchResult.length()];
			hotelDistanceList = new int[GlobalVariables.searchResult.length()];
			hotelDistanceUnitList = new String[GlobalVariables.searchResult.length()];
			hotelStarList = new String[GlobalVariables.searchResult.length()];
			hotelPhotoURLList = new String[GlobalVariables.searchResult.length()];
			hotelCurrencySymbolList = new String[GlobalVariables.searchResult.length()];
			hotelPriceAvailableList = new boolean[GlobalVariables.searchResult.length()];
			hotelPublishPriceList = new int[GlobalVariables.searchResult.length()];
			hotelPriceList = new int[GlobalVariables.searchResult.length()];
			hotelPriceProviderList = new String[GlobalVariables.searchResult.length()];
			hotelAgodaPriceList = new int[GlobalVariables.searchResult.length()];
			hotelBookingcomPriceList = new int[GlobalVariables.searchResult.length()];
			hotelHotelscomPriceList = new int[GlobalVariables.searchResult.length()];
			hotelExpediaPriceList = new int[GlobalVariables.searchResult.length()];
			hotelAsiaroomsPriceList = new int[GlobalVariables.searchResult.length()];
			hotelPromotionList = new boolean[GlobalVariables.searchResult.length()];
			hotelPromotionTypeList = new String[GlobalVariables.searchResult.length()];
			hotelPromotionValueList = new int[GlobalVariables.searchResult.length()];
			
			for (int counter=0; counter < GlobalVariables.searchResult.length(); counter++) {
				// The catch covers one hotel at a time: if a key is missing, that hotel keeps the
				// values read so far and defaults (0, false or null) for the rest, and the loop
				// goes on to the next one.
				try {
					// Each element is read as a string and parsed again into its own JSONObject.
					JSONObject hotel = new JSONObject(GlobalVariables.searchResult.getString(counter));
					
					hotelList[counter] = hotel.getInt("id");
					hotelNameList[counter] = hotel.getString("name");
					hotelAddressList[counter] = hotel.getString("address");
					hotelDistanceList[counter] = hotel.getInt("distance");
					hotelDistanceUnitList[counter] = hotel.getString("distance_unit");
					hotelStarList[counter] = hotel.getString("star");
					hotelPhotoURLList[counter] = hotel.getString("small_photo_url");
					hotelCurrencySymbolList[counter] = hotel.getString("currency_symbol");
					hotelPriceAvailableList[counter] = hotel.getBoolean("price_available");
					hotelPublishPriceList[counter] = hotel.getInt("publish_price");
					hotelPriceList[counter] = hotel.getInt("price");
					// A JSON null price provider is stored as an empty string instead of being
					// passed to getString.
					if (hotel.get("price_provider") != JSONObject.NULL) {
						hotelPriceProviderList[counter] = hotel.getString("price_provider");
					} else {
						hotelPriceProviderList[counter] = "";
					}
					hotelAgodaPriceList[counter] = hotel.getInt("agoda_price");
					hotelBookingcomPriceList[counter] = hotel.getInt("bookingcom_price");
					hotelHotelscomPriceList[counter] = hotel.getInt("hotelscom_price");
					hotelExpediaPriceList[counter] = hotel.getInt("expedia_price");
					hotelAsiaroomsPriceList[counter] = hotel.getInt("asiarooms_price");
					hotelPromotionList[counter] = hotel.getBoolean("promotion");
					// The same null check applies to the promotion type, which becomes an empty
					// string.
					if (hotel.get("promotion_type") != JSONObject.NULL) {
						hotelPromotionTypeList[counter] = hotel.getString("promotion_type");
					} else {
						hotelPromotionTypeList[counter] = "";
					}
					// A null promotion value becomes 0, so the int array always holds a number.
					if (hotel.get("promotion_value") != JSONObject.NULL) {
						hotelPromotionValueList[counter] = hotel.getInt("promotion_value");
					} else {
						hotelPromotionValueList[counter] = 0;
					}
				} catch (JSONException e) {}
			}
		}
		
		// Cleared once parsing ends; setInitial set it before the first search so that scrolling
		// cannot page until this point.
		bLoadMore = false;
	}
	
	/**
	 * Started on its own thread by the scroll listener, but it only hands updateSearchHotel to the
	 * UI thread.
	 */
	private Runnable loadMoreListItems = new Runnable() {
	    public void run() {
			runOnUiThread(updateSearchHotel);
	    }
	};
	
	private Runnable updateSearchHotel = new Runnable() {
	    public void run() {
	    	// Sends the current query, dates, filters, sort order and location together with
	    	// mOffset and mLimit. The outcome arrives through didURLLoadSucceed or
	    	// didURLLoadError.
	    	gc.getUpdateSearchHotel(mQuery, mCheck_In_Date, mCheck_Out_Date, mPrices, mStars, mFeatures, mSort_By, GlobalVariables.latitude, GlobalVariables.longitude, mOffset, mLimit);
	    }
	};
	
	/**
	 * Parses a page from GlobalVariables.updsearchResult into temporary arrays with the same
	 * per-hotel rules as populateData, gives the display fields to the adapter, and concatenates
	 * every temporary array onto its member array. With 20 rows loaded and a page of 10, all
	 * arrays reach length 30, so row 25 still reads index 25. A null or empty page changes
	 * nothing.
	 */
	private void updateData() {
		if (GlobalVariables.updsearchResult != null && GlobalVariables.updsearchResult.length() > 0) {
			int[] _hotelList = new int[GlobalVariables.updsearchResult.length()];
			String[] _hotelNameList = new String[GlobalVariables.updsearchResult.length()];
			String[] _hotelAddressList = new String[GlobalVariables.updsearchResult.length()];
			int[] _hotelDistanceList = new int[GlobalVariables.updsearchResult.length()];
			String[] _hotelDistanceUnitList = new String[GlobalVariables.updsearchResult.length()];
			String[] _hotelPhotoURLList = new String[GlobalVariables.updsearchResult.length()];
			String[] _hotelStarList = new String[GlobalVariables.updsearchResult.length()];
			boolean[] _hotelPriceAvailableList = new boolean[GlobalVariables.updsearchResult.length()];
			String[] _hotelCurrencySymbolList = new String[GlobalVariables.updsearchResult.length()];
			int[] _hotelPriceList = new int[GlobalVariables.updsearchResult.length()];
			boolean[] _hotelPromotionList = new boolean[GlobalVariables.updsearchResult.length()];
			String[] _hotelPromotionTypeList = new String[GlobalVariables.updsearchResult.length()];
			int[] _hotelPromotionValueList = new int[GlobalVariables.updsearchResult.length()];
			int[] _hotelPublishPriceList = new int[GlobalVariables.updsearchResult.length()];
			String[] _hotelPriceProviderList = new String[GlobalVariables.updsearchResult.length()];
			int[] _hotelAgodaPriceList = new int[GlobalVariables.updsearchResult.length()];
			int[] _hotelBookingcomPriceList = new int[GlobalVariables.updsearchResult.length()];
			int[] _hotelHotelscomPriceList = new int[GlobalVariables.updsearchResult.length()];
			int[] _hotelExpediaPriceList = new int[GlobalVariables.updsearchResult.length()];
			int[] _hotelAsiaroomsPriceList = new int[GlobalVariables.updsearchResult.length()];
			
			for (int counter=0; counter < GlobalVariables.updsearchResult.length(); counter++) {
				try {
					JSONObject hotel = new JSONObject(GlobalVariables.updsearchResult.getString(counter));
					
					_hotelList[counter] = hotel.getInt("id");
					_hotelNameList[counter] = hotel.getString("name");
					_hotelAddressList[counter] = hotel.getString("address");
					_hotelDistanceList[counter] = hotel.getInt("distance");
					_hotelDistanceUnitList[counter] = hotel.getString("distance_unit");
					_hotelStarList[counter] = hotel.getString("star");
					_hotelPhotoURLList[counter] = hotel.getString("small_photo_url");
					_hotelCurrencySymbolList[counter] = hotel.getString("currency_symbol");
					_hotelPriceAvailableList[counter] = hotel.getBoolean("price_available");
					_hotelPublishPriceList[counter] = hotel.getInt("publish_price");
					_hotelPriceList[counter] = hotel.getInt("price");
					if (hotel.get("price_provider") != JSONObject.NULL) {
						_hotelPriceProviderList[counter] = hotel.getString("price_provider");
					} else {
						_hotelPriceProviderList[counter] = "";
					}
					_hotelAgodaPriceList[counter] = hotel.getInt("agoda_price");
					_hotelBookingcomPriceList[counter] = hotel.getInt("bookingcom_price");
					_hotelHotelscomPriceList[counter] = hotel.getInt("hotelscom_price");
					_hotelExpediaPriceList[counter] = hotel.getInt("expedia_price");
					_hotelAsiaroomsPriceList[counter] = hotel.getInt("asiarooms_price");
					_hotelPromotionList[counter] = hotel.getBoolean("promotion");
					if (hotel.get("promotion_type") != JSONObject.NULL) {
						_hotelPromotionTypeList[counter] = hotel.getString("promotion_type");
					} else {
						_hotelPromotionTypeList[counter] = "";
					}
					if (hotel.get("promotion_value") != JSONObject.NULL) {
						_hotelPromotionValueList[counter] = hotel.getInt("promotion_value");
					} else {
						_hotelPromotionValueList[counter] = 0;
					}
				} catch (JSONException e) {}
			}
			
			// The adapter receives only the fields it displays; the rest live in the member
			// arrays, which onItemClick reads by position.
			listAdapter.addItems(_hotelNameList, _hotelAddressList, _hotelDistanceList, _hotelDistanceUnitList, _hotelPhotoURLList, _hotelStarList, _hotelPriceAvailableList, _hotelCurrencySymbolList, _hotelPriceList, _hotelPromotionList);
			listAdapter.notifyDataSetChanged();
			// Each member array is replaced by the result of copyAddArray, with the old contents
			// passed first and the new page second, matching the order in which addItems extends
			// the adapter's rows.
			hotelList = GlobalVariables.copyAddArray(hotelList, _hotelList);
			hotelNameList = GlobalVariables.copyAddArray(hotelNameList, _hotelNameList);
			hotelAddressList = GlobalVariables.copyAddArray(hotelAddressList, _hotelAddressList);
			hotelDistanceList = GlobalVariables.copyAddArray(hotelDistanceList, _hotelDistanceList);
			hotelDistanceUnitList = GlobalVariables.copyAddArray(hotelDistanceUnitList, _hotelDistanceUnitList);
			hotelPhotoURLList = GlobalVariables.copyAddArray(hotelPhotoURLList, _hotelPhotoURLList);
			hotelStarList = GlobalVariables.copyAddArray(hotelStarList, _hotelStarList);
			hotelPriceAvailableList = GlobalVariables.copyAddArray(hotelPriceAvailableList, _hotelPriceAvailableList);
			hotelCurrencySymbolList = GlobalVariables.copyAddArray(hotelCurrencySymbolList, _hotelCurrencySymbolList);
			hotelPriceList = GlobalVariables.copyAddArray(hotelPriceList, _hotelPriceList);
			hotelPromotionList = GlobalVariables.copyAddArray(hotelPromotionList, _hotelPromotionList);
			hotelPromotionTypeList = GlobalVariables.copyAddArray(hotelPromotionTypeList, _hotelPromotionTypeList);
			hotelPromotionValueList = GlobalVariables.copyAddArray(hotelPromotionValueList, _hotelPromotionValueList);
			hotelPublishPriceList = GlobalVariables.copyAddArray(hotelPublishPriceList, _hotelPublishPriceList);
			hotelPriceProviderList = GlobalVariables.copyAddArray(hotelPriceProviderList, _hotelPriceProviderList);
			hotelAgodaPriceList = GlobalVariables.copyAddArray(hotelAgodaPriceList, _hotelAgodaPriceList);
			hotelBookingcomPriceList = GlobalVariables.copyAddArray(hotelBookingcomPriceList, _hotelBookingcomPriceList);
			hotelHotelscomPriceList = GlobalVariables.copyAddArray(hotelHotelscomPriceList, _hotelHotelscomPriceList);
			hotelExpediaPriceList = GlobalVariables.copyAddArray(hotelExpediaPriceList, _hotelExpediaPriceList);
			hotelAsiaroomsPriceList = GlobalVariables.copyAddArray(hotelAsiaroomsPriceList, _hotelAsiaroomsPriceList);
		}
	}
	
	/**
	 * Must run on the UI thread. An empty result removes the adapter and shows the notice layout.
	 */
	private void bindData() {
		// A non-empty result rebuilds the adapter through LoadListView. An empty one detaches the
		// adapter so that no stale rows stay behind the notice layout.
		if (GlobalVariables.searchResult != null && GlobalVariables.searchResult.length() > 0) {
			new LoadListView().execute();
			lst_Hotel.setVisibility(View.VISIBLE);
			lay_Notify.setVisibility(View.GONE);
		} else {
			lst_Hotel.setAdapter(null);
			lst_Hotel.setVisibility(View.GONE);
			lay_Notify.setVisibility(View.VISIBLE);
		}
		// The spinner stops in both cases; with results it stops before LoadListView has attached
		// the new adapter.
		stopLoading();
	}
	
	/**
	 * doInBackground does nothing, so the only effect of this task is that onPostExecute builds
	 * the adapter on the UI thread after bindData has returned.
	 */
	private class LoadListView extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		@Override
		protected Void doInBackground(Void... unused) {
			return null;
		}
		
		protected void onPostExecute(Void unused) {
			// Builds the adapter from the arrays that populateData has just replaced, using the
			// static instance set in onCreate as its Context.
			listAdapter = new ListAdapter(dialog, hotelNameList, hotelAddressList, hotelDistanceList, hotelDistanceUnitList, hotelPhotoURLList, hotelStarList, hotelPriceAvailableList, hotelCurrencySymbolList, hotelPriceList, hotelPromotionList);
			lst_Hotel.setAdapter(listAdapter);
			// Taps are allowed again only here, once the adapter rows and the parallel arrays
			// describe the same result.
			bSearching = false;
		}
	}
	
	private void setCalendarPopupWindow() {
		// The grid starts on the check-in month. set(year, month, 1) changes only the date fields,
		// so the time of day of getInstance is kept.
		mCCheck = Calendar.getInstance();
		mCCheck.set(mCCheck_In_Date.get(mCCheck_In_Date.YEAR), mCCheck_In_Date.get(mCCheck_In_Date.MONTH), 1);
		
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		viCalendar = inflater.inflate(R.layout.calendarviewcontroller, null, false);
		RelativeLayout lay_Calendar = (RelativeLayout) viCalendar.findViewById(R.id.lay_Calendar);
		lbl_Calendar_Month = (TextView) viCalendar.findViewById(R.id.lbl_Calendar_Month);
		
		ImageButton btn_Calendar_Previous = (ImageButton) viCalendar.findViewById(R.id.btn_Calendar_Previous);
		btn_Calendar_Previous.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) 
			{
				// In January the previous step goes to December of the year before, day 1; in any
				// other month only the month is decreased.
				if(mCCheck.get(mCCheck.MONTH) == mCCheck.getActualMinimum(mCCheck.MONTH)) {
					mCCheck.set(mCCheck.get(mCCheck.YEAR)-1, mCCheck.getActualMaximum(mCCheck.MONTH), 1);	 
				} else {
					mCCheck.set(mCCheck.MONTH, mCCheck.get(mCCheck.MONTH)-1);
				}
				
				// While a first tap is pending, the month is redrawn with setNullCalendar, which
				// marks only that tap; otherwise refreshCalendar shows the committed stay.
				if (bSelectedDate) {
					setNullCalendar();
				} else {
					refreshCalendar();
				}
			}
		});
		ImageButton btn_Calendar_Next = (ImageButton) viCalendar.findViewById(R.id.btn_Calendar_Next);
		btn_Calendar_Next.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) 
			{
				// In December the next step goes to January of the following year, day 1; in any
				// other month only the month is increased.
				if(mCCheck.get(mCCheck.MONTH) == mCCheck.getActualMaximum(mCCheck.MONTH)) {
					mCCheck.set(mCCheck.get(mCCheck.YEAR)+1, mCCheck.getActualMinimum(mCCheck.MONTH), 1);	 
				} else {
					mCCheck.set(mCCheck.MONTH, mCCheck.get(mCCheck.MONTH)+1);
				}
				
				if (bSelectedDate) {
					setNullCalendar();
				} else {
					refreshCalendar();
				}
			}
		});
		ImageButton btn_Search = (ImageButton) viCalendar.findViewById(R.id.btn_Search);
		btn_Search.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) 
			{
				// A single pending tap is committed as a one-night stay: check-in is the tapped
				// day and check-out the day after. Tapping the 10th and pressing search gives the
				// 10th to the 11th, and writeLabelDate updates the strings that the search sends.
				if (bSelectedDate) {
					mCCheck_Out_Date.set(mCSelected_In_Date.get(mCSelected_In_Date.YEAR), mCSelected_In_Date.get(mCSelected_In_Date.MONTH), mCSelected_In_Date.get(mCSelected_In_Date.DAY_OF_MONTH));
					mCCheck_In_Date.set(mCSelected_In_Date.get(mCSelected_In_Date.YEAR), mCSelected_In_Date.get(mCSelected_In_Date.MONTH), mCSelected_In_Date.get(mCSelected_In_Date.DAY_OF_MONTH));
					mCCheck_Out_Date.add(Calendar.DAY_OF_MONTH, 1);
					setDifferentNight();
					refreshCalendar();
					
					writeLabelDate();
					bSelectedDate = false;
				}
				
				// The search runs even when the dates did not change. bSelectedDate is already
				// false here, so the dismiss listener that runs next changes nothing.
				doSearch();
				calendarWindow.dismiss();
				bPopup = false;
			}
		});
		
		bSelectedDate = false;
		// Every day button in the layout is named btn_Date_<row>_<column>, rows 1 to 6 and columns
		// 1 to 7, and looked up by name through getIdentifier.
		String identifier = "btn_Date_";
		
		for (int row=1;row<7;row++) {
			for (int column=1;column<8;column++) {
				final int res = GlobalVariables.getIdentifier(viCalendar.getContext(), identifier + row + "_" + column);
				final ImageButton btn_Date = (ImageButton) viCalendar.findViewById(res);
				btn_Date.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) 
					{
						// getResourceName returns the full "package:id/btn_Date_r_c" name;
						// setSelection splits it to recover the row and column and reads the day
						// from memoryDate.
						String name = viCalendar.getResources().getResourceName(btn_Date.getId());
						setSelection(name);
					}
				});
				// A long press commits a one-night stay on that day at once through setValidation
				// and drops any pending first tap. Returning true keeps the ordinary click from
				// also firing.
				btn_Date.setOnLongClickListener(new View.OnLongClickListener() {
					public boolean onLongClick(View v) {
						String name = viCalendar.getResources().getResourceName(btn_Date.getId());
						setValidation(name);
						bSelectedDate = false;
						return true;
					} 
				});
			}
		}
		
		// Day-of-month number shown in each cell of the 6 x 7 grid. It is filled by
		// setNullCalendar and refreshCalendar and must exist before the first refresh below;
		// setSelection and setValidation read it to turn a tapped button back into a day.
		memoryDate = new int[6][7];
		
		lbl_Calendar_Month.setText(GlobalVariables.getMonthFullName(mCheck_In_Date) + " " + GlobalVariables.getSeparateDate(mCheck_In_Date)[0]);
		setDifferentNight();
		refreshCalendar();
		
		lbl_Calendar_Month.setTypeface(normal_face);
		
		// A background drawable is set because a PopupWindow needs one before outside touches can
		// dismiss it.
		calendarWindow = new PopupWindow(viCalendar, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		calendarWindow.setBackgroundDrawable(new BitmapDrawable());
		calendarWindow.setContentView(lay_Calendar);
		calendarWindow.setFocusable(true);
		calendarWindow.update();
		// Dismissing with a single pending tap commits the same one-night stay as the search
		// button, but no search is started.
		calendarWindow.setOnDismissListener(new OnDismissListener() {   
		    public void onDismiss() {
		    	if (bSelectedDate) {
		    		mCCheck_Out_Date.set(mCSelected_In_Date.get(mCCheck_In_Date.YEAR), mCSelected_In_Date.get(mCCheck_In_Date.MONTH), mCSelected_In_Date.get(mCCheck_In_Date.DAY_OF_MONTH));
					mCCheck_In_Date.set(mCSelected_In_Date.get(mCCheck_In_Date.YEAR), mCSelected_In_Date.get(mCCheck_In_Date.MONTH), mCSelected_In_Date.get(mCCheck_In_Date.DAY_OF_MONTH));
					mCCheck_Out_Date.add(Calendar.DAY_OF_MONTH, 1);
					setDifferentNight();
					refreshCalendar();
					
					writeLabelDate();
					bSelectedDate = false;
		    	}
		    }
		});
	}

	/**
	 * The three radio buttons are kept mutually exclusive by hand. Tapping a row's image button
	 * checks its radio, and the check listener records the sort value, unchecks the other two,
	 * closes the popup and searches. Checking an already checked radio fires no listener, so
	 * choosing the current sort again starts no search.
	 */
	private void setSortPopupWindow() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View vi = inflater.inflate(R.layout.sortviewcontroller, null, false);
		RelativeLayout lay_Sort = (RelativeLayout) vi.findViewById(R.id.lay_Sort);
		
		TextView lbl_Sort_Price = (TextView) vi.findViewById(R.id.lbl_Sort_Price);
		ImageButton btn_Sort_Price = (ImageButton) vi.findViewById(R.id.btn_Sort_Price);
		final RadioButton rad_Sort_Price = (RadioButton) vi.findViewById(R.id.rad_Sort_Price);
		TextView lbl_Sort_Star = (TextView) vi.findViewById(R.id.lbl_Sort_Star);
		ImageButton btn_Sort_Star = (ImageButton) vi.findViewById(R.id.btn_Sort_Star);
		final RadioButton rad_Sort_Star = (RadioButton) vi.findViewById(R.id.rad_Sort_Star);
		TextView lbl_Sort_Distance = (TextView) vi.findViewById(R.id.lbl_Sort_Distance);
		ImageButton btn_Sort_Distance = (ImageButton) vi.findViewById(R.id.btn_Sort_Distance);
		final RadioButton rad_Sort_Distance = (RadioButton) vi.findViewById(R.id.rad_Sort_Distance);
		
		btn_Sort_Price.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) 
			{
				rad_Sort_Price.setChecked(true);
			}
		});
		rad_Sort_Price.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
            {
            	if (isChecked) {
            		mSort_By = sort_price;
            		// Unchecking the other radios calls their listeners with isChecked false,
            		// which do nothing.
            		rad_Sort_Star.setChecked(false);
            		rad_Sort_Distance.setChecked(false);
            		sortWindow.dismiss();
    				bPopup = false;
            		doSearch();
            	}
            }
        });
		btn_Sort_Star.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) 
			{
				rad_Sort_Star.setChecked(true);
			}
		});
		rad_Sort_Star.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
            {
            	if (isChecked) {
            		mSort_By = sort_star;
            		rad_Sort_Price.setChecked(false);
            		rad_Sort_Distance.setChecked(false);
            		sortWindow.dismiss();
    				bPopup = false;
            		doSearch();
            	}
            }
        });	
		btn_Sort_Distance.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) 
			{
				rad_Sort_Distance.setChecked(true);
			}
		});
		rad_Sort_Distance.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
            {
            	if (isChecked) {
            		mSort_By = sort_distance;
            		rad_Sort_Price.setChecked(false);
            		rad_Sort_Star.setChecked(false);
            		sortWindow.dismiss();
    				bPopup = false;
            		doSearch();
            	}
            }
        });
		
		lbl_Sort_Price.setTypeface(normal_face);
		lbl_Sort_Star.setTypeface(normal_face);
		lbl_Sort_Distance.setTypeface(normal_face);
		
		sortWindow = new PopupWindow(this);
		sortWindow.setContentView(lay_Sort);
		sortWindow.setFocusable(true);
		sortWindow.update();
	}
	
	/**
	 * Each of the three groups has specific buttons plus a catch-all button (btn_Harga_5,
	 * btn_Star_6, btn_Fasilitas_4). Button selection state mirrors the filter strings, so the
	 * catch-all is selected exactly when its string is empty. Taps only edit the strings; the
	 * search runs when the popup is dismissed.
	 */
	private void setFilterPopupWindow() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View vi = inflater.inflate(R.layout.filterviewcontroller, null, false);
		RelativeLayout lay_Filter = (RelativeLayout) vi.findViewById(R.id.lay_Filter);
		
		final ImageButton btn_Harga_1 = (ImageButton) vi.findViewById(R.id.btn_Harga_1);
		final ImageButton btn_Harga_2 = (ImageButton) vi.findViewById(R.id.btn_Harga_2);
		final ImageButton btn_Harga_3 = (ImageButton) vi.findViewById(R.id.btn_Harga_3);
		final ImageButton btn_Harga_4 = (ImageButton) vi.findViewById(R.id.btn_Harga_4);
		final ImageButton btn_Harga_5 = (ImageButton) vi.findViewById(R.id.btn_Harga_5);
		
		final ImageButton btn_Star_1 = (ImageButton) vi.findViewById(R.id.btn_Star_1);
		final ImageButton btn_Star_2 = (ImageButton) vi.findViewById(R.id.btn_Star_2);
		final ImageButton btn_Star_3 = (ImageButton) vi.findViewById(R.id.btn_Star_3);
		final ImageButton btn_Star_4 = (ImageButton) vi.findViewById(R.id.btn_Star_4);
		final ImageButton btn_Star_5 = (ImageButton) vi.findViewById(R.id.btn_Star_5);
		final ImageButton btn_Star_6 = (ImageButton) vi.findViewById(R.id.btn_Star_6);
		
		final ImageButton btn_Fasilitas_1 = (ImageButton) vi.findViewById(R.id.btn_Fasilitas_1);
		final ImageButton btn_Fasilitas_2 = (ImageButton) vi.findViewById(R.id.btn_Fasilitas_2);
		final ImageButton btn_Fasilitas_3 = (ImageButton) vi.findViewById(R.id.btn_Fasilitas_3);
		final ImageButton btn_Fasilitas_4 = (ImageButton) vi.findViewById(R.id.btn_Fasilitas_4);
		
		// The catch-all buttons start selected to match the empty filter strings.
		btn_Harga_5.setSelected(true);
		btn_Star_6.setSelected(true);
		btn_Fasilitas_4.setSelected(true);
		
		btn_Harga_1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) 
			{
				// Selecting a price range appends its token and deselects the catch-all.
				// Deselecting removes the token, and the catch-all comes back once nothing is
				// left.
				if (btn_Harga_1.isSelected()) {
					btn_Harga_1.setSelected(false);
					mPrices = mPrices.replace(filter_harga_1, "");
					if (mPrices.equals("")) {
						btn_Harga_5.setSelected(true);
					}
				} else {
					btn_Harga_1.setSelected(true);
					btn_Harga_5.setSelected(false);
					mPrices += filter_harga_1;
				}
			}
		});
		btn_Harga_2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) 
			{
				if (btn_Harga_2.isSelected()) {
					btn_Harga_2.setSelected(false);
					mPrices = mPrices.replace(filter_harga_2, "");
					if (mPrices.equals("")) {
						btn_Harga_5.setSelected(true);
					}
				} else {
					btn_Harga_2.setSelected(true);
					btn_Harga_5.setSelected(false);
					mPrices += filter_harga_2;
				}
			}
		});
		btn_Harga_3.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) 
			{
				if (btn_Harga_3.isSelected()) {
					btn_Harga_3.setSelected(false);
					mPrices = mPrices.replace(filter_harga_3, "");
					if (mPrices.equals("")) {
						btn_Harga_5.setSelected(true);
					}
				} else {
					btn_Harga_3.setSelected(true);
					btn_Harga_5.setSelected(false);
					mPrices += filter_harga_3;
				}
			}
		});
		btn_Harga_4.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) 
			{
				if (btn_Harga_4.isSelected()) {
					btn_Harga_4.setSelected(false);
					mPrices = mPrices.replace(filter_harga_4, "");
					if (mPrices.equals("")) {
						btn_Harga_5.setSelected(true);
					}
				} else {
					btn_Harga_4.setSelected(true);
					btn_Harga_5.setSelected(false);
					mPrices += filter_harga_4;
				}
			}
		});
		btn_Harga_5.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) 
			{
				// The catch-all only acts when it is not already selected: it deselects every
				// specific button and empties the string. Tapping it while selected changes
				// nothing, so it can be turned off only by choosing a specific button.
				if (!btn_Harga_5.isSelected()) {
					btn_Harga_5.setSelected(true);
					btn_Harga_1.setSelected(false);
					btn_Harga_2.setSelected(false);
					btn_Harga_3.setSelected(false);
					btn_Harga_4.setSelected(false);
					mPrices = "";
				} 
			}
		});
		
		btn_Star_1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) 
			{
				// Star buttons follow the same add/remove rules as the price buttons, using mStars
				// and btn_Star_6 as the catch-all.
				if (btn_Star_1.isSelected()) {
					btn_Star_1.setSelected(false);
					mStars = mStars.replace(filter_star_1, "");
					if (mStars.equals("")) {
						btn_Star_6.setSelected(true);
					}
				} else {
					btn_Star_1.setSelected(true);
					btn_Star_6.setSelected(false);
					mStars += filter_star_1;
				}
			}
		});
		btn_Star_2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) 
			{
				if (btn_Star_2.isSelected()) {
					btn_Star_2.setSelected(false);
					mStars = mStars.replace(filter_star_2, "");
					if (mStars.equals("")) {
						btn_Star_6.setSelected(true);
					}
				} else {
					btn_Star_2.setSelected(true);
					btn_Star_6.setSelected(false);
					mStars += filter_star_2;
				}
			}
		});
		btn_Star_3.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) 
			{
				if (btn_Star_3.isSelected()) {
					btn_Star_3.setSelected(false);
					mStars = mStars.replace(filter_star_3, "");
					if (mStars.equals("")) {
						btn_Star_6.setSelected(true);
					}
				} else {
					btn_Star_3.setSelected(true);
					btn_Star_6.setSelected(false);
					mStars += filter_star_3;
				}
			}
		});
		btn_Star_4.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) 
			{
				if (btn_Star_4.isSelected()) {
					btn_Star_4.setSelected(false);
					mStars = mStars.replace(filter_star_4, "");
					if (mStars.equals("")) {
						btn_Star_6.setSelected(true);
					}
				} else {
					btn_Star_4.setSelected(true);
					btn_Star_6.setSelected(false);
					mStars += filter_star_4;
				}
			}
		});
		btn_Star_5.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) 
			{
				if (btn_Star_5.isSelected()) {
					btn_Star_5.setSelected(false);
					mStars = mStars.replace(filter_star_5, "");
					if (mStars.equals("")) {
						btn_Star_6.setSelected(true);
					}
				} else {
					btn_Star_5.setSelected(true);
					btn_Star_6.setSelected(false);
					mStars += filter_star_5;
				}
			}
		});
		btn_Star_6.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) 
			{
				// Resets the star group to no filter: all five specific buttons are deselected and
				// mStars is emptied.
				if (!btn_Star_6.isSelected()) {
					btn_Star_6.setSelected(true);
					btn_Star_1.setSelected(false);
					btn_Star_2.setSelected(false);
					btn_Star_3.setSelected(false);
					btn_Star_4.setSelected(false);
					btn_Star_5.setSelected(false);
					mStars = "";
				} 
			}
		});

		btn_Fasilitas_1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) 
			{
				// Facility buttons follow the same rules, using mFeatures and btn_Fasilitas_4 as
				// the catch-all.
				if (btn_Fasilitas_1.isSelected()) {
					btn_Fasilitas_1.setSelected(false);
					mFeatures = mFeatures.replace(filter_fasilitas_1, "");
					if (mFeatures.equals("")) {
						btn_Fasilitas_4.setSelected(true);
					}
				} else {
					btn_Fasilitas_1.setSelected(true);
					btn_Fasilitas_4.setSelected(false);
					mFeatures += filter_fasilitas_1;
				}
			}
		});
		btn_Fasilitas_2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) 
			{
				if (btn_Fasilitas_2.isSelected()) {
					btn_Fasilitas_2.setSelected(false);
					mFeatures = mFeatures.replace(filter_fasilitas_2, "");
					if (mFeatures.equals("")) {
						btn_Fasilitas_4.setSelected(true);
					}
				} else {
					btn_Fasilitas_2.setSelected(true);
					btn_Fasilitas_4.setSelected(false);
					mFeatures += filter_fasilitas_2;
				}
			}
		});
		btn_Fasilitas_3.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) 
			{
				if (btn_Fasilitas_3.isSelected()) {
					btn_Fasilitas_3.setSelected(false);
					mFeatures = mFeatures.replace(filter_fasilitas_3, "");
					if (mFeatures.equals("")) {
						btn_Fasilitas_4.setSelected(true);
					}
				} else {
					btn_Fasilitas_3.setSelected(true);
					btn_Fasilitas_4.setSelected(false);
					mFeatures += filter_fasilitas_3;
				}
			}
		});
		btn_Fasilitas_4.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) 
			{
				// Resets the facility group: the three specific buttons are deselected and
				// mFeatures is emptied.
				if (!btn_Fasilitas_4.isSelected()) {
					btn_Fasilitas_4.setSelected(true);
					btn_Fasilitas_1.setSelected(false);
					btn_Fasilitas_2.setSelected(false);
					btn_Fasilitas_3.setSelected(false);
					mFeatures = "";
				} 
			}
		});
		
		filterWindow = new PopupWindow(this);
		filterWindow.setContentView(lay_Filter);
		filterWindow.setFocusable(true);
		filterWindow.update();
		// Every dismissal starts a search with the current filter strings, whether or not anything
		// changed, including a dismissal by the Back handling in dispatchKeyEvent.
		filterWindow.setOnDismissListener(new OnDismissListener() {   
		    public void onDismiss() {
		    	doSearch();
		    }
		});
	}
	
	private void doCalendar() {
		// The popup is first shown anchored at the bottom-left of lay_Search, then update(x, y,
		// width, height) moves and resizes it to fixed pixel values.
		calendarWindow.showAtLocation((View) findViewById(R.id.lay_Search), Gravity.BOTTOM | Gravity.LEFT, 0, 0);
		calendarWindow.update(0, 45, 480, 565);
		// Set so that the next Back press closes this popup instead of leaving the screen.
		bPopup = true;
	}
	
	private void doSort() {
		sortWindow.showAtLocation((View) findViewById(R.id.lay_Search), Gravity.BOTTOM | Gravity.LEFT, 0, 0);
		// The sort popup gets its own fixed pixel position and size in the same way.
		sortWindow.update(0, 45, 330, 195);
		bPopup = true;
	}
	
	private void doFilter() {
		// The filter popup is anchored at the bottom-centre before being moved and sized to fixed
		// pixel values.
		filterWindow.showAtLocation((View) findViewById(R.id.lay_Search), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		filterWindow.update(0, 45, 480, 245);
		bPopup = true;
	}
	
	private void doSearch() {
		// bSearching is set before the worker starts, so row taps are ignored from now until
		// LoadListView binds the new result. Every call starts a new thread running searchQuery.
		startLoading();
		bSearching = true;
		Thread thread =  new Thread(null, searchQuery);
        thread.start();
	}
	
	/**
	 * While typing, the box widens and the date labels and calendar button are hidden.
	 * lostFocusText restores them and hides the keyboard.
	 */
	private void focusText() {
		txt_Search.bringToFront();
		// Widens the box to 390 pixels while typing; lostFocusText sets it back to 180.
		txt_Search.getLayoutParams().width = 390;
		showHideOnText(View.GONE);
	}
	
	private void lostFocusText() {
		txt_Search.getLayoutParams().width = 180;
		// The keyboard is hidden using the box's window token, and clearFocus then removes focus
		// from the box.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE); 
		imm.hideSoftInputFromWindow(txt_Search.getWindowToken(), 0);
		txt_Search.clearFocus(); 
		showHideOnText(View.VISIBLE);
	}
	
	/**
	 * Applies one visibility to the check-in and check-out labels and the calendar button, which
	 * share the row with the search box.
	 */
	private void showHideOnText(int visibility) {
		lbl_Checkin.setVisibility(visibility);
		lbl_Checkin_Date.setVisibility(visibility);
		lbl_Checkin_Day.setVisibility(visibility);
		lbl_Checkin_Month.setVisibility(visibility);
		lbl_Checkout.setVisibility(visibility);
		lbl_Checkout_Date.setVisibility(visibility);
		lbl_Checkout_Day.setVisibility(visibility);
		lbl_Checkout_Month.setVisibility(visibility);
		btn_Calendar.setVisibility(visibility);
	}
	
	private void startLookUpLocation() {
		// A new controller is created for each lookup, with this activity as its callback; both
		// callbacks start the search.
		locController = new LocationController();
		locController.setLocationCallback(this);
		locController.loadLocation(getApplicationContext());
	}
	
	private void startLoading() {
		// The logo spins about the pivot (28, 28) in pixels, one turn every 700 ms, linearly and
		// without end, until stopLoading clears the animation.
		RotateAnimation anim = new RotateAnimation(0.0f, 360.0f , 28, 28);
		anim.setInterpolator(new LinearInterpolator());
		anim.setRepeatCount(Animation.INFINITE);
		anim.setDuration(700);

		imgLogo.startAnimation(anim);
	}
	
	private void stopLoading() {
		// Clearing the view's animation ends the spin started by startLoading.
		imgLogo.setAnimation(null);
	}
	
	// Function of Calendar
	private void setNullCalendar() {
    	// Draws the month of mCCheck during a pending pick, marking only mCSelected_In_Date with
    	// the "put" drawable. Cells from the adjacent months use the disabled drawable, and days
    	// of this month go through checkUnableCalendar.
    	String check_date = GlobalVariables.getStringFromCalendar(mCCheck);
    	lbl_Calendar_Month.setText(GlobalVariables.getMonthFullName(check_date) + " " + GlobalVariables.getSeparateDate(check_date)[0]);
    	
    	int days_in_month = mCCheck.getActualMaximum(Calendar.DAY_OF_MONTH);
    	// DAY_OF_WEEK of the 1st, counting from Sunday (1) to Saturday (7); that day sits in
    	// column running_day, so running_day - 1 leading cells show the previous month.
    	int running_day = mCCheck.get(Calendar.DAY_OF_WEEK);
    	int days_in_this_week = 1;
    	String identifier = "btn_Date_";
    	int counter = 0;
    	int row = 0, column = 0;
    	
    	Calendar calendarLastMonth = Calendar.getInstance();
		calendarLastMonth.set(mCCheck.get(mCCheck.YEAR), mCCheck.get(mCCheck.MONTH), 1);
		calendarLastMonth.add(Calendar.MONTH, -1);
		int last_days_in_month = calendarLastMonth.getActualMaximum(Calendar.DAY_OF_MONTH);
		// The first leading cell shows the previous month's length minus (running_day - 2). For a
		// month starting on Wednesday (4) after a 30-day month this gives 28, so the leading cells
		// read 28, 29, 30.
		last_days_in_month -= running_day-2;
		
    	//set prev month
    	for(counter = 0; counter < running_day-1; counter++)
    	{
    		if (counter%6 == 0 && counter != 0) {
    			row++;
    			column=0;
    		}
    		memoryDate[row][column] = last_days_in_month;
    		
    		int res = GlobalVariables.getIdentifier(viCalendar.getContext(), identifier + (row+1) + "_" + (column+1));
			ImageButton btn_Date = (ImageButton) viCalendar.findViewById(res);
			
    		// A leading cell is marked only when the pending tap falls in the previous month on
    		// exactly that day.
    		if (mCSelected_In_Date.get(mCCheck_In_Date.YEAR) == calendarLastMonth.get(calendarLastMonth.YEAR) && mCSelected_In_Date.get(mCCheck_In_Date.MONTH) == calendarLastMonth.get(calendarLastMonth.MONTH) && mCSelected_In_Date.get(mCCheck_In_Date.DAY_OF_MONTH) ==  last_days_in_month) {
    			btn_Date.setBackgroundResource(GlobalVariables.getPutCalendarDrawable(last_days_in_month));
    		} else {
    			btn_Date.setBackgroundResource(GlobalVariables.getDisableCalendarDrawable(last_days_in_month));
    		}
    		
    		last_days_in_month++;
    		column++;
    		days_in_this_week++;
    	}
    	if (running_day == 0) running_day = 1;
    	
    	//set current month
    	for (counter = 1; counter <= days_in_month; counter++) {
    		// After seven cells the column wraps to the start of the next row.
    		if (column >= 7) {
    			row++;
    	    	column=0;
    		}
    		
    		// The plain day number is stored, so the grid alone cannot tell which month a cell
    		// belongs to; setSelection infers it from the row.
    		memoryDate[row][column] = counter;
    		
    		int res = GlobalVariables.getIdentifier(viCalendar.getContext(), identifier + (row+1) + "_" + (column+1));
			ImageButton btn_Date = (ImageButton) viCalendar.findViewById(res);
			
    		// The pending tap gets the "put" drawable; every other day of this month gets
    		// checkUnableCalendar's choice, which greys out the past.
    		if (mCSelected_In_Date.get(mCCheck_In_Date.YEAR) == mCCheck.get(mCCheck.YEAR) && mCSelected_In_Date.get(mCCheck_In_Date.MONTH) == mCCheck.get(mCCheck.MONTH) && mCSelected_In_Date.get(mCCheck_In_Date.DAY_OF_MONTH) ==  counter) {
    			btn_Date.setBackgroundResource(GlobalVariables.getPutCalendarDrawable(counter));
    		} else { //check unable to pick date
    			btn_Date.setBackgroundResource(checkUnableCalendar(counter));
    		}
    		
    		// days_in_this_week goes back to 1 after each Saturday, so after the loop it is one
    		// more than the number of cells used in the last row. A 31-day month starting
    		// Wednesday ends with 6 cells in that row, giving 7.
    		if (running_day == 7) {
    			running_day = 0;
    			days_in_this_week = 0;
    		}
    		
    		column++;
    		days_in_this_week++;
    		running_day++;
    	}
    	
    	//set next month
    	Calendar calendarNextMonth = Calendar.getInstance();
		calendarNextMonth.set(mCCheck.get(mCCheck.YEAR), mCCheck.get(mCCheck.MONTH), 1);
		calendarNextMonth.add(Calendar.MONTH, 1);
		int end_running_day = 0;
		
		// 8 - days_in_this_week is the number of empty cells left in the last row; with 7 it fills
		// one cell with the 1st of the next month. A value of 1 means the month ended on Saturday
		// and the row is full.
		if(days_in_this_week < 8 && days_in_this_week != 1){
			for(counter = 1; counter <= (8-days_in_this_week); counter++)
			{
				memoryDate[row][column] = counter;
				
				int res = GlobalVariables.getIdentifier(viCalendar.getContext(), identifier + (row+1) + "_" + (column+1));
				ImageButton btn_Date = (ImageButton) viCalendar.findViewById(res);
				
	    		if (mCSelected_In_Date.get(mCSelected_In_Date.YEAR) == calendarNextMonth.get(calendarNextMonth.YEAR) && mCSelected_In_Date.get(mCSelected_In_Date.MONTH) == calendarNextMonth.get(calendarNextMonth.MONTH) && mCSelected_In_Date.get(mCSelected_In_Date.DAY_OF_MONTH) ==  counter) {
	    			btn_Date.setBackgroundResource(GlobalVariables.getPutCalendarDrawable(counter));
	    		} else {
	    			btn_Date.setBackgroundResource(GlobalVariables.getDisableCalendarDrawable(counter));
	    		}
				
				// Remembers which next-month day comes after the last trailing cell, so the extra
				// row below continues from it.
				end_running_day = counter + 1;
				
				column++;
			}			
		}

	    //fill the following row with next month days
    	if (row<5) {
    		// When the month ends before the sixth row, one more row is filled with the next seven
    		// days of the next month, starting after the trailing cells or at the 1st.
    		row++;
	    	column=0;
	    	if (end_running_day == 0) end_running_day = 1;
			for(counter = end_running_day; counter <= end_running_day+6; counter++)
			{
				memoryDate[row][column] = counter;
				
				int res = GlobalVariables.getIdentifier(viCalendar.getContext(), identifier + (row+1) + "_" + (column+1));
				ImageButton btn_Date = (ImageButton) viCalendar.findViewById(res);
				
				if (mCSelected_In_Date.get(mCSelected_In_Date.YEAR) == calendarNextMonth.get(calendarNextMonth.YEAR) && mCSelected_In_Date.get(mCSelected_In_Date.MONTH) == calendarNextMonth.get(calendarNextMonth.MONTH) && mCSelected_In_Date.get(mCSelected_In_Date.DAY_OF_MONTH) ==  counter) {
	    			btn_Date.setBackgroundResource(GlobalVariables.getPutCalendarDrawable(counter));
	    		} else {
	    			btn_Date.setBackgroundResource(GlobalVariables.getDisableCalendarDrawable(counter));
	    		}
				
				column++;
			}	
    	}
    }
    
	private void refreshCalendar() {
    	// Draws the month of mCCheck with the committed stay highlighted. The grid layout and
    	// memoryDate are filled exactly as in setNullCalendar, but each cell's drawable is chosen
    	// by comparing years, months and days of that cell with mCCheck_In_Date and
    	// mCCheck_Out_Date.
    	String check_date = GlobalVariables.getStringFromCalendar(mCCheck);
    	lbl_Calendar_Month.setText(GlobalVariables.getMonthFullName(check_date) + " " + GlobalVariables.getSeparateDate(check_date)[0]);
    	
    	int days_in_month = mCCheck.getActualMaximum(Calendar.DAY_OF_MONTH);
    	int running_day = mCCheck.get(Calendar.DAY_OF_WEEK);
    	int days_in_this_week = 1;
    	String identifier = "btn_Date_";
    	int counter = 0;
    	int row = 0, column = 0;
    	
    	Calendar calendarLastMonth = Calendar.getInstance();
		calendarLastMonth.set(mCCheck.get(mCCheck.YEAR), mCCheck.get(mCCheck.MONTH), 1);
		calendarLastMonth.add(Calendar.MONTH, -1);
		int last_days_in_month = calendarLastMonth.getActualMaximum(Calendar.DAY_OF_MONTH);
		last_days_in_month -= running_day-2;
    	
    	Calendar calendarChecked = Calendar.getInstance();
    	// calendarChecked is check-in moved forward by getDiffDate(out, in), the same value that
    	// setDifferentNight shows as the night count; the branches below compare its year and
    	// month with the cell's month.
    	calendarChecked.set(mCCheck_In_Date.get(mCCheck_In_Date.YEAR), mCCheck_In_Date.get(mCCheck_In_Date.MONTH), mCCheck_In_Date.get(mCCheck_In_Date.DAY_OF_MONTH));
    	calendarChecked.add(Calendar.DAY_OF_MONTH, (int) GlobalVariables.getDiffDate(mCCheck_Out_Date, mCCheck_In_Date));
	
    	//set prev month
    	for(counter = 0; counter < running_day-1; counter++)
    	{
    		if (counter%6 == 0 && counter != 0) {
    			row++;
    			column=0;
    		}
    		memoryDate[row][column] = last_days_in_month;
    		
    		int res = GlobalVariables.getIdentifier(viCalendar.getContext(), identifier + (row+1) + "_" + (column+1));
			ImageButton btn_Date = (ImageButton) viCalendar.findViewById(res);
			
    		// Leading cells use the selected drawable when they fall inside the stay as judged by
    		// these month comparisons and the disabled drawable otherwise. They never use
    		// checkUnableCalendar, because that method only looks at days of mCCheck's month.
    		if (mCCheck_In_Date.get(mCCheck_In_Date.YEAR) == calendarLastMonth.get(calendarLastMonth.YEAR) && mCCheck_In_Date.get(mCCheck_In_Date.MONTH) == calendarLastMonth.get(calendarLastMonth.MONTH) && mCCheck_In_Date.get(mCCheck_In_Date.DAY_OF_MONTH) <=  last_days_in_month) {
    			if (mCCheck_Out_Date.get(mCCheck_Out_Date.YEAR) == calendarLastMonth.get(calendarLastMonth.YEAR) && mCCheck_Out_Date.get(mCCheck_Out_Date.MONTH) == calendarLastMonth.get(calendarLastMonth.MONTH) && mCCheck_Out_Date.get(mCCheck_Out_Date.DAY_OF_MONTH) >= last_days_in_month) {
    				btn_Date.setBackgroundResource(GlobalVariables.getSelectedCalendarDrawable(last_days_in_month));
    			} else if (calendarChecked.get(calendarChecked.YEAR) == calendarLastMonth.get(calendarLastMonth.YEAR) && calendarChecked.get(calendarChecked.MONTH) == calendarLastMonth.get(calendarLastMonth.MONTH)) {
        			btn_Date.setBackgroundResource(GlobalVariables.getDisableCalendarDrawable(last_days_in_month));
        		} else if (calendarChecked.get(calendarChecked.YEAR) < mCCheck_Out_Date.get(mCCheck_Out_Date.YEAR) && calendarChecked.get(calendarChecked.MONTH) < mCCheck_Out_Date.get(mCCheck_Out_Date.MONTH)) {
        			btn_Date.setBackgroundResource(GlobalVariables.getDisableCalendarDrawable(last_days_in_month));
        		} else if (mCCheck_In_Date.get(mCCheck_In_Date.DAY_OF_MONTH) <= last_days_in_month) {
        			btn_Date.setBackgroundResource(GlobalVariables.getSelectedCalendarDrawable(last_days_in_month));
        		} else {
        			btn_Date.setBackgroundResource(GlobalVariables.getDisableCalendarDrawable(last_days_in_month));
        		}
    		} else {
	    		if (calendarLastMonth.get(calendarLastMonth.YEAR) < mCCheck_Out_Date.get(mCCheck_Out_Date.YEAR)) {
	    			if (calendarLastMonth.get(calendarLastMonth.YEAR) == mCCheck_In_Date.get(mCCheck_In_Date.YEAR) && calendarLastMonth.get(calendarLastMonth.MONTH) > mCCheck_In_Date.get(mCCheck_In_Date.MONTH)) {
	    				btn_Date.setBackgroundResource(GlobalVariables.getSelectedCalendarDrawable(last_days_in_month));
	    			} else {
	    				btn_Date.setBackgroundResource(GlobalVariables.getDisableCalendarDrawable(last_days_in_month));
	    			}
	    		} else if (calendarLastMonth.get(calendarLastMonth.YEAR) == mCCheck_Out_Date.get(mCCheck_Out_Date.YEAR) && calendarLastMonth.get(calendarLastMonth.MONTH) < mCCheck_Out_Date.get(mCCheck_Out_Date.MONTH)) {
	    			if (calendarLastMonth.get(calendarLastMonth.YEAR) == mCCheck_In_Date.get(mCCheck_In_Date.YEAR) && calendarLastMonth.get(calendarLastMonth.MONTH) > mCCheck_In_Date.get(mCCheck_In_Date.MONTH)) {
	    				btn_Date.setBackgroundResource(GlobalVariables.getSelectedCalendarDrawable(last_days_in_month));
	    			} else if(calendarLastMonth.get(calendarLastMonth.YEAR) > mCCheck_In_Date.get(mCCheck_In_Date.YEAR)) {
	    				btn_Date.setBackgroundResource(GlobalVariables.getSelectedCalendarDrawable(last_days_in_month));
	    			} else {
	    				btn_Date.setBackgroundResource(GlobalVariables.getDisableCalendarDrawable(last_days_in_month));
	    			}
	    		} else {
	    			btn_Date.setBackgroundResource(GlobalVariables.getDisableCalendarDrawable(last_days_in_month));
	    		}
    		}
    		
    		last_days_in_month++;
    		column++;
    		days_in_this_week++;
    	}
    	if (running_day == 0) running_day = 1;
    	
    	//set current month
    	for (counter = 1; counter <= days_in_month; counter++) {
    		if (column >= 7) {
    			row++;
    	    	column=0;
    		}
    		
    		memoryDate[row][column] = counter;
    		
    		int res = GlobalVariables.getIdentifier(viCalendar.getContext(), identifier + (row+1) + "_" + (column+1));
			ImageButton btn_Date = (ImageButton) viCalendar.findViewById(res);
			
    		// A current-month day gets the selected drawable when the year, month and day
    		// comparisons place it between check-in and check-out. Other days go through
    		// checkUnableCalendar, so past days still show as unavailable.
    		if (mCCheck.get(mCCheck.YEAR) == mCCheck_In_Date.get(mCCheck_In_Date.YEAR) && mCCheck.get(mCCheck.MONTH) == mCCheck_In_Date.get(mCCheck_In_Date.MONTH) && mCCheck_In_Date.get(mCCheck_In_Date.DAY_OF_MONTH) <=  counter) {
    			if (mCCheck.get(mCCheck.YEAR) == mCCheck_Out_Date.get(mCCheck_Out_Date.YEAR) && mCCheck.get(mCCheck.MONTH) == mCCheck_Out_Date.get(mCCheck_Out_Date.MONTH) && mCCheck_Out_Date.get(mCCheck_Out_Date.DAY_OF_MONTH) >= counter) {
    				btn_Date.setBackgroundResource(GlobalVariables.getSelectedCalendarDrawable(counter));
    			} else if (calendarChecked.get(calendarChecked.YEAR) == mCCheck.get(mCCheck.YEAR) && calendarChecked.get(calendarChecked.MONTH) == mCCheck.get(mCCheck.MONTH)) {
        			btn_Date.setBackgroundResource(checkUnableCalendar(counter));
        		} else if (calendarChecked.get(calendarChecked.YEAR) < mCCheck_Out_Date.get(mCCheck_Out_Date.YEAR) && calendarChecked.get(calendarChecked.MONTH) < mCCheck_Out_Date.get(mCCheck_Out_Date.MONTH)) {
        			btn_Date.setBackgroundResource(checkUnableCalendar(counter));
        		} else if (mCCheck_In_Date.get(mCCheck_In_Date.DAY_OF_MONTH) <= counter) {
        			btn_Date.setBackgroundResource(GlobalVariables.getSelectedCalendarDrawable(counter));
        		} else {
        			btn_Date.setBackgroundResource(checkUnableCalendar(counter));
        		}
    		} else {
	    		// The same comparisons handle a shown month that starts after the check-in month,
	    		// so a stay spanning months stays highlighted across whole months.
	    		if (calendarChecked.get(calendarChecked.YEAR) == mCCheck_In_Date.get(mCCheck_In_Date.YEAR) && calendarChecked.get(calendarChecked.MONTH) == mCCheck_In_Date.get(mCCheck_In_Date.MONTH)) {
	    			btn_Date.setBackgroundResource(checkUnableCalendar(counter));
	    		} else if (mCCheck.get(mCCheck.YEAR) == mCCheck_Out_Date.get(mCCheck_Out_Date.YEAR) && mCCheck.get(mCCheck.MONTH) == mCCheck_Out_Date.get(mCCheck_Out_Date.MONTH) && mCCheck_Out_Date.get(mCCheck_Out_Date.DAY_OF_MONTH) >= counter) {
					btn_Date.setBackgroundResource(GlobalVariables.getSelectedCalendarDrawable(counter));
	    		} else if (mCCheck.get(mCCheck.YEAR) < mCCheck_Out_Date.get(mCCheck_Out_Date.YEAR)) {
	    			if (mCCheck.get(mCCheck.YEAR) == mCCheck_In_Date.get(mCCheck_In_Date.YEAR) && mCCheck.get(mCCheck.MONTH) > mCCheck_In_Date.get(mCCheck_In_Date.MONTH)) {
	    				btn_Date.setBackgroundResource(GlobalVariables.getSelectedCalendarDrawable(counter));
	    			} else {
	    				btn_Date.setBackgroundResource(checkUnableCalendar(counter));
	    			}
	    		} else if (mCCheck.get(mCCheck.YEAR) == mCCheck_Out_Date.get(mCCheck_Out_Date.YEAR) && mCCheck.get(mCCheck.MONTH) < mCCheck_Out_Date.get(mCCheck_Out_Date.MONTH)) {
	    			if (mCCheck.get(mCCheck.YEAR) == mCCheck_In_Date.get(mCCheck_In_Date.YEAR) && mCCheck.get(mCCheck.MONTH) > mCCheck_In_Date.get(mCCheck_In_Date.MONTH)) {
	    				btn_Date.setBackgroundResource(GlobalVariables.getSelectedCalendarDrawable(counter));
	    			} else if(mCCheck.get(mCCheck.YEAR) > mCCheck_In_Date.get(mCCheck_In_Date.YEAR)) {
	    				btn_Date.setBackgroundResource(GlobalVariables.getSelectedCalendarDrawable(counter));
	    			} else {
	    				btn_Date.setBackgroundResource(checkUnableCalendar(counter));
	    			}
	    		} else {
	    			btn_Date.setBackgroundResource(checkUnableCalendar(counter));
	    		}
    		}
    		
    		if (running_day == 7) {
    			running_day = 0;
    			days_in_this_week = 0;
    		}
    		
    		column++;
    		days_in_this_week++;
    		running_day++;
    	}
    	
    	//set next month
    	Calendar calendarNextMonth = Calendar.getInstance();
		calendarNextMonth.set(mCCheck.get(mCCheck.YEAR), mCCheck.get(mCCheck.MONTH), 1);
		calendarNextMonth.add(Calendar.MONTH, 1);
		int end_running_day = 0;
		
		// For the next-month cells calendarChecked is rebuilt from check-out, moved by
		// getDiffDate(in, out), and the branches below compare it with check-in.
		calendarChecked.set(mCCheck_Out_Date.get(mCCheck_Out_Date.YEAR), mCCheck_Out_Date.get(mCCheck_Out_Date.MONTH), mCCheck_Out_Date.get(mCCheck_Out_Date.DAY_OF_MONTH));
		calendarChecked.add(Calendar.DAY_OF_MONTH, (int) GlobalVariables.getDiffDate(mCCheck_In_Date, mCCheck_Out_Date));
		if(days_in_this_week < 8 && days_in_this_week != 1){
			for(counter = 1; counter <= (8-days_in_this_week); counter++)
			{
				memoryDate[row][column] = counter;
				
				int res = GlobalVariables.getIdentifier(viCalendar.getContext(), identifier + (row+1) + "_" + (column+1));
				ImageButton btn_Date = (ImageButton) viCalendar.findViewById(res);
				
				// Trailing cells are selected when check-out falls in the next month on or after
				// that day and check-in is on or before it; otherwise the same month-range
				// comparisons as for the leading cells apply.
				if (calendarNextMonth.get(calendarNextMonth.YEAR) == mCCheck_Out_Date.get(mCCheck_Out_Date.YEAR) && calendarNextMonth.get(calendarNextMonth.MONTH) == mCCheck_Out_Date.get(mCCheck_Out_Date.MONTH) && mCCheck_Out_Date.get(mCCheck_Out_Date.DAY_OF_MONTH) >=  counter) {
	    			if (calendarNextMonth.get(calendarNextMonth.YEAR) == mCCheck_In_Date.get(mCCheck_In_Date.YEAR) && calendarNextMonth.get(calendarNextMonth.MONTH) == mCCheck_In_Date.get(mCCheck_In_Date.MONTH) && mCCheck_In_Date.get(mCCheck_In_Date.DAY_OF_MONTH) <= counter) {
	    				btn_Date.setBackgroundResource(GlobalVariables.getSelectedCalendarDrawable(counter));
	    			} else if (calendarChecked.get(calendarChecked.YEAR) == calendarNextMonth.get(calendarNextMonth.YEAR) && calendarChecked.get(calendarChecked.MONTH) == calendarNextMonth.get(calendarNextMonth.MONTH)) {
	        			btn_Date.setBackgroundResource(GlobalVariables.getDisableCalendarDrawable(counter));
	        		} else if (calendarChecked.get(calendarChecked.YEAR) > mCCheck_In_Date.get(mCCheck_In_Date.YEAR) && calendarChecked.get(calendarChecked.MONTH) > mCCheck_In_Date.get(mCCheck_In_Date.MONTH)) {
	        			btn_Date.setBackgroundResource(GlobalVariables.getDisableCalendarDrawable(counter));
	        		} else if (mCCheck_Out_Date.get(mCCheck_Out_Date.DAY_OF_MONTH) >= counter) {
	        			btn_Date.setBackgroundResource(GlobalVariables.getSelectedCalendarDrawable(counter));
	        		} else {
	        			btn_Date.setBackgroundResource(GlobalVariables.getDisableCalendarDrawable(counter));
	        		}
	    		} else {
	    			if (calendarNextMonth.get(calendarNextMonth.YEAR) < mCCheck_Out_Date.get(mCCheck_Out_Date.YEAR)) {
		    			if (calendarNextMonth.get(calendarNextMonth.YEAR) == mCCheck_In_Date.get(mCCheck_In_Date.YEAR) && calendarNextMonth.get(calendarNextMonth.MONTH) > mCCheck_In_Date.get(mCCheck_In_Date.MONTH)) {
		    				btn_Date.setBackgroundResource(GlobalVariables.getSelectedCalendarDrawable(counter));
		    			} else {
		    				btn_Date.setBackgroundResource(GlobalVariables.getDisableCalendarDrawable(counter));
		    			}
		    		} else if (calendarNextMonth.get(calendarNextMonth.YEAR) == mCCheck_Out_Date.get(mCCheck_Out_Date.YEAR) && calendarNextMonth.get(calendarNextMonth.MONTH) < mCCheck_Out_Date.get(mCCheck_Out_Date.MONTH)) {
		    			if (calendarNextMonth.get(calendarNextMonth.YEAR) == mCCheck_In_Date.get(mCCheck_In_Date.YEAR) && calendarNextMonth.get(calendarNextMonth.MONTH) > mCCheck_In_Date.get(mCCheck_In_Date.MONTH)) {
		    				btn_Date.setBackgroundResource(GlobalVariables.getSelectedCalendarDrawable(counter));
		    			} else if(calendarNextMonth.get(calendarNextMonth.YEAR) > mCCheck_In_Date.get(mCCheck_In_Date.YEAR)) {
		    				btn_Date.setBackgroundResource(GlobalVariables.getSelectedCalendarDrawable(counter));
		    			} else {
		    				btn_Date.setBackgroundResource(GlobalVariables.getDisableCalendarDrawable(counter));
		    			}
		    		} else {
		    			btn_Date.setBackgroundResource(GlobalVariables.getDisableCalendarDrawable(counter));
		    		}
	    		}
				
				end_running_day = counter + 1;
				
				column++;
			}
		}

	    //fill the following row with next month days
    	if (row<5) {
    		row++;
	    	column=0;
	    	if (end_running_day == 0) end_running_day = 1;
			for(counter = end_running_day; counter <= end_running_day+6; counter++)
			{
				// The extra row reuses the trailing-cell rules, so a stay that continues into the
				// next month shows there too.
				memoryDate[row][column] = counter;
				
				int res = GlobalVariables.getIdentifier(viCalendar.getContext(), identifier + (row+1) + "_" + (column+1));
				ImageButton btn_Date = (ImageButton) viCalendar.findViewById(res);
				
				if (calendarNextMonth.get(calendarNextMonth.YEAR) == mCCheck_Out_Date.get(mCCheck_Out_Date.YEAR) && calendarNextMonth.get(calendarNextMonth.MONTH) == mCCheck_Out_Date.get(mCCheck_Out_Date.MONTH) && mCCheck_Out_Date.get(mCCheck_Out_Date.DAY_OF_MONTH) >=  counter) {
	    			if (calendarNextMonth.get(calendarNextMonth.YEAR) == mCCheck_In_Date.get(mCCheck_In_Date.YEAR) && calendarNextMonth.get(calendarNextMonth.MONTH) == mCCheck_In_Date.get(mCCheck_In_Date.MONTH) && mCCheck_In_Date.get(mCCheck_In_Date.DAY_OF_MONTH) <= counter) {
	    				btn_Date.setBackgroundResource(GlobalVariables.getSelectedCalendarDrawable(counter));
	    			} else if (calendarChecked.get(calendarChecked.YEAR) == calendarNextMonth.get(calendarNextMonth.YEAR) && calendarChecked.get(calendarChecked.MONTH) == calendarNextMonth.get(calendarNextMonth.MONTH)) {
	        			btn_Date.setBackgroundResource(GlobalVariables.getDisableCalendarDrawable(counter));
	        		} else if (calendarChecked.get(calendarChecked.YEAR) > mCCheck_In_Date.get(mCCheck_In_Date.YEAR) && calendarChecked.get(calendarChecked.MONTH) > mCCheck_In_Date.get(mCCheck_In_Date.MONTH)) {
	        			btn_Date.setBackgroundResource(GlobalVariables.getDisableCalendarDrawable(counter));
	        		} else if (mCCheck_Out_Date.get(mCCheck_Out_Date.DAY_OF_MONTH) >= counter) {
	        			btn_Date.setBackgroundResource(GlobalVariables.getSelectedCalendarDrawable(counter));
	        		} else {
	        			btn_Date.setBackgroundResource(GlobalVariables.getDisableCalendarDrawable(counter));
	        		}
	    		} else {
	    			if (calendarNextMonth.get(calendarNextMonth.YEAR) < mCCheck_Out_Date.get(mCCheck_Out_Date.YEAR)) {
		    			if (calendarNextMonth.get(calendarNextMonth.YEAR) == mCCheck_In_Date.get(mCCheck_In_Date.YEAR) && calendarNextMonth.get(calendarNextMonth.MONTH) > mCCheck_In_Date.get(mCCheck_In_Date.MONTH)) {
		    				btn_Date.setBackgroundResource(GlobalVariables.getSelectedCalendarDrawable(counter));
		    			} else {
		    				btn_Date.setBackgroundResource(GlobalVariables.getDisableCalendarDrawable(counter));
		    			}
		    		} else if (calendarNextMonth.get(calendarNextMonth.YEAR) == mCCheck_Out_Date.get(mCCheck_Out_Date.YEAR) && calendarNextMonth.get(calendarNextMonth.MONTH) < mCCheck_Out_Date.get(mCCheck_Out_Date.MONTH)) {
		    			if (calendarNextMonth.get(calendarNextMonth.YEAR) == mCCheck_In_Date.get(mCCheck_In_Date.YEAR) && calendarNextMonth.get(calendarNextMonth.MONTH) > mCCheck_In_Date.get(mCCheck_In_Date.MONTH)) {
		    				btn_Date.setBackgroundResource(GlobalVariables.getSelectedCalendarDrawable(counter));
		    			} else if(calendarNextMonth.get(calendarNextMonth.YEAR) > mCCheck_In_Date.get(mCCheck_In_Date.YEAR)) {
		    				btn_Date.setBackgroundResource(GlobalVariables.getSelectedCalendarDrawable(counter));
		    			} else {
		    				btn_Date.setBackgroundResource(GlobalVariables.getDisableCalendarDrawable(counter));
		    			}
		    		} else {
		    			btn_Date.setBackgroundResource(GlobalVariables.getDisableCalendarDrawable(counter));
		    		}
	    		}
				
				column++;
			}	
    	}
    }
	
    private void setValidation(String name) {
		// The resource name "...:id/btn_Date_3_5" splits into "3_5", so row 3, column 5 reads
		// memoryDate[2][4].
		String[] rowColumn = name.split("btn_Date_");
		rowColumn = rowColumn[1].split("_");
		int dateSelected = memoryDate[Integer.valueOf(rowColumn[0])-1][Integer.valueOf(rowColumn[1])-1];
		
		Calendar mCCurrentChecked = Calendar.getInstance(); 
		Calendar mCCurrentSelected = Calendar.getInstance();
		// Set by the row rule below, then applied to a Calendar starting on the 1st of the shown
		// month.
		boolean nextMonth = false, lastMonth = false;	
		// memoryDate holds only day numbers, so the month is inferred from position. A day below
		// 15 in rows 5 or 6 belongs to the next month. A day above 20 in rows 1 or 2 belongs to
		// the previous month. For example, 29 in row 1 is read as the previous month's 29th.
		if (dateSelected < 15) {
	    	if(Integer.valueOf(rowColumn[0]) >= 5) {
	    		nextMonth = true;
	    	}
    	}
		if (dateSelected > 20) {
			if(Integer.valueOf(rowColumn[0]) <= 2) {
	    		lastMonth = true;
	    	}
		}
		
		// The date starts on the 1st of the shown month so that adding or subtracting a month
		// cannot clamp or roll the day; the chosen day is set only afterwards.
		mCCurrentSelected.set(mCCheck.get(mCCheck.YEAR), mCCheck.get(mCCheck.MONTH), 1);
		if (nextMonth) {
			mCCurrentSelected.add(Calendar.MONTH, 1);
		}
		if (lastMonth) {
			mCCurrentSelected.add(Calendar.MONTH, -1);
		}
		mCCurrentSelected.set(Calendar.DAY_OF_MONTH, dateSelected);
		
		// A date not after now is ignored unless it is today.
		if (GlobalVariables.getDiffDate(mCCurrentSelected, mCCurrentChecked) <= 0L && !GlobalVariables.getStringFromCalendar(mCCurrentChecked).equals(GlobalVariables.getStringFromCalendar(mCCurrentSelected))) return;
		
		// Today is also refused once the current hour is past Config.MAX_HOUR.
		if (mCCurrentChecked.get(mCCurrentChecked.YEAR) == mCCurrentSelected.get(mCCurrentSelected.YEAR) &&
			mCCurrentChecked.get(mCCurrentChecked.MONTH) == mCCurrentSelected.get(mCCurrentSelected.MONTH) &&
			mCCurrentChecked.get(mCCurrentChecked.DAY_OF_MONTH) == mCCurrentSelected.get(mCCurrentSelected.DAY_OF_MONTH) &&
			mCCurrentChecked.get(mCCurrentChecked.HOUR_OF_DAY) > Config.MAX_HOUR) return;
		
		// The long-pressed day becomes check-in and the next day check-out; the grid, night count
		// and strings are refreshed, but no search starts until the search button is pressed.
		mCCheck_In_Date.set(mCCurrentSelected.get(mCCurrentSelected.YEAR), mCCurrentSelected.get(mCCurrentSelected.MONTH), mCCurrentSelected.get(mCCurrentSelected.DAY_OF_MONTH));
		mCCurrentSelected.add(Calendar.DAY_OF_MONTH, 1);
		mCCheck_Out_Date.set(mCCurrentSelected.get(mCCurrentSelected.YEAR), mCCurrentSelected.get(mCCurrentSelected.MONTH), mCCurrentSelected.get(mCCurrentSelected.DAY_OF_MONTH));
		
		setDifferentNight();
		refreshCalendar();
		writeLabelDate();
    }
    
    /**
     * Handles the two-tap pick. The row and column are parsed and the month inferred in the same
     * way as in setValidation, and past days, or today after Config.MAX_HOUR, are refused. The
     * first accepted tap is only remembered; the second commits the stay.
     */
    private void setSelection(String name) {
    	String[] rowColumn = name.split("btn_Date_");
		rowColumn = rowColumn[1].split("_");
		int dateSelected = memoryDate[Integer.valueOf(rowColumn[0])-1][Integer.valueOf(rowColumn[1])-1];
		
		Calendar mCCurrentChecked = Calendar.getInstance(); 
		Calendar mCCurrentSelected = Calendar.getInstance();
		boolean nextMonth = false, lastMonth = false;
		if (dateSelected < 15) {
	    	if(Integer.valueOf(rowColumn[0]) >= 5) {
	    		nextMonth = true;
	    	}
    	}
		if (dateSelected > 20) {
			if(Integer.valueOf(rowColumn[0]) <= 2) {
	    		lastMonth = true;
	    	}
		}
		
		mCCurrentSelected.set(mCCheck.get(mCCheck.YEAR), mCCheck.get(mCCheck.MONTH), 1);
		if (nextMonth) {
			mCCurrentSelected.add(Calendar.MONTH, 1);
		}
		if (lastMonth) {
			mCCurrentSelected.add(Calendar.MONTH, -1);
		}
		mCCurrentSelected.set(Calendar.DAY_OF_MONTH, dateSelected);
		
		// Refuses a day not after now unless its string form equals today's.
		if (GlobalVariables.getDiffDate(mCCurrentSelected, mCCurrentChecked) <= 0L && !GlobalVariables.getStringFromCalendar(mCCurrentChecked).equals(GlobalVariables.getStringFromCalendar(mCCurrentSelected))) return;
		
		// Today's date string also refuses the tap once the current hour passes Config.MAX_HOUR.
		if (GlobalVariables.getStringFromCalendar(mCCurrentChecked).equals(GlobalVariables.getStringFromCalendar(mCCurrentSelected)) &&
			mCCurrentChecked.get(mCCurrentChecked.HOUR_OF_DAY) > Config.MAX_HOUR) return;
		
		// The first tap sets bSelectedDate, so the redraw below goes through setNullCalendar and
		// shows only that day.
		if (!bSelectedDate) {
			mCSelected_In_Date.set(mCCurrentSelected.get(mCCurrentSelected.YEAR), mCCurrentSelected.get(mCCurrentSelected.MONTH), mCCurrentSelected.get(mCCurrentSelected.DAY_OF_MONTH));
			bSelectedDate = true;
		} else {
			mCSelected_Out_Date.set(mCCurrentSelected.get(mCCurrentSelected.YEAR), mCCurrentSelected.get(mCCurrentSelected.MONTH), mCCurrentSelected.get(mCCurrentSelected.DAY_OF_MONTH));
			long diffInDays = GlobalVariables.getDiffDate(mCSelected_In_Date, mCSelected_Out_Date);
			// Tapping the first day again returns with the pick still pending and changes no
			// dates.
			if (diffInDays == 0.0) return;
			
			// A negative difference keeps the taps in order; otherwise they are swapped. Tapping
			// the 12th and then the 9th therefore gives check-in on the 9th and check-out on the
			// 12th.
			if (diffInDays < 0) {
				mCCheck_Out_Date.set(mCSelected_Out_Date.get(mCSelected_Out_Date.YEAR), mCSelected_Out_Date.get(mCSelected_Out_Date.MONTH), mCSelected_Out_Date.get(mCSelected_Out_Date.DAY_OF_MONTH));
				mCCheck_In_Date.set(mCSelected_In_Date.get(mCSelected_In_Date.YEAR), mCSelected_In_Date.get(mCSelected_In_Date.MONTH), mCSelected_In_Date.get(mCSelected_In_Date.DAY_OF_MONTH));
			} else {
				mCCheck_In_Date.set(mCSelected_Out_Date.get(mCSelected_Out_Date.YEAR), mCSelected_Out_Date.get(mCSelected_Out_Date.MONTH), mCSelected_Out_Date.get(mCSelected_Out_Date.DAY_OF_MONTH));
				mCCheck_Out_Date.set(mCSelected_In_Date.get(mCSelected_In_Date.YEAR), mCSelected_In_Date.get(mCSelected_In_Date.MONTH), mCSelected_In_Date.get(mCSelected_In_Date.DAY_OF_MONTH));
			}
			bSelectedDate = false;
		}
		
		// Still pending after a first tap, so only that day is marked; once committed, the night
		// count, full range and header labels are refreshed.
		if (bSelectedDate) {
			setNullCalendar();
		} else {
			setDifferentNight();
			refreshCalendar();
			
			writeLabelDate();
		}
    }
    
    private int checkUnableCalendar(int counter) {
    	// Both Calendars come from getInstance, and set changes only the date on calendarUnable,
    	// so both have the same time of day and whole-day differences are compared.
    	Calendar calendarCurrent = Calendar.getInstance();
		Calendar calendarUnable = Calendar.getInstance();
		calendarUnable.set(mCCheck.get(mCCheck.YEAR), mCCheck.get(mCCheck.MONTH), counter);
		
		// Days up to today use the unable drawable, except today while the current hour is at most
		// Config.MAX_HOUR. Later days use the normal drawable.
		if (GlobalVariables.getDiffDate(calendarUnable, calendarCurrent) <= 0L) {
			if (calendarCurrent.get(calendarCurrent.YEAR) == calendarUnable.get(calendarUnable.YEAR) && calendarCurrent.get(calendarCurrent.MONTH) == calendarUnable.get(calendarUnable.MONTH) && calendarCurrent.get(calendarCurrent.DAY_OF_MONTH) == calendarUnable.get(calendarUnable.DAY_OF_MONTH) && calendarCurrent.get(calendarCurrent.HOUR_OF_DAY) <= Config.MAX_HOUR) {
				return GlobalVariables.getCalendarDrawable(counter);
			} else {
				return GlobalVariables.getUnableCalendarDrawable(counter);
			}
		} else {
			return GlobalVariables.getCalendarDrawable(counter);
		}
    }
    
	private void setDifferentNight() {
    	// Uses getDiffDate(out, in) as the number of nights; the night count must be refreshed
    	// after any change to either date.
    	long diffInDays = GlobalVariables.getDiffDate(mCCheck_Out_Date, mCCheck_In_Date);
    	TextView lbl_Calendar_Total = (TextView) viCalendar.findViewById(R.id.lbl_Calendar_Total);
    	lbl_Calendar_Total.setText(diffInDays+" malam");
    }
    
	private void writeLabelDate() {
    	// Regenerates the strings that searches send and the header labels from the Calendars, so
    	// a doSearch after a date change only sees the new dates once this has run.
    	mCheck_In_Date = GlobalVariables.getStringFromCalendar(mCCheck_In_Date);
    	mCheck_Out_Date = GlobalVariables.getStringFromCalendar(mCCheck_Out_Date);
		
		lbl_Checkin_Day.setText(GlobalVariables.getDayName(mCheck_In_Date));
		lbl_Checkin_Month.setText(GlobalVariables.getMonthName(mCheck_In_Date));
		lbl_Checkin_Date.setText(GlobalVariables.getSeparateDate(mCheck_In_Date)[2]);
		lbl_Checkout_Day.setText(GlobalVariables.getDayName(mCheck_Out_Date));
		lbl_Checkout_Month.setText(GlobalVariables.getMonthName(mCheck_Out_Date));
		lbl_Checkout_Date.setText(GlobalVariables.getSeparateDate(mCheck_Out_Date)[2]);
    }
}
