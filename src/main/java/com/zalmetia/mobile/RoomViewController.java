/*
 * Shows the rooms of one hotel for a chosen stay, lets the user pick how many rooms to book, and
 * books one of them. onCreate starts a short worker thread whose only job is to post setInitial
 * back to the main thread. setInitial wires the views, reads the hotel and dates from the
 * launching Intent, builds the room-count popup, and then runs populateData and bindData in that
 * order. populateData copies each room in GlobalVariables.roomResult into parallel arrays that
 * feed RoomListAdapter, and tapping a bookable row sends postBookRoom through the
 * GlobalController. The outcome returns through the URLCallback methods, which open
 * BookViewController when GlobalVariables.bookResult is set; bRun marks an outstanding request so
 * row taps are ignored meanwhile.
 */
package com.zalmetia.mobile;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalmetia.mobile.general.GlobalController;
import com.zalmetia.mobile.general.GlobalVariables;
import com.zalmetia.mobile.general.RoomListAdapter;
import com.zalmetia.mobile.general.URLCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own Runnable for the startup thread and as the URLCallback registered with gc.
 */
public class RoomViewController extends Activity implements URLCallback, Runnable{
	
	/**
	 * Created and given this activity as callback in setInitial; it is null until the posted
	 * setInitial has run, so nothing may use it before then.
	 */
	private GlobalController 	gc;
	
	/**
	 * Worker started in onCreate; run() synchronizes on this same object before interrupting it.
	 */
	private Thread 	 			thread;
	/**
	 * Created in onCreate on the main thread, so runnables posted to it run on the UI thread,
	 * where views may be touched.
	 */
	private Handler  			handler;
	
	/**
	 * Loaded from the app assets in setInitial; normal_face must exist before
	 * setNumberRoomPopupWindow applies it to the popup labels.
	 */
	private Typeface    		bold_face;
	private Typeface    		normal_face;
	
	private TextView 			lbl_Title;
	private TextView 			lbl_Number_Of_Rooms;
	/**
	 * imgLogo also serves as the busy indicator that startLoading spins.
	 */
	private ImageView 			imgStar;
	private ImageView 			imgLogo;
	private ListView 			lst_Rooms;
	
	/**
	 * These values come from the launching Intent's extras "index", "name", "check_in_date" and
	 * "check_out_date" in setInitial; the index and dates go to getInfoRoom, and the dates go
	 * again to postBookRoom.
	 */
	private int		 			mHotelIndex;
	private String   			mName;
	private String 	 			mCheck_In_Date;
	private String 	 			mCheck_Out_Date;
	/**
	 * Number of rooms to book, 1 by default and set to 1–9 only by the popup's radio buttons; it
	 * is sent to postBookRoom and shown in lbl_Number_Of_Rooms.
	 */
	private int		 			mNumber_Of_Rooms	= 1;
	/**
	 * Star rating text from the Intent extra "star"; bindData rewrites it in place into a drawable
	 * key, e.g. "4,5" becomes "star_4_5".
	 */
	private String   			mStar;
	
	/**
	 * Built once by setNumberRoomPopupWindow and shown by doBed; choosing any count dismisses it.
	 */
	private PopupWindow 		numberRoomWindow;
	
	//Room
	private String[]            roomList;
	/**
	 * Parallel arrays (together with roomList above), each sized to roomResult.length(); index i
	 * in every array describes list row i, and roomList holds the room id sent when that row is
	 * booked.
	 */
	private String[]            roomNameList;
	private int[]               roomMaximumOccupancy;
	private boolean[]           roomBreakfastIncludedList;
	private int[]               roomNumberOfPersonsBreakfastIncludedList;
	private String[]            roomPhotoURLList;
	private String[]            roomCurrencySymbolList;
	private boolean[]           roomPriceAvailableList;
	private int[]               roomPublishPriceList;
	private int[]               roomPriceList;
	
	/**
	 * Promotion fields; a JSON null type is stored as "" and a null value as 0.
	 */
	private boolean[]			roomPromotionList;
	private String[]            roomPromotionTypeList;
	private int[]               roomPromotionValueList;
	
	//Adapter
	private RoomListAdapter 	roomListAdapter;

