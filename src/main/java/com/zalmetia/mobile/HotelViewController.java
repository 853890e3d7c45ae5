/*
 * Shows the detail screen for one hotel, picked by the "index" extra of the launching Intent.
 * onCreate starts LoadBackground, whose onPostExecute creates a Handler on the UI thread and a
 * Thread that runs run(); run() posts setInitial back to the UI thread. setInitial finds the
 * views, sets fonts, reads prices and promotion data from the extras, starts the spinning logo and
 * calls gc.getInfoHotel. GlobalController answers through didURLLoadSucceed or didURLLoadError,
 * and both end in bindData. bindData fills title, stars, photo flipper, price, comparison list,
 * map marker and facility check marks from the shared GlobalVariables.hotelResult, then swaps the
 * loading layout for the scroll view.
 */
package com.zalmetia.mobile;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;
import com.zalmetia.mobile.general.CompareListAdapter;
import com.zalmetia.mobile.general.Config;
import com.zalmetia.mobile.general.GlobalController;
import com.zalmetia.mobile.general.GlobalVariables;
import com.zalmetia.mobile.general.ImageLoader;
import com.zalmetia.mobile.general.MapViewAnnotation;
import com.zalmetia.mobile.general.URLCallback;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends MapActivity so the layout can host a MapView. Implements URLCallback so gc can report
 * the load result, and Runnable so the worker thread started in LoadBackground can run this
 * instance's run().
 */
public class HotelViewController extends MapActivity implements URLCallback, Runnable  {
	
	/**
	 * Least horizontal travel, in MotionEvent pixel coordinates, for a fling to change photos. A
	 * move from x 300 to x 250 travels 50 and passes; a move to 270 travels 30 and is ignored.
	 */
	private static final int SWIPE_MIN_DISTANCE = 40;
	/**
	 * Most vertical drift, in pixels, a fling may have and still count as horizontal. A fling that
	 * drifts 120 px up or down is rejected before the distance check.
	 */
	private static final int SWIPE_MAX_OFF_PATH = 100;
	/**
	 * Least horizontal speed, in pixels per second as GestureDetector reports it, for a fling to
	 * count. Its sign is ignored, so left and right swipes use the same limit.
	 */
	private static final int SWIPE_THRESHOLD_VELOCITY = 200;
	
	/**
	 * Built in setInitial around MyGestureDetector. It only receives the touches that
	 * gestureListener passes on from vfrHotels.
	 */
	private GestureDetector gestureDetector;
    private View.OnTouchListener gestureListener;
		
	/**
	 * Set in every onCreate. A newer instance overwrites it.
	 */
	private static HotelViewController dialog;
	/**
	 * Created in setInitial with this activity as its URLCallback, so its results come back to
	 * didURLLoadSucceed or didURLLoadError.
	 */
	private GlobalController gc;
	
	/**
	 * Check-in and check-out dates are copied from the extras only to be passed on to
	 * RoomViewController in doPesan.
	 */
	private String mCheck_In_Date;
	private String mCheck_Out_Date;
	/**
	 * When false, bindData shows the no-room text instead of a price and keeps the booking button
	 * hidden.
	 */
	private boolean mPriceAvailable;
	private String mCurrencySymbol;
	/**
	 * mPrice is the headline price. It is only shown when mPriceAvailable is true, and it is
	 * formatted with GlobalVariables.formatCurrency.
	 */
	private int mPrice;
	/**
	 * Compared with the empty string in bindData, so it must not be null whenever mPriceAvailable
	 * is true.
	 */
	private String mPriceProvider;
	/**
	 * Per-site prices from the extras. Bundle.getInt gives 0 for an absent key, and any value of 0
	 * or less leaves that site out of the comparison list.
	 */
	private int mAgodaPrice;
	private int mBookingcomPrice;
	private int mHotelscomPrice;
	private int mExpediaPrice;
	private int mAsiaroomsPrice;
	/**
	 * Passed both to gc.getInfoHotel and to RoomViewController, so it must name the same hotel in
	 * both places.
	 */
	private int mHotelIndex;	
	/**
	 * The four compare arrays are parallel: slot i of each describes the same site. They stay null
	 * until didURLLoadSucceed sizes them, and bindData hides the list while they are null.
	 */
	private String[] compareImageRESList;
	/**
	 * Read by the list's item click listener with the clicked row position. This only works
	 * because the adapter is built from the same arrays in the same order.
	 */
	private String[] compareURLList;
	private String[] compareCurrencySymbolList;
	private int[] comparePriceList;
	
    /**
     * lay_Loading and svwMain are swapped at the end of bindData: the loading layout is hidden and
     * the scroll view is shown.
     */
    private RelativeLayout lay_Loading;
    private ScrollView svwMain;
	private ImageView imgLogo;		
    private TextView lbl_Title;
    private ImageView imgStar;
    private ViewFlipper vfrHotels;
    private TextView lbl_SubTitle;
    private TextView lbl_Address;
    private TextView lbl_Currency_Symbol;
    private TextView lbl_Price;
    /**
     * Shows one row per site that has a positive price. Its height is set by hand in bindData.
     */
    private ListView lst_Compares;
	private MapView mapView;
    	
	/**
	 * Created in LoadBackground.onPostExecute, which runs on the UI thread, so Runnables posted to
	 * it run on the UI thread. run() uses it before any view is touched.
	 */
	private Handler handler;
	/**
	 * The worker thread that executes run(). It does nothing but post setInitial and then
	 * interrupt itself.
	 */
	private Thread thread;
	
	/**
	 * Both typefaces are loaded from assets in setInitial. They are applied to the labels there,
	 * and to the discount label when a promotion is shown.
	 */
	private Typeface normal_face;
	private Typeface bold_face;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The layout must be set here, before setInitial runs later from the posted Runnable,
		// because every findViewById in this class depends on it.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hotelviewcontroller);
		