	/**
	 * True from doBed until a count is chosen or dispatchKeyEvent handles a back press; it tells
	 * dispatchKeyEvent that back should close the popup first.
	 */
	private boolean				bPopup;
	/**
	 * True while a room load or booking request is outstanding; set by populateData and the row
	 * click, cleared by bindData and both URL callbacks, and row taps are ignored while it is set.
	 */
	private boolean				bRun;
	
	/**
	 * setContentView must run before setInitial's findViewById calls; the handler is made here,
	 * before the worker starts, because run() posts to it.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.roomviewcontroller);

        handler = new Handler();
        
        thread = new Thread(this);
        thread.start();
	}
	
	/**
	 * Passes every key straight to Activity; the back-key handling for the popup sits in
	 * dispatchKeyEvent.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    return super.onKeyDown(keyCode, event);
	}

	/**
	 * Intercepts back while bPopup is set: if the popup is showing, it is dismissed and false is
	 * returned without calling super, so that press does not finish the activity. If the popup is
	 * already gone, the flag is cleared and the key is handled normally.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean result = false;

	    if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && bPopup){
	    	if(numberRoomWindow.isShowing()){
				numberRoomWindow.dismiss();				    		
	    			
	    		return result;
	    	}else{
	    		bPopup = false;
	    	}
	    }
	    return super.dispatchKeyEvent(event);
	}	
	
	/**
	 * Runs on the worker thread. It only queues setInitial on the main-thread handler, because
	 * setInitial touches views, and then interrupts its own thread, which returns right after.
	 */
	public void run() {
    	handler.post(new Runnable() {
			public void run() {
				setInitial();
			}
		});
		
		synchronized(thread){
			thread.interrupt();
		}
	}
	
	/**
	 * Success callback. When bookResult is present, its "key" string is passed as extra "key" to
	 * BookViewController; with FLAG_ACTIVITY_CLEAR_TOP, an existing instance in the task is
	 * brought forward and activities above it are closed. A missing key throws JSONException,
	 * which is ignored, so no navigation happens; either way the spinner stops and taps are
	 * allowed again.
	 */
	@Override
	public void didURLLoadSucceed() {
		if(GlobalVariables.bookResult != null){
			try {
				Bundle b = new Bundle();
				b.putString("key", GlobalVariables.bookResult.getString("key"));
				Intent launchNextActivity = new Intent(getApplicationContext(), BookViewController.class);
				launchNextActivity.putExtras(b);
				launchNextActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				
				startActivity(launchNextActivity);		
			} catch (JSONException e) {}
		}		
		
		this.stopLoading();
		
		bRun = false;
	}

	/**
	 * Failure callback: it only stops the spinner and clears bRun so that a row can be tapped
	 * again.
	 */
	@Override
	public void didURLLoadError() {
		this.stopLoading();
		
		bRun = false;
	}
	