		dialog = this;
		(new LoadBackground()).execute();
	}
	
	@Override
	protected boolean isRouteDisplayed() {
	    return false;
	}

	/**
	 * Runs on the worker thread. All view work is posted through handler to the UI thread, because
	 * views must not be touched from another thread.
	 */
	public void run() {
		handler.post(new Runnable() {

			public void run() {
				setInitial();
			}
		});

		// The thread interrupts itself after posting. That only sets its interrupt flag, and run()
		// then returns, ending the thread. setInitial may still be waiting in the queue when this
		// runs.
		synchronized (thread) {
			thread.interrupt();
		}
	}
		
	/**
	 * Builds the comparison data in two passes. The first pass counts the sites with a positive
	 * price so the arrays can be sized exactly. The second pass fills them in a fixed order:
	 * Agoda, Booking.com, Expedia, Hotels.com, Asiarooms. With booking 500000, hotels 450000 and
	 * the rest 0, length is 2; slot 0 is Booking.com and slot 1 is Hotels.com.
	 */
	public void didURLLoadSucceed() {
		// When the result is null or has no keys, the arrays keep their old values, null on the
		// first load. bindData then skips everything that reads hotelResult.
		if (GlobalVariables.hotelResult !=null && GlobalVariables.hotelResult.length() > 0) {	
			
			// The counting order differs from the filling order below. That is fine, because only
			// the total is used here.
			int length = 0;
			if (mAgodaPrice > 0) length++;
			if (mBookingcomPrice > 0) length++;
			if (mHotelscomPrice > 0) length++;
			if (mExpediaPrice > 0) length++;
			if (mAsiaroomsPrice > 0) length++;
			
			this.compareImageRESList = new String[length];
			this.compareURLList = new String[length];
			this.compareCurrencySymbolList = new String[length];
			this.comparePriceList = new int[length]; 
			
			// index is the next free slot. It moves forward only when a site is written, so the
			// filled slots stay packed from 0.
			int index = 0;
			// getString throws JSONException when a site's URL key is absent. Filling stops there,
			// and the later slots keep null and 0.
			try {
	            if (mAgodaPrice > 0) {
	            	this.compareImageRESList[index] = "logo_agoda.png";
	            	this.compareURLList[index] = GlobalVariables.hotelResult.getString("agoda_url");
	            	this.compareCurrencySymbolList[index] = mCurrencySymbol;
	            	this.comparePriceList[index] = mAgodaPrice;
			     	index++;
	            }
	            
	            if (mBookingcomPrice > 0) {
	            	this.compareImageRESList[index] = "logo_booking.png";
	            	this.compareURLList[index] = GlobalVariables.hotelResult.getString("bookingcom_url");
	            	this.compareCurrencySymbolList[index] = mCurrencySymbol;
	            	this.comparePriceList[index] = mBookingcomPrice;
			     	index++;
	            }
	            
	            if (mExpediaPrice > 0) {
	            	this.compareImageRESList[index] = "logo_expedia.png";
	            	this.compareURLList[index] = GlobalVariables.hotelResult.getString("expedia_url");
	            	this.compareCurrencySymbolList[index] = mCurrencySymbol;
	            	this.comparePriceList[index] = mExpediaPrice;
			     	index++;
	            }
	            
	            if (mHotelscomPrice > 0) {
	            	this.compareImageRESList[index] = "logo_hotels.png";
	            	this.compareURLList[index] = GlobalVariables.hotelResult.getString("hotelscom_url");
	            	this.compareCurrencySymbolList[index] = mCurrencySymbol;
	            	this.comparePriceList[index] = mHotelscomPrice;
			     	index++;
	            }
	            
	            if (mAsiaroomsPrice > 0) {
	            	this.compareImageRESList[index] = "logo_asiarooms.png";
	            	this.compareURLList[index] = GlobalVariables.hotelResult.getString("asiarooms_url");
	            	this.compareCurrencySymbolList[index] = mCurrencySymbol;
	            	this.comparePriceList[index] = mAsiaroomsPrice;
			     	index++;
	            }
	         } catch (JSONException e) {
	            
	         }
		}
		
		// bindData runs even when the result is empty, so the loading layout is always removed and
		// the button visibility is always set.
		bindData();
	}
	
	/**
	 * On a failed load, bindData still runs with whatever hotelResult holds, so the loading state
	 * ends either way.
	 */
	public void didURLLoadError() {				
		bindData();
	}

	/**
	 * Must run on the UI thread, which is why run() posts it. It finds the views before anything
	 * else uses them, and it ends by starting the load.
	 */
	private void setInitial() {
		gc = new GlobalController();
		gc.setURLCallback(this);
		
		imgLogo = (ImageView)findViewById(R.id.imgLogo);
		lbl_Title = (TextView)findViewById(R.id.lbl_Title);
		imgStar = (ImageView)findViewById(R.id.imgStar);
		lay_Loading = (RelativeLayout)findViewById(R.id.lay_Loading);
		svwMain = (ScrollView)findViewById(R.id.svwMain);
		vfrHotels = (ViewFlipper)findViewById(R.id.vfrHotels);
		ImageButton btn_Pesan = (ImageButton)findViewById(R.id.btn_Pesan);
		lbl_SubTitle = (TextView)findViewById(R.id.lbl_SubTitle);
		lbl_Address = (TextView)findViewById(R.id.lbl_Address);
		lbl_Currency_Symbol = (TextView)findViewById(R.id.lbl_Currency_Symbol);
		lbl_Price = (TextView)findViewById(R.id.lbl_Price);
		lst_Compares = (ListView)findViewById(R.id.lst_Compares);
		TextView lbl_Diskon = (TextView)findViewById(R.id.lbl_Diskon);
				
		// The click position indexes compareURLList directly. Each row's URL, plus the hotel name
		// and star, are passed to CompareViewController.
		lst_Compares.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		       
		    	try {
					String url = compareURLList[position];
					
					Bundle bundle = new Bundle();
				    bundle.putString("name", GlobalVariables.hotelResult.getString("name"));
				    bundle.putString("star", GlobalVariables.hotelResult.getString("star"));
				    bundle.putString("url", url);
				    
					Intent nextIntent = new Intent(getApplicationContext(), CompareViewController.class);
					nextIntent.putExtras(bundle);
					// FLAG_ACTIVITY_CLEAR_TOP means that if a CompareViewController is already in
					// the task, the activities above it are closed and it is brought forward
					// instead of stacking a new one.
					nextIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(nextIntent);
					
				} catch (JSONException e) {
				}
		    }
		});
		
		mapView = (MapView)findViewById(R.id.mapView);
		
		// The booking button starts hidden. bindData decides later whether to show it.
		btn_Pesan.setVisibility(View.GONE);		
		btn_Pesan.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				doPesan();				
			}			
		});
						
		// Both font files must exist under assets, or createFromAsset fails here before the load
		// starts.
		normal_face = Typeface.createFromAsset(this.getAssets(),"segoeui.ttf");
		bold_face = Typeface.createFromAsset(this.getAssets(),"segoeuib.ttf");
		
		lbl_Title.setTypeface(bold_face);
		lbl_Currency_Symbol.setTypeface(bold_face);
		lbl_Price.setTypeface(bold_face);
		
		((TextView)findViewById(R.id.lbl_Facility_Title)).setTypeface(bold_face);
		((TextView)findViewById(R.id.lbl_Facility_SubTitle1)).setTypeface(bold_face);
		((TextView)findViewById(R.id.lbl_Facility_SubTitle2)).setTypeface(bold_face);
		((TextView)findViewById(R.id.lbl_Facility_SubTitle3)).setTypeface(bold_face);
		((TextView)findViewById(R.id.lbl_Facility_SubTitle4)).setTypeface(bold_face);
		((TextView)findViewById(R.id.lbl_Bar_Tepi_Kolam)).setTypeface(normal_face);
		((TextView)findViewById(R.id.lbl_Bar)).setTypeface(normal_face);
		((TextView)findViewById(R.id.lbl_Binatang_Peliharaan)).setTypeface(normal_face);
		((TextView)findViewById(R.id.lbl_Coffee_Shop)).setTypeface(normal_face);
		((TextView)findViewById(R.id.lbl_Concierge)).setTypeface(normal_face);
		((TextView)findViewById(R.id.lbl_Fasilitas_Orang_Cacat)).setTypeface(normal_face);
		((TextView)findViewById(R.id.lbl_Fasilitas_Rapat)).setTypeface(normal_face);
		((TextView)findViewById(R.id.lbl_Kasino)).setTypeface(normal_face);
		((TextView)findViewById(R.id.lbl_Klub_Malam)).setTypeface(normal_face);
		((TextView)findViewById(R.id.lbl_Kotak_Penyimpanan)).setTypeface(normal_face);
		((TextView)findViewById(R.id.lbl_Lantai_Eksekutif)).setTypeface(normal_face);
		((TextView)findViewById(R.id.lbl_Layanan_Antar_Jemput)).setTypeface(normal_face);
		((TextView)findViewById(R.id.lbl_Layanan_Kamar)).setTypeface(normal_face);
		((TextView)findViewById(R.id.lbl_Layanan_Kamar_24_Jam)).setTypeface(normal_face);
		((TextView)findViewById(R.id.lbl_Layanan_Laundry)).setTypeface(normal_face);
		((TextView)findViewById(R.id.lbl_Lift)).setTypeface(normal_face);
		((TextView)findViewById(R.id.lbl_Penitipan_Bayi)).setTypeface(normal_face);
		((TextView)findViewById(R.id.lbl_Penyewaan_Sepeda)).setTypeface(normal_face);
		((TextView)findViewById(R.id.lbl_Pusat_Bisnis)).setTypeface(normal_face);
		((TextView)findViewById(R.id.lbl_Restoran)).setTypeface(normal_face);
		((TextView)findViewById(R.id.lbl_Ruang_Keluarga)).setTypeface(normal_face);
		((TextView)findViewById(R.id.lbl_Ruang_Merokok)).setTypeface(normal_face);
		((TextView)findViewById(R.id.lbl_Salon)).setTypeface(normal_face);
		((TextView)findViewById(R.id.lbl_Toko)).setTypeface(normal_face);
		((TextView)findViewById(R.id.lbl_Transfer_Bandara)).setTypeface(normal_face);
		((TextView)findViewById(R.id.lbl_Tur)).setTypeface(normal_face);
		((TextView)findViewById(R.id.lbl_Wifi_Umum)).setTypeface(normal_face);
		((TextView)findViewById(R.id.lbl_Gym_Fasilitas_Kebugaran)).setTypeface(normal_face);
		((TextView)findViewById(R.id.lbl_Jacuzzi)).setTypeface(normal_face);
		((TextView)findViewById(R.id.lbl_Klub_Anak)).setTypeface(normal_face);
		((TextView)findViewById(R.id.lbl_Kolam_Anak)).setTypeface(normal_face);
		((TextView)findViewById(R.id.lbl_Kolam_Renang_Dalam_Ruangan)).setTypeface(normal_face);
		((TextView)findViewById(R.id.lbl_Kolam_Renang_Luar_Ruangan)).setTypeface(normal_face);
		((TextView)findViewById(R.id.lbl_Lapangan_Golf)).setTypeface(normal_face);
		((TextView)findViewById(R.id.lbl_Lapangan_Golf_Dekat_Hotel)).setTypeface(normal_face);
		((TextView)findViewById(R.id.lbl_Lapangan_Squash)).setTypeface(normal_face);
		((TextView)findViewById(R.id.lbl_Lapangan_Tenis)).setTypeface(normal_face);
		((TextView)findViewById(R.id.lbl_Olahraga_Air)).setTypeface(normal_face);
		((TextView)findViewById(R.id.lbl_Pantai_Privat)).setTypeface(normal_face);
		((TextView)findViewById(R.id.lbl_Pemandian_Air_Hangat)).setTypeface(normal_face);
		((TextView)findViewById(R.id.lbl_Pijat)).setTypeface(normal_face);
		((TextView)findViewById(R.id.lbl_Ruangan_Permainan)).setTypeface(normal_face);
		((TextView)findViewById(R.id.lbl_Ruang_Uap)).setTypeface(normal_face);
		((TextView)findViewById(R.id.lbl_Sauna)).setTypeface(normal_face);
		((TextView)findViewById(R.id.lbl_Spa)).setTypeface(normal_face);
		((TextView)findViewById(R.id.lbl_Taman)).setTypeface(normal_face);
		((TextView)findViewById(R.id.lbl_LAN_Berbayar)).setTypeface(normal_face);
		((TextView)findViewById(R.id.lbl_LAN_Gratis)).setTypeface(normal_face);
		((TextView)findViewById(R.id.lbl_Wifi_Berbayar)).setTypeface(normal_face);
		((TextView)findViewById(R.id.lbl_Wifi_Gratis)).setTypeface(normal_face);
		((TextView)findViewById(R.id.lbl_Tempat_Parkir_Mobil)).setTypeface(normal_face);
		((TextView)findViewById(R.id.lbl_Parkir_Valet)).setTypeface(normal_face);
		
		
		
		// Gesture detection
		gestureDetector = new GestureDetector(new MyGestureDetector());
		// Hands every touch on the flipper to gestureDetector. Its return value tells the view
		// whether the event was consumed.
		gestureListener = new View.OnTouchListener() {
		        public boolean onTouch(View v, MotionEvent event) {
		            return gestureDetector.onTouchEvent(event);
		        }
		};
		vfrHotels.setOnTouchListener(gestureListener);
		// The empty click listener makes the flipper clickable. A clickable view consumes
		// ACTION_DOWN, which is needed here because onDown is not overridden and returns false.
		// Without this, the later move and up events would not reach the detector and no fling
		// would be recognised.
		vfrHotels.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
	            return;
	        }
		});
		
		// getExtras() must be non-null, so the launching Intent has to carry extras. Absent int
		// keys read as 0, and absent boolean keys read as false.
		mHotelIndex = getIntent().getExtras().getInt("index");		
		mCheck_In_Date = getIntent().getExtras().getString("check_in_date");
		mCheck_Out_Date = getIntent().getExtras().getString("check_out_date");
		mPriceAvailable = getIntent().getExtras().getBoolean("priceAvailable");
		mCurrencySymbol = getIntent().getExtras().getString("currencySymbol");
		mPrice = getIntent().getExtras().getInt("price");
		mPriceProvider = getIntent().getExtras().getString("priceProvider");
		mAgodaPrice = getIntent().getExtras().getInt("agodaPrice");
		mBookingcomPrice = getIntent().getExtras().getInt("bookingcomPrice");
		mHotelscomPrice = getIntent().getExtras().getInt("hotelscomPrice");
		mExpediaPrice = getIntent().getExtras().getInt("expediaPrice");
		mAsiaroomsPrice = getIntent().getExtras().getInt("asiaroomsPrice");
		boolean promotion = getIntent().getExtras().getBoolean("promotion");
		
		// "promotionType" must be present when "promotion" is true, because equals is called on
		// it. A percentage type with value 20 gives "Diskon 20%". The amount type puts the
		// currency symbol, a space and the formatted value after "Diskon ". Any other type leaves
		// just "Diskon ".
		if (promotion) {
			String promotionType = getIntent().getExtras().getString("promotionType");
			int promotionValue = getIntent().getExtras().getInt("promotionValue");
			String diskon = "Diskon ";
			if (promotionType.equals(Config.DEF_PROMOTION_TYPE_1)) {
				diskon += promotionValue + "%";
			} else if (promotionType.equals(Config.DEF_PROMOTION_TYPE_2)) {
				diskon += mCurrencySymbol + " " + GlobalVariables.formatCurrency(promotionValue);
			}
			
			lbl_Diskon.setTypeface(bold_face);
			lbl_Diskon.setText(diskon);
		} else {
			lbl_Diskon.setVisibility(View.GONE);
		}
				
	    // The logo starts spinning before the request is made, and stopLoading in bindData ends it
	    // whichever callback fires.
	    startLoading();
		populateData();
				
	}
	
	private void populateData() {
        // Passes the hotel index to gc. The answer comes back through this class's URLCallback
        // methods, not as a return value.
        gc.getInfoHotel(mHotelIndex);
	}
	
    /**
     * Runs after both success and error. The hotelResult block is one try, so the first
     * JSONException skips every later step in it, including the map, the facility icons and the
     * scroll reset. The button and loading code after the block still run.
     */
    private void bindData() {
	
    	if (GlobalVariables.hotelResult !=null && GlobalVariables.hotelResult.length() > 0) {
			try {
			    lbl_Title.setText(GlobalVariables.hotelResult.getString("name"));
			   
			    // Builds a resource name from the star text. "3,5" becomes "star_3_5", and
			    // GlobalVariables.getStars turns that name into the background resource for
			    // imgStar.
			    String starsImageResources = GlobalVariables.hotelResult.getString("star").replace(",", "_");
			    starsImageResources = "star_" + starsImageResources;
			    imgStar.setBackgroundResource(GlobalVariables.getStars(starsImageResources));
			    
			    // Appends one ImageView per photo to the flipper. Nothing is removed first, so
			    // each call adds views.
			    setFlipperImage();
			    lbl_SubTitle.setText(GlobalVariables.hotelResult.getString("name"));
			    lbl_Address.setText(GlobalVariables.hotelResult.getString("address"));
			    
			    // With no price, the title is widened to 390 px, and the price label shows the
			    // no-room string in 11 sp grey with a 10 px right margin.
			    if (mPriceAvailable == true) {
			    	lbl_Currency_Symbol.setText(mCurrencySymbol);
			        lbl_Price.setText(GlobalVariables.formatCurrency(mPrice));
			    } else {
			    	lbl_Title.getLayoutParams().width = 390;
			    	lbl_Price.setTextSize(11);
				    ((ViewGroup.MarginLayoutParams)lbl_Price.getLayoutParams()).setMargins(0, 0, 10, 0);
				    lbl_Price.setTextColor(Color.rgb(85, 85, 85));
			        lbl_Price.setText(R.string.text_no_room);
			    }
			    
			    // Non-null arrays mean didURLLoadSucceed built them. An empty array, when no site
			    // has a price, still takes this branch and gives a 0 px list.
			    if (compareImageRESList != null) {
			    	CompareListAdapter compareListAdapter = new CompareListAdapter(this, this, compareImageRESList, compareCurrencySymbolList, comparePriceList);		    
				    this.lst_Compares.setAdapter(compareListAdapter);
				    // Sets the list height to 68 px per row, so 3 sites give 204. A LayoutParams
				    // height is in raw pixels, so this value is not scaled for screen density.
				    this.lst_Compares.getLayoutParams().height = compareImageRESList.length * 68;
			    } else {
			    	((ImageView)findViewById(R.id.imgListBorder)).setVisibility(View.GONE);
				    this.lst_Compares.setVisibility(View.GONE);
			    }
			    
			    // Placed before the facilities, so a missing facility key can no longer stop the
			    // map marker from being drawn.
			    setMap();
			    
			    // getBoolean throws JSONException if a key is missing or not a boolean. The icons
			    // after the failing key then keep their layout defaults.
			    JSONObject features = GlobalVariables.hotelResult.getJSONObject("feature");
			    if (features.getBoolean("poolside_bar") == true) {
			    		((ImageView)findViewById(R.id.img_Bar_Tepi_Kolam)).setBackgroundResource(R.drawable.ic_check);
			    } else {
			    		((ImageView)findViewById(R.id.img_Bar_Tepi_Kolam)).setBackgroundResource(R.drawable.ic_uncheck);
			    }
			    if (features.getBoolean("pets_allowed") == true) {
			    		((ImageView)findViewById(R.id.img_Binatang_Peliharaan)).setBackgroundResource(R.drawable.ic_check);
			    } else {
			    		((ImageView)findViewById(R.id.img_Binatang_Peliharaan)).setBackgroundResource(R.drawable.ic_uncheck);
			    }
			    if (features.getBoolean("coffee_shop") == true) {
			    		((ImageView)findViewById(R.id.img_Coffee_Shop)).setBackgroundResource(R.drawable.ic_check);
			    } else {
			    		((ImageView)findViewById(R.id.img_Coffee_Shop)).setBackgroundResource(R.drawable.ic_uncheck);
			    }
			    if (features.getBoolean("concierge") == true) {
			    		((ImageView)findViewById(R.id.img_Concierge)).setBackgroundResource(R.drawable.ic_check);
			    } else {
			    		((ImageView)findViewById(R.id.img_Concierge)).setBackgroundResource(R.drawable.ic_uncheck);
			    }
			    if (features.getBoolean("disabled_facilities") == true) {
			    		((ImageView)findViewById(R.id.img_Fasilitas_Orang_Cacat)).setBackgroundResource(R.drawable.ic_check);
			    } else {
			    		((ImageView)findViewById(R.id.img_Fasilitas_Orang_Cacat)).setBackgroundResource(R.drawable.ic_uncheck);
			    }
			    if (features.getBoolean("meeting_facilities") == true) {
			    		((ImageView)findViewById(R.id.img_Fasilitas_Rapat)).setBackgroundResource(R.drawable.ic_check);
			    } else {
			    		((ImageView)findViewById(R.id.img_Fasilitas_Rapat)).setBackgroundResource(R.drawable.ic_uncheck);
			    }
			    if (features.getBoolean("casino") == true) {
			    		((ImageView)findViewById(R.id.img_Kasino)).setBackgroundResource(R.drawable.ic_check);
			    } else {
			    		((ImageView)findViewById(R.id.img_Kasino)).setBackgroundResource(R.drawable.ic_uncheck);
			    }
			    if (features.getBoolean("night_club") == true) {
			    		((ImageView)findViewById(R.id.img_Klub_Malam)).setBackgroundResource(R.drawable.ic_check);
			    } else {
			    		((ImageView)findViewById(R.id.img_Klub_Malam)).setBackgroundResource(R.drawable.ic_uncheck);
			    }
			    if (features.getBoolean("safety_deposit_boxes") == true) {
			    		((ImageView)findViewById(R.id.img_Kotak_Penyimpanan)).setBackgroundResource(R.drawable.ic_check);
			    } else {
			    		((ImageView)findViewById(R.id.img_Kotak_Penyimpanan)).setBackgroundResource(R.drawable.ic_uncheck);
			    }
			    if (features.getBoolean("executive_floor") == true) {
			    		((ImageView)findViewById(R.id.img_Lantai_Eksekutif)).setBackgroundResource(R.drawable.ic_check);
			    } else {
			    		((ImageView)findViewById(R.id.img_Lantai_Eksekutif)).setBackgroundResource(R.drawable.ic_uncheck);
			    }
			    if (features.getBoolean("shuttle_service") == true) {
			    		((ImageView)findViewById(R.id.img_Layanan_Antar_Jemput)).setBackgroundResource(R.drawable.ic_check);
			    } else {
			    		((ImageView)findViewById(R.id.img_Layanan_Antar_Jemput)).setBackgroundResource(R.drawable.ic_uncheck);
			    }
			    if (features.getBoolean("room_service") == true) {
			    		((ImageView)findViewById(R.id.img_Layanan_Kamar)).setBackgroundResource(R.drawable.ic_check);
			    } else {
			    		((ImageView)findViewById(R.id.img_Layanan_Kamar)).setBackgroundResource(R.drawable.ic_uncheck);
			    }
			    if (features.getBoolean("24_hours_room_service") == true) {
			    		((ImageView)findViewById(R.id.img_Layanan_Kamar_24_Jam)).setBackgroundResource(R.drawable.ic_check);
			    } else {
			    		((ImageView)findViewById(R.id.img_Layanan_Kamar_24_Jam)).setBackgroundResource(R.drawable.ic_uncheck);
			    }
			    if (features.getBoolean("laundry_service") == true) {
			    		((ImageView)findViewById(R.id.img_Layanan_Laundry)).setBackgroundResource(R.drawable.ic_check);
			    } else {
			    		((ImageView)findViewById(R.id.img_Layanan_Laundry)).setBackgroundResource(R.drawable.ic_uncheck);
			    }
			    if (features.getBoolean("elevator") == true) {
			    		((ImageView)findViewById(R.id.img_Lift)).setBackgroundResource(R.drawable.ic_check);
			    } else {
			    		((ImageView)findViewById(R.id.img_Lift)).setBackgroundResource(R.drawable.ic_uncheck);
			    }
			    if (features.getBoolean("babysitting") == true) {
			    		((ImageView)findViewById(R.id.img_Penitipan_Bayi)).setBackgroundResource(R.drawable.ic_check);
			    } else {
			    		((ImageView)findViewById(R.id.img_Penitipan_Bayi)).setBackgroundResource(R.drawable.ic_uncheck);
			    }
			    if (features.getBoolean("bicycle_rental") == true) {
			    		((ImageView)findViewById(R.id.img_Penyewaan_Sepeda)).setBackgroundResource(R.drawable.ic_check);
			    } else {
			    		((ImageView)findViewById(R.id.img_Penyewaan_Sepeda)).setBackgroundResource(R.drawable.ic_uncheck);
			    }
			    if (features.getBoolean("business_center") == true) {
			    		((ImageView)findViewById(R.id.img_Pusat_Bisnis)).setBackgroundResource(R.drawable.ic_check);
			    } else {
			    		((ImageView)findViewById(R.id.img_Pusat_Bisnis)).setBackgroundResource(R.drawable.ic_uncheck);
			    }
			    if (features.getBoolean("restaurant") == true) {
			    		((ImageView)findViewById(R.id.img_Restoran)).setBackgroundResource(R.drawable.ic_check);
			    } else {
			    		((ImageView)findViewById(R.id.img_Restoran)).setBackgroundResource(R.drawable.ic_uncheck);
			    }
			    if (features.getBoolean("family_room") == true) {
			    		((ImageView)findViewById(R.id.img_Ruang_Keluarga)).setBackgroundResource(R.drawable.ic_check);
			    } else {
			    		((ImageView)findViewById(R.id.img_Ruang_Keluarga)).setBackgroundResource(R.drawable.ic_uncheck);
			    }
			    if (features.getBoolean("smoking_area") == true) {
			    		((ImageView)findViewById(R.id.img_Ruang_Merokok)).setBackgroundResource(R.drawable.ic_check);
			    } else {
			    		((ImageView)findViewById(R.id.img_Ruang_Merokok)).setBackgroundResource(R.drawable.ic_uncheck);
			    }
			    if (features.getBoolean("salon") == true) {
			    		((ImageView)findViewById(R.id.img_Salon)).setBackgroundResource(R.drawable.ic_check);
			    } else {
			    		((ImageView)findViewById(R.id.img_Salon)).setBackgroundResource(R.drawable.ic_uncheck);
			    }
			    if (features.getBoolean("shops") == true) {
			    		((ImageView)findViewById(R.id.img_Toko)).setBackgroundResource(R.drawable.ic_check);
			    } else {
			    		((ImageView)findViewById(R.id.img_Toko)).setBackgroundResource(R.drawable.ic_uncheck);
			    }
			    if (features.getBoolean("airport_transfer") == true) {
			    		((ImageView)findViewById(R.id.img_Transfer_Bandara)).setBackgroundResource(R.drawable.ic_check);
			    } else {
			    		((ImageView)findViewById(R.id.img_Transfer_Bandara)).setBackgroundResource(R.drawable.ic_uncheck);
			    }
			    if (features.getBoolean("tours") == true) {
		    			((ImageView)findViewById(R.id.img_Tur)).setBackgroundResource(R.drawable.ic_check);
			    } else {
		    			((ImageView)findViewById(R.id.img_Tur)).setBackgroundResource(R.drawable.ic_uncheck);
			    }
			    if (features.getBoolean("wifi_in_public_area") == true) {
			    		((ImageView)findViewById(R.id.img_Wifi_Umum)).setBackgroundResource(R.drawable.ic_check);
			    } else {
			    		((ImageView)findViewById(R.id.img_Wifi_Umum)).setBackgroundResource(R.drawable.ic_uncheck);
			    }
			    if (features.getBoolean("fitness_center") == true) {
			    		((ImageView)findViewById(R.id.img_Gym_Fasilitas_Kebugaran)).setBackgroundResource(R.drawable.ic_check);
			    } else {
			    		((ImageView)findViewById(R.id.img_Gym_Fasilitas_Kebugaran)).setBackgroundResource(R.drawable.ic_uncheck);
			    }
			    if (features.getBoolean("jacuzzi") == true) {
			    		((ImageView)findViewById(R.id.img_Jacuzzi)).setBackgroundResource(R.drawable.ic_check);
			    } else {
			    		((ImageView)findViewById(R.id.img_Jacuzzi)).setBackgroundResource(R.drawable.ic_uncheck);
			    }
			    if (features.getBoolean("kids_club") == true) {
			    		((ImageView)findViewById(R.id.img_Klub_Anak)).setBackgroundResource(R.drawable.ic_check);
			    } else {
			    		((ImageView)findViewById(R.id.img_Klub_Anak)).setBackgroundResource(R.drawable.ic_uncheck);
			    }
			    if (features.getBoolean("pool_kids") == true) {
			    		((ImageView)findViewById(R.id.img_Kolam_Anak)).setBackgroundResource(R.drawable.ic_check);
			    } else {
			    		((ImageView)findViewById(R.id.img_Kolam_Anak)).setBackgroundResource(R.drawable.ic_uncheck);
			    }
			    if (features.getBoolean("indoor_pool") == true) {
			    		((ImageView)findViewById(R.id.img_Kolam_Renang_Dalam_Ruangan)).setBackgroundResource(R.drawable.ic_check);
			    } else {
			    		((ImageView)findViewById(R.id.img_Kolam_Renang_Dalam_Ruangan)).setBackgroundResource(R.drawable.ic_uncheck);
			    }
			    if (features.getBoolean("outdoor_pool") == true) {
			    		((ImageView)findViewById(R.id.img_Kolam_Renang_Luar_Ruangan)).setBackgroundResource(R.drawable.ic_check);
			    } else {
			    		((ImageView)findViewById(R.id.img_Kolam_Renang_Luar_Ruangan)).setBackgroundResource(R.drawable.ic_uncheck);
			    }
			    if (features.getBoolean("golf_course_on_site") == true) {
			    		((ImageView)findViewById(R.id.img_Lapangan_Golf)).setBackgroundResource(R.drawable.ic_check);
			    } else {
			    		((ImageView)findViewById(R.id.img_Lapangan_Golf)).setBackgroundResource(R.drawable.ic_uncheck);
			    }
			    if (features.getBoolean("golf_course_within") == true) {
			    		((ImageView)findViewById(R.id.img_Lapangan_Golf_Dekat_Hotel)).setBackgroundResource(R.drawable.ic_check);
			    } else {
			    		((ImageView)findViewById(R.id.img_Lapangan_Golf_Dekat_Hotel)).setBackgroundResource(R.drawable.ic_uncheck);
			    }
			    if (features.getBoolean("squash_courts") == true) {
			    		((ImageView)findViewById(R.id.img_Lapangan_Squash)).setBackgroundResource(R.drawable.ic_check);
			    } else {
			    		((ImageView)findViewById(R.id.img_Lapangan_Squash)).setBackgroundResource(R.drawable.ic_uncheck);
			    }
			    if (features.getBoolean("tenncourts") == true) {
			    		((ImageView)findViewById(R.id.img_Lapangan_Tenis)).setBackgroundResource(R.drawable.ic_check);
			    } else {
			    		((ImageView)findViewById(R.id.img_Lapangan_Tenis)).setBackgroundResource(R.drawable.ic_uncheck);
			    }
			    if (features.getBoolean("water_sports") == true) {
			    		((ImageView)findViewById(R.id.img_Olahraga_Air)).setBackgroundResource(R.drawable.ic_check);
			    } else {
			    		((ImageView)findViewById(R.id.img_Olahraga_Air)).setBackgroundResource(R.drawable.ic_uncheck);
			    }
			    if (features.getBoolean("private_beach") == true) {
			    		((ImageView)findViewById(R.id.img_Pantai_Privat)).setBackgroundResource(R.drawable.ic_check);
			    } else {
			    		((ImageView)findViewById(R.id.img_Pantai_Privat)).setBackgroundResource(R.drawable.ic_uncheck);
			    }
			    if (features.getBoolean("hot_spring_bath") == true) {
			    		((ImageView)findViewById(R.id.img_Pemandian_Air_Hangat)).setBackgroundResource(R.drawable.ic_check);
			    } else {
			    		((ImageView)findViewById(R.id.img_Pemandian_Air_Hangat)).setBackgroundResource(R.drawable.ic_uncheck);
			    }
			    if (features.getBoolean("massage") == true) {
			    		((ImageView)findViewById(R.id.img_Pijat)).setBackgroundResource(R.drawable.ic_check);
			    } else {
			    		((ImageView)findViewById(R.id.img_Pijat)).setBackgroundResource(R.drawable.ic_uncheck);
			    }
			    if (features.getBoolean("games_room") == true) {
			    		((ImageView)findViewById(R.id.img_Ruangan_Permainan)).setBackgroundResource(R.drawable.ic_check);
			    } else {
			    		((ImageView)findViewById(R.id.img_Ruangan_Permainan)).setBackgroundResource(R.drawable.ic_uncheck);
			    }
			    if (features.getBoolean("steam_room") == true) {
			    		((ImageView)findViewById(R.id.img_Ruang_Uap)).setBackgroundResource(R.drawable.ic_check);
			    } else {
			    		((ImageView)findViewById(R.id.img_Ruang_Uap)).setBackgroundResource(R.drawable.ic_uncheck);
			    }
			    if (features.getBoolean("sauna") == true) {
			    		((ImageView)findViewById(R.id.img_Sauna)).setBackgroundResource(R.drawable.ic_check);
			    } else {
			    		((ImageView)findViewById(R.id.img_Sauna)).setBackgroundResource(R.drawable.ic_uncheck);
			    }
			    if (features.getBoolean("spa") == true) {
			    		((ImageView)findViewById(R.id.img_Spa)).setBackgroundResource(R.drawable.ic_check);
			    } else {
			    		((ImageView)findViewById(R.id.img_Spa)).setBackgroundResource(R.drawable.ic_uncheck);
			    }
			    if (features.getBoolean("internet_lan_paid") == true) {
			    		((ImageView)findViewById(R.id.img_LAN_Berbayar)).setBackgroundResource(R.drawable.ic_check);
			    } else {
			    		((ImageView)findViewById(R.id.img_LAN_Berbayar)).setBackgroundResource(R.drawable.ic_uncheck);
			    }
			    if (features.getBoolean("internet_lan_free") == true) {
			    		((ImageView)findViewById(R.id.img_LAN_Gratis)).setBackgroundResource(R.drawable.ic_check);
			    } else {
			    		((ImageView)findViewById(R.id.img_LAN_Gratis)).setBackgroundResource(R.drawable.ic_uncheck);
			    }
			    if (features.getBoolean("internet_wireless_paid") == true) {
			    		((ImageView)findViewById(R.id.img_Wifi_Berbayar)).setBackgroundResource(R.drawable.ic_check);
			    } else {
			    		((ImageView)findViewById(R.id.img_Wifi_Berbayar)).setBackgroundResource(R.drawable.ic_uncheck);
			    }
			    if (features.getBoolean("internet_wireless_free") == true) {
			    		((ImageView)findViewById(R.id.img_Wifi_Gratis)).setBackgroundResource(R.drawable.ic_check);
			    } else {
			    		((ImageView)findViewById(R.id.img_Wifi_Gratis)).setBackgroundResource(R.drawable.ic_uncheck);
			    }
			    if (features.getBoolean("car_park") == true) {
			    		((ImageView)findViewById(R.id.img_Tempat_Parkir_Mobil)).setBackgroundResource(R.drawable.ic_check);
			    } else {
			    		((ImageView)findViewById(R.id.img_Tempat_Parkir_Mobil)).setBackgroundResource(R.drawable.ic_uncheck);
			    }
			    if (features.getBoolean("valet_parking") == true) {
			    		((ImageView)findViewById(R.id.img_Parkir_Valet)).setBackgroundResource(R.drawable.ic_check);
			    } else {
			    		((ImageView)findViewById(R.id.img_Parkir_Valet)).setBackgroundResource(R.drawable.ic_uncheck);
			    }
			    
			    // Both calls return the scroll view to the top after the content above has been
			    // filled in.
			    svwMain.fullScroll(ScrollView.FOCUS_UP);
			    svwMain.scrollTo(0, 0);
			    
			} catch (JSONException e) {
			    // Do nothing
			}
		}
    	
		// The button is shown only when a price is available and mPriceProvider is the empty
		// string. Any non-empty provider, or no price, hides it.
		if (mPriceAvailable) {
			if (!mPriceProvider.equals("")) {
				((ImageButton)findViewById(R.id.btn_Pesan)).setVisibility(View.GONE);
			} else {
				((ImageButton)findViewById(R.id.btn_Pesan)).setVisibility(View.VISIBLE);
			}
		} else {
			((ImageButton)findViewById(R.id.btn_Pesan)).setVisibility(View.GONE);
		}
		
		// Reached on every path through bindData, so the loading layout is always replaced by the
		// scroll view.
		lay_Loading.setVisibility(View.GONE);
		svwMain.setVisibility(View.VISIBLE);
		 
	    stopLoading();
    }
    
    /**
     * Reads the "photos" array. Each element holds a "photo_url" that ImageLoader loads into a new
     * ImageView, which is then added to vfrHotels. A missing "photos" key or a bad element throws
     * JSONException and ends the loop; the photos added so far stay.
     */
    private void setFlipperImage() {
    	try {	
	    	ImageLoader imageLoader = new ImageLoader(this);
	    	JSONArray jsonArray = GlobalVariables.hotelResult.getJSONArray("photos");
	    	
	    	for (int counter = 0; counter < jsonArray.length(); counter++) {
		     	    
		    	ImageView image = new ImageView(this);
		    	// Each image is sized from GlobalVariables.getPixels with 320 and 241.
		    	image.setLayoutParams(new LinearLayout.LayoutParams(GlobalVariables.getPixels(getApplicationContext(), 320), GlobalVariables.getPixels(getApplicationContext(), 241)));
		    	// getString returns the element as JSON text, which is parsed again into an
		    	// object. This works whether the element was stored as an object or as a JSON
		    	// string.
		    	JSONObject photo = new JSONObject(jsonArray.getString(counter));
		
		    	imageLoader.DisplayImage(photo.getString("photo_url"), image);
		    	vfrHotels.addView(image);
	    	}
	    		
		} catch (JSONException e) {
		    // Do nothing			    
		}
    }
        
	/**
	 * Opens RoomViewController with the hotel index, name, stay dates and star. If name or star is
	 * missing, the JSONException is swallowed and nothing opens.
	 */
	private void doPesan() {
		
		try {
			Bundle bundle = new Bundle();
		    bundle.putInt("index", mHotelIndex);
		    bundle.putString("name", GlobalVariables.hotelResult.getString("name"));
		    bundle.putString("check_in_date", mCheck_In_Date);
		    bundle.putString("check_out_date", mCheck_Out_Date);
		    bundle.putString("star", GlobalVariables.hotelResult.getString("star"));
		
			Intent nextIntent = new Intent(getApplicationContext(), RoomViewController.class);
			nextIntent.putExtras(bundle);
			nextIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(nextIntent);
			
		} catch (JSONException e) {
		}
	}
		
	private void startLoading() {
        // The pivot is the absolute point 28,28 px from the view's top-left corner. Each turn
        // lasts 700 ms and repeats until stopLoading clears it.
        RotateAnimation anim = new RotateAnimation(0f, 360f, 28f, 28f);
        anim.setInterpolator(new LinearInterpolator());
        anim.setRepeatCount(Animation.INFINITE);
        anim.setDuration(700);
        imgLogo.startAnimation(anim);
    }

    private void stopLoading() {
        // Removes the animation from the view, so the logo stops spinning.
        imgLogo.setAnimation(null);
    }
    
    /**
     * Used only to defer setup: doInBackground returns at once, and onPostExecute, which runs on
     * the UI thread, starts the worker thread.
     */
    private class LoadBackground extends AsyncTask<Void, Void, Void> {
        
    	@Override
        protected void onPreExecute() {
    		// Do nothing
    	}

        @Override
        protected Void doInBackground(Void... params) {
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
        	HotelViewController.this.handler = new Handler();
        	// The new thread runs this instance's run(), whose handler was just set.
        	HotelViewController.this.thread = new Thread(HotelViewController.this);
        	HotelViewController.this.thread.start();
        }

    }
    
    /**
     * Adds a marker for the hotel at its "latitude" and "longitude", pans the map to that point
     * and sets zoom 16. A missing key skips all of it through the catch.
     */
    private void setMap() {
    	
    	try { 		
			
			List<Overlay> mapOverlays = mapView.getOverlays();
			Drawable drawable = this.getResources().getDrawable(R.drawable.marker);
		    MapViewAnnotation itemizedoverlay = new MapViewAnnotation(drawable, mapView);
			
		    Double latitude = Double.valueOf(GlobalVariables.hotelResult.getString("latitude"));
		    Double longitude = Double.valueOf(GlobalVariables.hotelResult.getString("longitude"));
		    
		    // GeoPoint takes microdegrees as ints. A latitude of -6.2 becomes -6200000, and the
		    // int cast drops any digits after the sixth decimal place.
		    GeoPoint point = new GeoPoint((int)(latitude*1E6),(int)(longitude*1E6));
		    OverlayItem overlayitem = new OverlayItem(point, GlobalVariables.hotelResult.getString("name"), "");
			
			itemizedoverlay.addOverlay(overlayitem);
			// The overlay is added to the map's existing overlay list, and invalidate asks the map
			// to redraw with it.
			mapOverlays.add(itemizedoverlay);
			
			MapController mc = mapView.getController();
			mc.animateTo(point);
			mc.setZoom(16);
			mapView.invalidate();
			
    	} catch (JSONException e) {
		     // Do nothing
    	}
    }
    
    /**
     * Each slide animation moves the view sideways by 1.2 parent widths over 200 ms and speeds up
     * as it goes. The extra 0.2 starts or ends the view fully outside the parent. This one starts
     * to the right and ends in place.
     */
    private Animation inFromRightAnimation() {
    	
    	Animation inFromRight = new TranslateAnimation(
    			Animation.RELATIVE_TO_PARENT,  +1.2f, Animation.RELATIVE_TO_PARENT,  0.0f,
    			Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT,   0.0f
    			);
    	inFromRight.setDuration(200);
    	inFromRight.setInterpolator(new AccelerateInterpolator());
    	return inFromRight;

    }


    /**
     * Moves the current photo from its place to 1.2 parent widths to the left. It pairs with
     * inFromRightAnimation for showNext.
     */
    private Animation outToLeftAnimation() {
    
    	Animation outtoLeft = new TranslateAnimation(
    			Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT,  -1.2f,
    			Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT,   0.0f
    			);
    	outtoLeft.setDuration(200);
    	outtoLeft.setInterpolator(new AccelerateInterpolator());
    	return outtoLeft;

    }
	
    /**
     * Starts 1.2 parent widths to the left and ends in place. It pairs with outToRightAnimation
     * for showPrevious.
     */
    private Animation inFromLeftAnimation() {
    	
    	Animation inFromLeft = new TranslateAnimation(
    			Animation.RELATIVE_TO_PARENT,  -1.2f, Animation.RELATIVE_TO_PARENT,  0.0f,
    			Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT,   0.0f
    			);
    	inFromLeft.setDuration(200);
    	inFromLeft.setInterpolator(new AccelerateInterpolator());
    	return inFromLeft;
    }
    
    /**
     * Moves the current photo from its place to 1.2 parent widths to the right.
     */
    private Animation outToRightAnimation() {
    	
    	Animation outtoRight = new TranslateAnimation(
    			Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT,  +1.2f,
    			Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT,   0.0f
    			);
    	outtoRight.setDuration(200);
    	outtoRight.setInterpolator(new AccelerateInterpolator());
    	return outtoRight;
    	
    }
    
    /**
     * Handles gestures from the flipper. Taps are consumed without any action, and flings change
     * the photo.
     */
    class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
        
    	@Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // Returning true marks single taps as handled. No action follows.
            return true;
        }
    	
    	@Override
        public boolean onSingleTapUp(MotionEvent e) {
           return true;
        }
    	
        /**
         * Starting at (300,100) and ending at (220,130) with velocityX -900: the drift of 30 is
         * within 100, the travel of 80 is over 40, and the speed of 900 is over 200, so the next
         * photo slides in from the right. The reverse swipe shows the previous photo. Each check
         * uses strict greater-than.
         */
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                float velocityY) {
            // Any exception in this handling is swallowed, and the fling is just ignored.
            try {
                if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH)
                    return false;
                // right to left swipe
                if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE
                        && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                	 
                	 	vfrHotels.setInAnimation(inFromRightAnimation());
                        vfrHotels.setOutAnimation(outToLeftAnimation());
                        vfrHotels.showNext();
                        
                } else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE
                        && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                	
                	vfrHotels.setInAnimation(inFromLeftAnimation());
                    vfrHotels.setOutAnimation(outToRightAnimation());
                	vfrHotels.showPrevious();
                	
                }
            } catch (Exception e) {
                // nothing
            }
            // Returns false even after changing the photo, so the fling is never reported as
            // consumed.
            return false;
        }

    }

}