	/**
	 * Order matters here: the fonts are loaded before setNumberRoomPopupWindow, which styles its
	 * labels with normal_face, and populateData must fill the arrays before bindData hands them to
	 * the adapter. getExtras() is used without a null check, so the launching Intent must carry
	 * all five extras.
	 */
	private void setInitial(){
		 	gc = new GlobalController();
		    gc.setURLCallback(this);
		    
		    //Set View
			imgLogo	= (ImageView)findViewById(R.id.imgLogo);
			lbl_Title = (TextView)findViewById(R.id.lbl_Title);
			imgStar = (ImageView)findViewById(R.id.imgStar);
			lbl_Number_Of_Rooms=(TextView)findViewById(R.id.lbl_Number_Of_Rooms);
			ImageButton btn_Bed=(ImageButton)findViewById(R.id.btn_Bed);
			// The bed button opens the room-count popup.
			btn_Bed.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					doBed();					
				}
			});
			
			lst_Rooms=(ListView)findViewById(R.id.lst_Rooms);
			lst_Rooms.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			    @Override
			    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			    	// A tap is ignored while bRun is set; otherwise the row's room id is booked
			    	// with the current dates and mNumber_Of_Rooms, and bRun stays true until a URL
			    	// callback clears it.
			    	if(bRun==false){
			    		// The row position indexes the parallel arrays. Rooms without an available
			    		// price cannot be booked.
			    		if (roomPriceAvailableList[position] == true){
			    			startLoading();
			        		
			        		String index = roomList[position];
			        		// Set before the request goes out so that a second tap during the call
			        		// is rejected.
			        		bRun = true;
			        		gc.postBookRoom(index, mCheck_In_Date, mCheck_Out_Date, mNumber_Of_Rooms);
			    		}			    		
			    	}			    	
			    }
			});
		   
			bold_face = Typeface.createFromAsset(getAssets(), "segoeuib.ttf");
			normal_face = Typeface.createFromAsset(getAssets(), "segoeui.ttf");
			
			lbl_Title.setTypeface(bold_face);
			lbl_Number_Of_Rooms.setTypeface(normal_face);
			
			TextView lbl_Text_Number_Of_Rooms=(TextView)findViewById(R.id.lbl_Text_Number_Of_Rooms);
			lbl_Text_Number_Of_Rooms.setTypeface(normal_face);
			
			mHotelIndex			= getIntent().getExtras().getInt("index");
			mName				= getIntent().getExtras().getString("name");
			mCheck_In_Date		= getIntent().getExtras().getString("check_in_date");
			mCheck_Out_Date		= getIntent().getExtras().getString("check_out_date");
			mStar				= getIntent().getExtras().getString("star");
			// Must follow the font loading above, since the popup labels use normal_face.
			setNumberRoomPopupWindow();		
			
			// The spinner runs until bindData stops it.
			this.startLoading();
			
			//Populate Data From URL
			populateData();
			
			//Bind Data to View
			bindData();			
	}
	
	/**
	 * Asks gc for the rooms of mHotelIndex in the date range, then reads
	 * GlobalVariables.roomResult as it stands when getInfoRoom returns. Each element is re-parsed
	 * from its string form into a JSONObject. If roomResult is null or empty, no arrays are
	 * allocated and all of them stay null.
	 */
	private void populateData(){
		bRun = true;
		
		gc.getInfoRoom(mHotelIndex, mCheck_In_Date, mCheck_Out_Date);	
		
		if (GlobalVariables.roomResult != null && GlobalVariables.roomResult.length() > 0){
			roomList = new String[GlobalVariables.roomResult.length()];
			roomNameList = new String[GlobalVariables.roomResult.length()];
			roomMaximumOccupancy = new int[GlobalVariables.roomResult.length()];
			roomBreakfastIncludedList = new boolean[GlobalVariables.roomResult.length()];
			roomNumberOfPersonsBreakfastIncludedList = new int[GlobalVariables.roomResult.length()];
			roomPhotoURLList = new String[GlobalVariables.roomResult.length()];
			roomCurrencySymbolList = new String[GlobalVariables.roomResult.length()];
			roomPriceAvailableList = new boolean[GlobalVariables.roomResult.length()];
			roomPublishPriceList = new int[GlobalVariables.roomResult.length()];
			roomPriceList = new int[GlobalVariables.roomResult.length()];
			
			roomPromotionList = new boolean[GlobalVariables.roomResult.length()];
			roomPromotionTypeList = new String[GlobalVariables.roomResult.length()];
			roomPromotionValueList = new int[GlobalVariables.roomResult.length()];
			
			for (int counter = 0; counter < GlobalVariables.roomResult.length(); counter++) {
				JSONObject json_data;
				// A JSONException on a row is swallowed: fields read before the failing key keep
				// their values, the rest of that row keep the array defaults (null, 0, false), and
				// later rows are still read.
				try {
					json_data = new JSONObject(GlobalVariables.roomResult.getString(counter));
					
					roomList[counter] = json_data.getString("id");
					roomNameList[counter] = json_data.getString("name");
					roomMaximumOccupancy[counter] = json_data.getInt("maximum_occupancy");
					roomBreakfastIncludedList[counter] = json_data.getBoolean("breakfast_included");
					roomNumberOfPersonsBreakfastIncludedList[counter] = json_data.getInt("number_of_persons_breakfast_included");
					roomPhotoURLList[counter] = json_data.getString("photo_url");
					roomCurrencySymbolList[counter] = json_data.getString("currency_symbol");
					roomPriceAvailableList[counter] = json_data.getBoolean("price_available");
					roomPublishPriceList[counter] = json_data.getInt("publish_price");
					roomPriceList[counter] = json_data.getInt("price");
					
					roomPromotionList[counter] = json_data.getBoolean("promotion");
					
					// A key that is present with JSON null becomes "", so the adapter gets an
					// empty type instead of a missing entry.
					if (json_data.get("promotion_type") != JSONObject.NULL)
						roomPromotionTypeList[counter] = json_data.getString("promotion_type");
					else
						roomPromotionTypeList[counter] = "";
					
					// A JSON null promotion value becomes 0.
					if (json_data.get("promotion_value") != JSONObject.NULL)
						roomPromotionValueList[counter] = json_data.getInt("promotion_value");
					else
						roomPromotionValueList[counter] = 0;
					
				} catch (JSONException e) {}
			}
		}
	}
	
	/**
	 * Fills the header, then attaches the adapter only when roomResult has rows; with no rows, the
	 * list gets no adapter. It ends the startup load by stopping the spinner and clearing bRun.
	 */
	private void bindData(){
		lbl_Title.setText(mName);			
			
		// Builds the drawable key looked up by GlobalVariables.getStars, e.g. "3,5" → "3_5" →
		// "star_3_5".
		mStar = mStar.replace(",","_");
		mStar = "star_" + mStar;
		imgStar.setBackgroundResource(GlobalVariables.getStars(mStar));
		// Shows the current count, which is 1 on first display.
		lbl_Number_Of_Rooms.setText(String.valueOf(mNumber_Of_Rooms));

		if (GlobalVariables.roomResult != null && GlobalVariables.roomResult.length() > 0){	        
			//Bind the Result to Adapter
			roomListAdapter = new RoomListAdapter(this, roomNameList, 
					roomBreakfastIncludedList, roomNumberOfPersonsBreakfastIncludedList,
					roomMaximumOccupancy,
					roomPhotoURLList,
	                roomPriceAvailableList,
	                roomCurrencySymbolList, roomPriceList, roomPromotionList, roomPromotionTypeList, roomPromotionValueList);
			
			lst_Rooms.setAdapter(roomListAdapter);
		}	
		
		this.stopLoading();
		
		bRun = false;
	}	
	
	/**
	 * Inflates the room-count layout and wires nine pairs of image button and radio button for the
	 * counts 1 to 9. A button only checks its radio, and the radio's listener does the work, so a
	 * choice goes through one path whether the image or the radio is tapped.
	 */
	private void setNumberRoomPopupWindow(){
	    // Set layout & number-of-rooms popup window
	    LayoutInflater layoutInflater = (LayoutInflater)getSystemService(RoomViewController.LAYOUT_INFLATER_SERVICE);
	    
	    View vi = layoutInflater.inflate(R.layout.numberroomviewcontroller, null, false);
	    
	    RelativeLayout lay_Number_Room=(RelativeLayout)vi.findViewById(R.id.lay_Number_Room);
	    
	    //Button
	    ImageButton btn_Number_Room_1=(ImageButton)vi.findViewById(R.id.btn_Number_Room_1);
	    final RadioButton rad_Number_Room_1=(RadioButton)vi.findViewById(R.id.rad_Number_Room_1);
	    ImageButton btn_Number_Room_2=(ImageButton)vi.findViewById(R.id.btn_Number_Room_2);
	    final RadioButton rad_Number_Room_2=(RadioButton)vi.findViewById(R.id.rad_Number_Room_2);
	    ImageButton btn_Number_Room_3=(ImageButton)vi.findViewById(R.id.btn_Number_Room_3);
	    final RadioButton rad_Number_Room_3=(RadioButton)vi.findViewById(R.id.rad_Number_Room_3);
	    ImageButton btn_Number_Room_4=(ImageButton)vi.findViewById(R.id.btn_Number_Room_4);
	    final RadioButton rad_Number_Room_4=(RadioButton)vi.findViewById(R.id.rad_Number_Room_4);
	    ImageButton btn_Number_Room_5=(ImageButton)vi.findViewById(R.id.btn_Number_Room_5);
	    final RadioButton rad_Number_Room_5=(RadioButton)vi.findViewById(R.id.rad_Number_Room_5);
	    ImageButton btn_Number_Room_6=(ImageButton)vi.findViewById(R.id.btn_Number_Room_6);
	    final RadioButton rad_Number_Room_6=(RadioButton)vi.findViewById(R.id.rad_Number_Room_6);
	    ImageButton btn_Number_Room_7=(ImageButton)vi.findViewById(R.id.btn_Number_Room_7);
	    final RadioButton rad_Number_Room_7=(RadioButton)vi.findViewById(R.id.rad_Number_Room_7);
	    ImageButton btn_Number_Room_8=(ImageButton)vi.findViewById(R.id.btn_Number_Room_8);
	    final RadioButton rad_Number_Room_8=(RadioButton)vi.findViewById(R.id.rad_Number_Room_8);
	    ImageButton btn_Number_Room_9=(ImageButton)vi.findViewById(R.id.btn_Number_Room_9);
	    final RadioButton rad_Number_Room_9=(RadioButton)vi.findViewById(R.id.rad_Number_Room_9);
	    
	    // setSelected sets the view's selected state, not its checked state, so no checked-change
	    // listener runs and mNumber_Of_Rooms keeps its default of 1.
	    rad_Number_Room_1.setSelected(true);
	    
	    // If this radio is already checked, setChecked(true) changes nothing and its listener does
	    // not run, so the popup stays open.
	    btn_Number_Room_1.setOnClickListener(new  View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				rad_Number_Room_1.setChecked(true);
			}
		});
	    
	    // When checked, it stores the count, unchecks the other eight itself, closes the popup,
	    // clears bPopup and refreshes the label. Unchecking the others calls their listeners with
	    // isChecked false, which do nothing.
	    rad_Number_Room_1.setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener(){
			 public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			    if(isChecked)
			    {
			      mNumber_Of_Rooms = 1;
			      rad_Number_Room_2.setChecked(false);
			      rad_Number_Room_3.setChecked(false);
			      rad_Number_Room_4.setChecked(false);
			      rad_Number_Room_5.setChecked(false);
			      rad_Number_Room_6.setChecked(false);
			      rad_Number_Room_7.setChecked(false);
			      rad_Number_Room_8.setChecked(false);
			      rad_Number_Room_9.setChecked(false);
			      
			      numberRoomWindow.dismiss();	
			      bPopup = false;
			      
			      lbl_Number_Of_Rooms.setText(String.valueOf(mNumber_Of_Rooms));
			    }
			}
	    });
	    
	    btn_Number_Room_2.setOnClickListener(new  View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				rad_Number_Room_2.setChecked(true);
			}
		});
	    
	    // Same pattern as the count-1 listener, storing 2.
	    rad_Number_Room_2.setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener(){
			 public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			    if(isChecked)
			    {
			      mNumber_Of_Rooms = 2;
			      rad_Number_Room_1.setChecked(false);
			      rad_Number_Room_3.setChecked(false);
			      rad_Number_Room_4.setChecked(false);
			      rad_Number_Room_5.setChecked(false);
			      rad_Number_Room_6.setChecked(false);
			      rad_Number_Room_7.setChecked(false);
			      rad_Number_Room_8.setChecked(false);
			      rad_Number_Room_9.setChecked(false);
			      
			      numberRoomWindow.dismiss();	
			      bPopup = false;
			      
			      lbl_Number_Of_Rooms.setText(String.valueOf(mNumber_Of_Rooms));
			    }
			}
	    });
	    
	    btn_Number_Room_3.setOnClickListener(new  View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				rad_Number_Room_3.setChecked(true);
			}
		});
	    
	    // Same pattern; for example, tapping button 3 checks this radio, mNumber_Of_Rooms becomes
	    // 3, the label reads 3, and the next booking requests 3 rooms.
	    rad_Number_Room_3.setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener(){
			 public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			    if(isChecked)
			    {
			      mNumber_Of_Rooms = 3;
			      rad_Number_Room_1.setChecked(false);
			      rad_Number_Room_2.setChecked(false);
			      rad_Number_Room_4.setChecked(false);
			      rad_Number_Room_5.setChecked(false);
			      rad_Number_Room_6.setChecked(false);
			      rad_Number_Room_7.setChecked(false);
			      rad_Number_Room_8.setChecked(false);
			      rad_Number_Room_9.setChecked(false);
			      
			      numberRoomWindow.dismiss();	
			      bPopup = false;
			      
			      lbl_Number_Of_Rooms.setText(String.valueOf(mNumber_Of_Rooms));
			    }
			}
	    });
	    
	    btn_Number_Room_4.setOnClickListener(new  View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				rad_Number_Room_4.setChecked(true);
			}
		});
	    
	    rad_Number_Room_4.setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener(){
			 public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			    if(isChecked)
			    {
			      mNumber_Of_Rooms = 4;
			      rad_Number_Room_1.setChecked(false);
			      rad_Number_Room_2.setChecked(false);
			      rad_Number_Room_3.setChecked(false);
			      rad_Number_Room_5.setChecked(false);
			      rad_Number_Room_6.setChecked(false);
			      rad_Number_Room_7.setChecked(false);
			      rad_Number_Room_8.setChecked(false);
			      rad_Number_Room_9.setChecked(false);
			      
			      numberRoomWindow.dismiss();	
			      bPopup = false;
			      
			      lbl_Number_Of_Rooms.setText(String.valueOf(mNumber_Of_Rooms));
			    }
			}
	    });	    
	    
	    btn_Number_Room_5.setOnClickListener(new  View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				rad_Number_Room_5.setChecked(true);
			}
		});
	    
	    rad_Number_Room_5.setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener(){
			 public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			    if(isChecked)
			    {
			      mNumber_Of_Rooms = 5;
			      rad_Number_Room_1.setChecked(false);
			      rad_Number_Room_2.setChecked(false);
			      rad_Number_Room_3.setChecked(false);
			      rad_Number_Room_4.setChecked(false);
			      rad_Number_Room_6.setChecked(false);
			      rad_Number_Room_7.setChecked(false);
			      rad_Number_Room_8.setChecked(false);
			      rad_Number_Room_9.setChecked(false);			      
			      
			      numberRoomWindow.dismiss();	
			      bPopup = false;
			      
			      lbl_Number_Of_Rooms.setText(String.valueOf(mNumber_Of_Rooms));
			    }
			}
	    });	    
	    
	    btn_Number_Room_6.setOnClickListener(new  View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				rad_Number_Room_6.setChecked(true);
			}
		});
	    
	    rad_Number_Room_6.setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener(){
			 public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			    if(isChecked)
			    {
			      mNumber_Of_Rooms = 6;
			      rad_Number_Room_1.setChecked(false);
			      rad_Number_Room_2.setChecked(false);
			      rad_Number_Room_3.setChecked(false);
			      rad_Number_Room_4.setChecked(false);
			      rad_Number_Room_5.setChecked(false);
			      rad_Number_Room_7.setChecked(false);
			      rad_Number_Room_8.setChecked(false);
			      rad_Number_Room_9.setChecked(false);			      
			      
			      numberRoomWindow.dismiss();	
			      bPopup = false;
			      
			      lbl_Number_Of_Rooms.setText(String.valueOf(mNumber_Of_Rooms));
			    }
			}
	    });	    
	    
	    btn_Number_Room_7.setOnClickListener(new  View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				rad_Number_Room_7.setChecked(true);
			}
		});
	    
	    rad_Number_Room_7.setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener(){
			 public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			    if(isChecked)
			    {
			      mNumber_Of_Rooms = 7;
			      rad_Number_Room_1.setChecked(false);
			      rad_Number_Room_2.setChecked(false);
			      rad_Number_Room_3.setChecked(false);
			      rad_Number_Room_4.setChecked(false);
			      rad_Number_Room_5.setChecked(false);
			      rad_Number_Room_6.setChecked(false);
			      rad_Number_Room_8.setChecked(false);
			      rad_Number_Room_9.setChecked(false);			      
			      
			      numberRoomWindow.dismiss();	
			      bPopup = false;
			      
			      lbl_Number_Of_Rooms.setText(String.valueOf(mNumber_Of_Rooms));
			    }
			}
	    });	    
	    
	    btn_Number_Room_8.setOnClickListener(new  View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				rad_Number_Room_8.setChecked(true);
			}
		});
	    
	    rad_Number_Room_8.setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener(){
			 public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			    if(isChecked)
			    {
			      mNumber_Of_Rooms = 8;
			      rad_Number_Room_1.setChecked(false);
			      rad_Number_Room_2.setChecked(false);
			      rad_Number_Room_3.setChecked(false);
			      rad_Number_Room_4.setChecked(false);
			      rad_Number_Room_5.setChecked(false);
			      rad_Number_Room_6.setChecked(false);
			      rad_Number_Room_7.setChecked(false);
			      rad_Number_Room_9.setChecked(false);			      
			      
			      numberRoomWindow.dismiss();	
			      bPopup = false;
			      
			      lbl_Number_Of_Rooms.setText(String.valueOf(mNumber_Of_Rooms));
			    }
			}
	    });	    
	    
	    btn_Number_Room_9.setOnClickListener(new  View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				rad_Number_Room_9.setChecked(true);
			}
		});
	    
	    // Same pattern, storing 9, which is the largest count the popup offers.
	    rad_Number_Room_9.setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener(){
			 public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			    if(isChecked)
			    {
			      mNumber_Of_Rooms = 9;
			      rad_Number_Room_1.setChecked(false);
			      rad_Number_Room_2.setChecked(false);
			      rad_Number_Room_3.setChecked(false);
			      rad_Number_Room_4.setChecked(false);
			      rad_Number_Room_5.setChecked(false);
			      rad_Number_Room_6.setChecked(false);
			      rad_Number_Room_7.setChecked(false);
			      rad_Number_Room_8.setChecked(false);			      
			      
			      numberRoomWindow.dismiss();	
			      bPopup = false;
			      
			      lbl_Number_Of_Rooms.setText(String.valueOf(mNumber_Of_Rooms));
			    }
			}
	    });
	    
	    // The labels use normal_face, which setInitial loaded before calling this method.
	    TextView lbl_Number_Room_1=(TextView)vi.findViewById(R.id.lbl_Number_Room_1);
	    lbl_Number_Room_1.setTypeface(normal_face);

	    TextView lbl_Number_Room_2=(TextView)vi.findViewById(R.id.lbl_Number_Room_2);
	    lbl_Number_Room_2.setTypeface(normal_face);
	    
	    TextView lbl_Number_Room_3=(TextView)vi.findViewById(R.id.lbl_Number_Room_3);
	    lbl_Number_Room_3.setTypeface(normal_face);

	    TextView lbl_Number_Room_4=(TextView)vi.findViewById(R.id.lbl_Number_Room_4);
	    lbl_Number_Room_4.setTypeface(normal_face);
	    
	    TextView lbl_Number_Room_5=(TextView)vi.findViewById(R.id.lbl_Number_Room_5);
	    lbl_Number_Room_5.setTypeface(normal_face);
	    
	    TextView lbl_Number_Room_6=(TextView)vi.findViewById(R.id.lbl_Number_Room_6);
	    lbl_Number_Room_6.setTypeface(normal_face);

	    TextView lbl_Number_Room_7=(TextView)vi.findViewById(R.id.lbl_Number_Room_7);
	    lbl_Number_Room_7.setTypeface(normal_face);
	    
	    TextView lbl_Number_Room_8=(TextView)vi.findViewById(R.id.lbl_Number_Room_8);
	    lbl_Number_Room_8.setTypeface(normal_face);
	    
	    TextView lbl_Number_Room_9=(TextView)vi.findViewById(R.id.lbl_Number_Room_9);
	    lbl_Number_Room_9.setTypeface(normal_face);
	    
	    // lay_Number_Room becomes the popup's content; no width or height is set here, because
	    // doBed sizes the popup after showing it.
	    numberRoomWindow = new PopupWindow(this);	    
	    numberRoomWindow.setContentView(lay_Number_Room);
	    numberRoomWindow.setFocusable(true);
	    numberRoomWindow.update();
	}
	
	private void doBed(){
	    // Shows the popup at the top right of lay_Room; update then moves it to x 0, y 115 and
	    // sizes it 200 by 575 pixels. Setting bPopup lets dispatchKeyEvent close it on back.
	    numberRoomWindow.showAtLocation((View) this.findViewById(R.id.lay_Room), Gravity.TOP | Gravity.RIGHT, 0, 0);
	    numberRoomWindow.update(0, 115, 200, 575);
	    
	    bPopup = true;
	}
	
	private void startLoading(){
		// Spins imgLogo one full turn every 700 ms at constant speed, repeating until stopLoading;
		// the pivot is the absolute point (28, 28) in the view's pixels.
		RotateAnimation anim = new RotateAnimation(0.0f, 360.0f, 28f, 28f);
		anim.setInterpolator(new LinearInterpolator());
		anim.setRepeatCount(Animation.INFINITE);
		anim.setDuration(700);
		
		imgLogo.startAnimation(anim);
	}
	
	/**
	 * Detaches the rotation from imgLogo; it is called at the end of bindData and in both URL
	 * callbacks.
	 */
	private void stopLoading(){
		imgLogo.setAnimation(null);
	}
	
}
