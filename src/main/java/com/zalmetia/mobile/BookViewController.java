/*
 * Shows a booking's invoice and guest form, sends the guest details and special requests, then
 * opens the payment screen. On create, a short worker thread posts setInitial to the main thread,
 * which wires the views and popups and requests the invoice for the booking key taken from the
 * intent. Every server request goes through one GlobalController whose outcome comes back to
 * didURLLoadSucceed or didURLLoadError. The mode field, set just before each request, picks which
 * response handler runs, and bRun keeps the login, coupon and booking actions from starting while
 * a request is pending. Responses are read from static fields of GlobalVariables shared with other
 * screens.
 */
package com.zalmetia.mobile;

import android.app.Activity;
import android.content.Context;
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
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.zalmetia.mobile.custom.textbox;
import com.zalmetia.mobile.general.GlobalController;
import com.zalmetia.mobile.general.GlobalVariables;
import com.zalmetia.mobile.general.ImageLoader;
import com.zalmetia.mobile.general.URLCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the URLCallback for its own GlobalController, so each request's outcome returns here. It
 * is also the Runnable for the startup thread.
 */
public class BookViewController extends Activity implements URLCallback, Runnable
{
	private static final int DEFAULT_REQUEST = 0;
	private static final int SET_REQUEST     = 1;
	
	/**
	 * Values of mode. didURLLoadSucceed branches on mode, so mode must be set before a request is
	 * sent, never after.
	 */
	private static final int MODE_INIT   = 1;
	private static final int MODE_LOGIN  = 2;
	private static final int MODE_COUPON = 3;
	private static final int MODE_BOOK   = 4;
	private static final int MODE_DELETE = 5;
	
	/**
	 * Values of mPay. mPay is passed to PaymentViewController as the "payment" extra.
	 */
	private static final int PAY_CREDIT_CARD = 1;
	private static final int PAY_TRANSFER    = 2;
	
	private ImageButton btn_Login;
	
	private Handler handler;
	private Thread thread;
	private GlobalController gc;
	private Typeface bold_face, normal_face;
	private RelativeLayout lay_Loading;
	private ImageView imgLogo;
	private ScrollView svwMain;
	/**
	 * bRun is true while a request from populateData, doAuthenticate, doSubmitCoupon or doLanjut
	 * is pending. bPopup is true while one of the three popups was opened by doInfo, doLogin or
	 * doCoupon.
	 */
	private boolean bRun, bPopup;
	private PopupWindow loginWindow, infoWindow, couponWindow;
	private textbox txt_Email, txt_Password, txt_Coupon;
	private TextView lbl_Info_Room, lbl_Cancellation_Policy;
	
	/**
	 * Holds one of the MODE_ constants. It is not reset after a response, so it keeps the last
	 * request's mode until the next one sets it.
	 */
	private int mode;
	/**
	 * Booking key from the launching intent, sent with the invoice, coupon, booking and delete
	 * requests.
	 */
	private String mKey;
	/**
	 * Zero-based spinner position. doLanjut adds one before sending it.
	 */
	private int mGuest_Title_ID;
	private boolean mUse_ExtraBed;
	private boolean mNon_Smoking_Room;
	private boolean mHigh_Floor;
	private boolean mLate_Check_In;
	private boolean mEarly_Check_In;
	private boolean mLarge_Bed;
	private boolean mTwin_Bed;
	private int mPay;
	/**
	 * Grand total from the invoice, stored by bindData and sent with a coupon request. It stays 0
	 * if the invoice never bound.
	 */
	private int total = 0;
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bookviewcontroller);
        
        handler = new Handler();
        // The thread does no network work itself. It only hands setInitial to the main thread
        // through the handler, because views must be touched there.
        thread = new Thread(this);
        thread.start();
    }
	
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		return super.onKeyDown(keyCode, event);
	}

	public boolean dispatchKeyEvent(KeyEvent event)
	{
		// Stays false on every early-return path below. Only the final line replaces it with
		// super's answer.
		boolean result = false;

		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP)
		{
			// Only the key-up of a press acts, so one press does the work below once. Back closes
			// at most one open popup and is consumed without reaching super, so the screen stays.
			// If bPopup is set but no popup is actually showing, the flag is cleared and Back
			// carries on as normal.
			if (bPopup)
			{
				// The popups are checked in a fixed order, and only the first one found showing is
				// closed.
				if (loginWindow.isShowing())
				{
					loginWindow.dismiss();
					bPopup = false;
					
					return result;
				}
				
				if (infoWindow.isShowing())
				{
					infoWindow.dismiss();
					bPopup = false;
					
					return result;
				}
				
				if (couponWindow.isShowing())
				{
					couponWindow.dismiss();
					bPopup = false;
					
					return result;
				}
				
				bPopup = false;
			}
			
			// setInitial sets this global flag. While it holds, Back asks the server to delete the
			// booking instead of leaving. The screen closes only when didURLLoadSucceed sees
			// MODE_DELETE and calls finish. After didURLLoadError, the screen stays open.
			if (GlobalVariables.pay_delete)
			{
				mode = MODE_DELETE;
				startLoading();
				gc.deleteBookRoom(mKey);
				
				return result;
			}
		}
		
		result = super.dispatchKeyEvent(event);

		return result;
	}

	public void run()
	{
		// Posted from the worker thread, so it runs on the main looper only after onCreate has
		// returned and the content view is in place.
		handler.post(new Runnable()
		{
			public void run()
			{
				setInitial();
			}
		});

		synchronized (thread)
		{
			thread.interrupt();
		}
	}

	/**
	 * Runs the handler for the current mode. Whatever branch is taken, the spinner is stopped and
	 * bRun is cleared at the end, except where a branch returns early after doing so itself.
	 */
	public void didURLLoadSucceed()
	{
		if (mode == MODE_INIT)
		{
			bindData();
		}
		else if (mode == MODE_LOGIN)
		{
			if (GlobalVariables.loginResult != null)
			{
				try
				{
					if (GlobalVariables.loginResult.getString("status").trim().equals("success"))
					{
						// Both "data" and "user" are read as strings and parsed again as JSON
						// objects. The token is stored globally, so other screens see the login
						// too.
						JSONObject dataResult = new JSONObject(GlobalVariables.loginResult.getString("data"));
						JSONObject userResult = new JSONObject(dataResult.getString("user"));
						GlobalVariables.token = userResult.getString("token");

						btn_Login.setBackgroundResource(R.drawable.button_logout);
						
						txt_Email.setText("");
						txt_Password.setText("");
						loginWindow.dismiss();
						bPopup = false;
					}
					else
					{
						// On a failed login only the email field is cleared and the popup stays
						// open, so the user can retry. The alert text comes from the server's
						// "message".
						txt_Email.setText("");
						gc.setAlert(this, GlobalVariables.loginResult.getString("message"));
					}
				}
				catch (JSONException e) {}
			}
			
			stopLoading();
			bRun = false;
		}
		else if (mode == MODE_COUPON)
		{
			try
			{
				// The checks run in order: missing result, already used, expired, then the global
				// minimum-payment flag. Each failure shows its own alert and returns with the
				// coupon popup still open, so the user can fix the code and submit again.
				if (GlobalVariables.couponInfoResult == null)
				{
					gc.setAlert(this, "Kupon diskon anda tidak valid");
					stopLoading();
					bRun = false;
					
					return;
				}
				else
				{
					if (GlobalVariables.couponInfoResult.getBoolean("used"))
					{
						gc.setAlert(this, "Kupon diskon anda sudah pernah digunakan");
						stopLoading();
						bRun = false;
						
						return;
					}
					else
					{
						if (GlobalVariables.couponInfoResult.getBoolean("expired"))
						{
							gc.setAlert(this, "Masa berlaku kupon diskon anda sudah habis");
							stopLoading();
							bRun = false;
							
							return;
						}
					}
				}
				
				if (GlobalVariables.min_pay)
				{
					gc.setAlert(this, "Kupon tidak dapat digunakan karena minimum pembayaran adalah Rp 10.000");
					stopLoading();
					bRun = false;
					
					return;
				}
			}
			catch (JSONException e) {}

			if (GlobalVariables.couponResult != null)
			{
				if (GlobalVariables.couponResult.length() > 0)
				{
					try
					{
						// Only the grand-total label is refreshed from the coupon response. The
						// price, tax and subtotal labels keep the invoice values.
						JSONObject invoiceResult = GlobalVariables.couponResult.getJSONObject("invoice");

						TextView lbl_Grand_Total = (TextView)findViewById(R.id.lbl_Grand_Total);
						lbl_Grand_Total.setText(invoiceResult.getString("currency_symbol") + " " + GlobalVariables.formatCurrency(invoiceResult.getInt("total")));
					}
					catch (JSONException e) {}
				}
			}
			
			// The popup is closed even when couponResult is null or empty, so the total simply
			// stays unchanged.
			couponWindow.dismiss();
			bPopup = false;
		}
		else if (mode == MODE_BOOK)
		{
			if (GlobalVariables.updbookResult != null)
			{
				try
				{
					if (GlobalVariables.updbookResult.getString("status").trim().equals("success"))
					{
						Bundle bundle = new Bundle();
						bundle.putInt("payment", mPay);
						bundle.putString("key", mKey);
						// Room availability comes from the global bookResult filled before this
						// screen opened, not from the update response.
						bundle.putBoolean("roomAvailable", GlobalVariables.bookResult.getBoolean("room_available"));
						
						Intent nextIntent = new Intent(getApplicationContext(), PaymentViewController.class);
						nextIntent.putExtras(bundle);
						// CLEAR_TOP means that if a PaymentViewController is already in the task,
						// the activities above it are cleared and it is reused.
						nextIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		                startActivity(nextIntent);
					}
					else
						gc.setAlert(this, "Timeout Booking Validation, Mohon tekan back untuk booking ulang");
				}
				catch (JSONException e) {}
			}
		}
		else if (mode == MODE_DELETE)
		{
			// Reached only after the delete requested from the Back handler succeeds.
			finish();
		}
		
		stopLoading();
		bRun = false;
	}

	public void didURLLoadError()
	{
		stopLoading();
		bRun = false;
	}
	
	private void setInitial()
	{
		// Arms the Back-key deletion in dispatchKeyEvent for this screen.
		GlobalVariables.pay_delete = true;
		// One controller serves every request this screen makes. The callback must be registered
		// before populateData sends the first one.
		gc = new GlobalController();
		mode = MODE_INIT;
		gc.setURLCallback(this);

		imgLogo = (ImageView)findViewById(R.id.imgLogo);
		ImageButton btn_Coupon = (ImageButton)findViewById(R.id.btn_Coupon);
		ImageButton btn_Info = (ImageButton)findViewById(R.id.btn_Info);
		btn_Login = (ImageButton)findViewById(R.id.btn_Login);
		lay_Loading = (RelativeLayout)findViewById(R.id.lay_Loading);
		svwMain = (ScrollView)findViewById(R.id.svwMain);

		final Spinner spn_guest_title_id = (Spinner)findViewById(R.id.spn_guest_title_id);
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.guest_title_id, R.layout.spinner_layout);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spn_guest_title_id.setAdapter(adapter);

		spn_guest_title_id.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
			{
				// Until the listener fires, the field stays 0, which doLanjut also sends as title
				// 1.
				mGuest_Title_ID = spn_guest_title_id.getSelectedItemPosition();
			}

			public void onNothingSelected(AdapterView<?> parent) {}
		});

		final ImageButton btn_use_extrabed = (ImageButton)findViewById(R.id.btn_Permintaan_Spesial_1);
		final ImageButton btn_non_smoking_room = (ImageButton)findViewById(R.id.btn_Permintaan_Spesial_2);
		final ImageButton btn_late_check_in = (ImageButton)findViewById(R.id.btn_Permintaan_Spesial_3);
		final ImageButton btn_large_bed = (ImageButton)findViewById(R.id.btn_Permintaan_Spesial_4);
		final ImageButton btn_high_floor = (ImageButton)findViewById(R.id.btn_Permintaan_Spesial_5);
		final ImageButton btn_early_check_in = (ImageButton)findViewById(R.id.btn_Permintaan_Spesial_6);
		final ImageButton btn_twin_bed = (ImageButton)findViewById(R.id.btn_Permintaan_Spesial_7);

		final ImageButton btn_Kartu_Kredit = (ImageButton)findViewById(R.id.btn_Kartu_Kredit);
		final ImageButton btn_Transfer = (ImageButton)findViewById(R.id.btn_Transfer);
		
		ImageButton btn_Lanjut = (ImageButton)findViewById(R.id.btn_Lanjut);

		// An empty token means logged out. A stored one from an earlier login makes the button
		// show logout straight away.
		if (!GlobalVariables.token.equals(""))
			btn_Login.setBackgroundResource(R.drawable.button_logout);

		// Credit card is the default payment. The button state and mPay are set together so they
		// agree.
		btn_Kartu_Kredit.setSelected(true);
		mPay = PAY_CREDIT_CARD;

		btn_Coupon.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				doCoupon();
			}
	    });

		btn_Info.setOnClickListener(new View.OnClickListener()
		{
	    	public void onClick(View v)
			{
				doInfo();
			}
		});

		btn_Login.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				doLogin();
			}
	    });

		btn_use_extrabed.setOnClickListener(new View.OnClickListener()
		{
	    	public void onClick(View v)
			{
				// The flag is taken as the opposite of the button's current state and then written
				// back. After each tap the flag and the highlight are equal. The same pattern
				// repeats for each request button below.
				mUse_ExtraBed = !btn_use_extrabed.isSelected();
				btn_use_extrabed.setSelected(mUse_ExtraBed);
			}
		});

		btn_non_smoking_room.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				mNon_Smoking_Room = !btn_non_smoking_room.isSelected();
				btn_non_smoking_room.setSelected(mNon_Smoking_Room);
			}
	    });

		btn_late_check_in.setOnClickListener(new View.OnClickListener()
		{
	    	public void onClick(View v)
			{
				mLate_Check_In = !btn_late_check_in.isSelected();
				btn_late_check_in.setSelected(mLate_Check_In);
			}
		});

		btn_large_bed.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				mLarge_Bed = !btn_large_bed.isSelected();
				btn_large_bed.setSelected(mLarge_Bed);
			}
	    });

		btn_high_floor.setOnClickListener(new View.OnClickListener()
		{
	    	public void onClick(View v)
			{
				mHigh_Floor = !btn_high_floor.isSelected();
				btn_high_floor.setSelected(mHigh_Floor);
			}
		});

		btn_early_check_in.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				mEarly_Check_In = !btn_early_check_in.isSelected();
				btn_early_check_in.setSelected(mEarly_Check_In);
			}
	    });

		btn_twin_bed.setOnClickListener(new View.OnClickListener()
		{
	    	public void onClick(View v)
			{
				mTwin_Bed = !btn_twin_bed.isSelected();
				btn_twin_bed.setSelected(mTwin_Bed);
			}
		});

		btn_Kartu_Kredit.setOnClickListener(new View.OnClickListener()
		{
	    	public void onClick(View v)
			{
				// The two payment buttons are kept exclusive, and a tap on either flips both. For
				// example, with credit card selected, tapping credit card again selects transfer
				// and sets mPay to 2. Tapping transfer instead also selects transfer.
				if (btn_Kartu_Kredit.isSelected())
				{
					btn_Kartu_Kredit.setSelected(false);
					btn_Transfer.setSelected(true);
					mPay = PAY_TRANSFER;
				}
				else
				{
					btn_Kartu_Kredit.setSelected(true);
					btn_Transfer.setSelected(false);
					mPay = PAY_CREDIT_CARD;
				}			

			}
		});

		btn_Transfer.setOnClickListener(new View.OnClickListener()
		{
	    	public void onClick(View v)
			{
				if (btn_Transfer.isSelected())
				{
					btn_Transfer.setSelected(false);
					btn_Kartu_Kredit.setSelected(true);
					mPay = PAY_CREDIT_CARD;
				}
				else
				{
					btn_Transfer.setSelected(true);
					btn_Kartu_Kredit.setSelected(false);
					mPay = PAY_TRANSFER;
				}			
			}
		});

		btn_Lanjut.setOnClickListener(new View.OnClickListener()
		{
	    	public void onClick(View v)
			{
				doLanjut();
			}
		});
		
		normal_face = Typeface.createFromAsset(getAssets(), "segoeui.ttf");
		bold_face = Typeface.createFromAsset(getAssets(), "segoeuib.ttf");

		((TextView)findViewById(R.id.lbl_Title)).setTypeface(bold_face);
		((TextView)findViewById(R.id.lbl_Hotel_Name)).setTypeface(bold_face);
		((TextView)findViewById(R.id.lbl_Address)).setTypeface(normal_face);

		((TextView)findViewById(R.id.lbl_Title_Checkin)).setTypeface(bold_face);
		((TextView)findViewById(R.id.lbl_Title_Checkout)).setTypeface(bold_face);
		((TextView)findViewById(R.id.lbl_Checkin)).setTypeface(normal_face);
		((TextView)findViewById(R.id.lbl_Checkout)).setTypeface(normal_face);

		((TextView)findViewById(R.id.lbl_Room_Name)).setTypeface(bold_face);
		((TextView)findViewById(R.id.lbl_Title_Price)).setTypeface(normal_face);
		((TextView)findViewById(R.id.lbl_Price)).setTypeface(normal_face);
		((TextView)findViewById(R.id.lbl_Title_Tax)).setTypeface(normal_face);
		((TextView)findViewById(R.id.lbl_Surcharge)).setTypeface(normal_face);
		((TextView)findViewById(R.id.lbl_Tax)).setTypeface(normal_face);
		((TextView)findViewById(R.id.lbl_Title_Total)).setTypeface(normal_face);
		((TextView)findViewById(R.id.lbl_Total)).setTypeface(normal_face);
		((TextView)findViewById(R.id.lbl_Title_Number_Room)).setTypeface(normal_face);
		((TextView)findViewById(R.id.lbl_Number_Room)).setTypeface(normal_face);
		((TextView)findViewById(R.id.lbl_Title_Grand_Total)).setTypeface(bold_face);
		((TextView)findViewById(R.id.lbl_Grand_Total)).setTypeface(bold_face);

		((TextView)findViewById(R.id.lbl_Title_Info_Tamu)).setTypeface(bold_face);
		((TextView)findViewById(R.id.lbl_Title_Permintaan_Spesial)).setTypeface(bold_face);
		((TextView)findViewById(R.id.lbl_Title_Cara_Pembayaran)).setTypeface(bold_face);
		
		// getExtras must be non-null with a "key" entry, or this line fails before the popups are
		// built.
		mKey = getIntent().getExtras().getString("key");
		
		// The popups must exist before the invoice request. bindData writes into the info popup's
		// labels, and the Back handler calls isShowing on all three.
		setLoginPopupWindow();
		setInfoPopupWindow();
		setCouponPopupWindow();

		startLoading();
		populateData();
	}
	
	private void populateData()
	{
		bRun = true;
		// Unlike the later requests, this one does not check bRun first. Its result arrives as
		// MODE_INIT.
		gc.getInvoice(mKey);
	}

	private void bindData()
	{
		// On a null or empty invoice nothing is filled, but the loading layer is still replaced by
		// the form below.
		if (GlobalVariables.invoiceResult != null)
		{
			if (GlobalVariables.invoiceResult.length() > 0)
			{
				try
				{
					JSONObject invoiceResult = GlobalVariables.invoiceResult.getJSONObject("invoice");

					((TextView)findViewById(R.id.lbl_Hotel_Name)).setText(invoiceResult.getString("hotel_name"));

					ImageLoader imgLoader = new ImageLoader(this);
					ImageView imgHotel = (ImageView)findViewById(R.id.imgHotel);
			    	imgLoader.DisplayImage(invoiceResult.getString("hotel_photo_url"), imgHotel);

					((TextView)findViewById(R.id.lbl_Address)).setText(GlobalVariables.hotelResult.getString("address"));

					// Each date label is built as day name, part 2 of getSeparateDate, month name
					// and part 0, separated by spaces.
					String check_in_date = invoiceResult.getString("check_in_date");
					String check_out_date = invoiceResult.getString("check_out_date");
					((TextView)findViewById(R.id.lbl_Checkin)).setText(GlobalVariables.getDayFullName(check_in_date) + ", " + GlobalVariables.getSeparateDate(check_in_date)[2] + " " + GlobalVariables.getMonthName(check_in_date) + " " + GlobalVariables.getSeparateDate(check_in_date)[0]);
					((TextView)findViewById(R.id.lbl_Checkout)).setText(GlobalVariables.getDayFullName(check_out_date) + ", " + GlobalVariables.getSeparateDate(check_out_date)[2] + " " + GlobalVariables.getMonthName(check_out_date) + " " + GlobalVariables.getSeparateDate(check_out_date)[0]);

					((TextView)findViewById(R.id.lbl_Room_Name)).setText(invoiceResult.getString("room_name"));
					((TextView)findViewById(R.id.lbl_Title_Price)).setText("Harga untuk " + invoiceResult.getInt("number_of_nights") + " malam");
					((TextView)findViewById(R.id.lbl_Price)).setText(invoiceResult.getString("currency_symbol") + " " + GlobalVariables.formatCurrency(invoiceResult.getInt("price")));
					
					// A zero surcharge hides both its title and its value, so no empty row is left
					// on screen.
					if (invoiceResult.getInt("surcharge") == 0)
					{
						((TextView)findViewById(R.id.lbl_Title_Surcharge)).setVisibility(View.GONE);
						((TextView)findViewById(R.id.lbl_Surcharge)).setVisibility(View.GONE);	
					}
					else
						((TextView)findViewById(R.id.lbl_Surcharge)).setText(invoiceResult.getString("currency_symbol") + " " + GlobalVariables.formatCurrency(invoiceResult.getInt("surcharge")));
					
					((TextView)findViewById(R.id.lbl_Tax)).setText(invoiceResult.getString("currency_symbol") + " " + GlobalVariables.formatCurrency(invoiceResult.getInt("tax")));
					((TextView)findViewById(R.id.lbl_Total)).setText(invoiceResult.getString("currency_symbol") + " " + GlobalVariables.formatCurrency(invoiceResult.getInt("subtotal")));
					
					((TextView)findViewById(R.id.lbl_Number_Room)).setText("x" + invoiceResult.getInt("number_of_rooms"));

					// Kept for doSubmitCoupon, which sends this amount with the coupon code.
					total = invoiceResult.getInt("total");
					((TextView)findViewById(R.id.lbl_Grand_Total)).setText(invoiceResult.getString("currency_symbol") + " " + GlobalVariables.formatCurrency(total));

					// When rooms are not all available, the payment choices are hidden. The info
					// text then names how many rooms are free against how many were asked for.
					if (GlobalVariables.bookResult.getBoolean("room_available"))
					{
						lbl_Info_Room.setText(getString(R.string.text_success_book));

						((TextView)findViewById(R.id.lbl_Title_Cara_Pembayaran)).setVisibility(View.VISIBLE);
						((ImageButton)findViewById(R.id.btn_Kartu_Kredit)).setVisibility(View.VISIBLE);
						((ImageButton)findViewById(R.id.btn_Transfer)).setVisibility(View.VISIBLE);
					}
					else
					{
						lbl_Info_Room.setText(getString(R.string.text_pending_book_1) + " " + GlobalVariables.bookResult.getInt("number_of_available_rooms") + " " + getString(R.string.text_pending_book_2) + " " + invoiceResult.getInt("number_of_rooms") + " " + getString(R.string.text_pending_book_3));

						((TextView)findViewById(R.id.lbl_Title_Cara_Pembayaran)).setVisibility(View.GONE);
						((ImageButton)findViewById(R.id.btn_Kartu_Kredit)).setVisibility(View.GONE);
						((ImageButton)findViewById(R.id.btn_Transfer)).setVisibility(View.GONE);
					}
					
					// doInfo opens the info popup only when this label is non-empty. A JSON error
					// earlier in the block leaves it empty, so the info button then does nothing.
					lbl_Cancellation_Policy.setText(invoiceResult.getString("cancellation_policy"));
				}
				catch (JSONException e) {}
			}
		}
		
		// Runs on success and on failure alike. Only here is the loading layer hidden, so later
		// requests show just the spinning logo.
		lay_Loading.setVisibility(View.GONE);
		svwMain.setVisibility(View.VISIBLE);
	}

	private void setLoginPopupWindow()
	{
		LayoutInflater layoutInflater = (LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent. The RelativeLayout inside it becomes the popup's content.
		View inflatedView = layoutInflater.inflate(R.layout.loginviewcontroller, null, false);
		
		RelativeLayout lay_Login = (RelativeLayout)inflatedView.findViewById(R.id.lay_Login);
		// This button belongs to the popup's layout, distinct from the screen's btn_Login field,
		// which opens the popup.
		ImageButton btn_Authenticate = (ImageButton)inflatedView.findViewById(R.id.btn_Login);
		
		txt_Email = (textbox)inflatedView.findViewById(R.id.txt_Email);
		txt_Password = (textbox)inflatedView.findViewById(R.id.txt_Password);
		
		btn_Authenticate.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				doAuthenticate();
			}
	    });
		
		loginWindow = new PopupWindow(this);
		loginWindow.setContentView(lay_Login);
		// Focusable so the popup's text fields can take keyboard input. Its size is set only when
		// it is shown.
		loginWindow.setFocusable(true);
		loginWindow.update();
	}
	
	private void setInfoPopupWindow()
	{
		LayoutInflater layoutInflater = (LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View inflatedView = layoutInflater.inflate(R.layout.infoviewcontroller, null, false);
		
		RelativeLayout lay_Info = (RelativeLayout)inflatedView.findViewById(R.id.lay_Info);

		// These two labels live in the popup but are filled by bindData while it is hidden.
		lbl_Info_Room = (TextView)inflatedView.findViewById(R.id.lbl_Info_Room);
		lbl_Cancellation_Policy = (TextView)inflatedView.findViewById(R.id.lbl_Cancellation_Policy);
		
		infoWindow = new PopupWindow(this);
		infoWindow.setContentView(lay_Info);
		infoWindow.setFocusable(true);
		infoWindow.update();
	}
	
	private void setCouponPopupWindow()
	{
		LayoutInflater layoutInflater = (LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View inflatedView = layoutInflater.inflate(R.layout.couponviewcontroller, null, false);
		
		RelativeLayout lay_Coupon = (RelativeLayout)inflatedView.findViewById(R.id.lay_Coupon);
		ImageButton btn_Submit = (ImageButton)inflatedView.findViewById(R.id.btn_Submit);
		
		// Read by doSubmitCoupon when the popup's submit button is pressed.
		txt_Coupon = (textbox)inflatedView.findViewById(R.id.txt_Coupon);
		
		btn_Submit.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				doSubmitCoupon();
			}
	    });
		
		couponWindow = new PopupWindow(this);
		couponWindow.setContentView(lay_Coupon);
		couponWindow.setFocusable(true);
		couponWindow.update();
	}
	
	private void doInfo()
	{
		if (!lbl_Cancellation_Policy.getText().toString().equals(""))
		{
			// Shown centred over the screen's root layout, then resized to 450 by 400 pixels.
			infoWindow.showAtLocation((View) findViewById(R.id.lay_Book), Gravity.CENTER, 0, 0);
			infoWindow.update(0, 0, 450, 400);
			bPopup = true;
		}
	}
	
	private void doLogin()
	{
		// With no token the login popup opens. With one, logout just clears the token locally, and
		// no request is sent.
		if (GlobalVariables.token.equals(""))
		{
			loginWindow.showAtLocation((View) findViewById(R.id.lay_Book), Gravity.CENTER, 0, 0);
			loginWindow.update(0, 0, 450, 270);
			bPopup = true;
		}
		else
		{
			GlobalVariables.token = "";
			btn_Login.setBackgroundResource(R.drawable.button_login);
		}
	}
	
	private void doCoupon()
	{
		// Opens even when a request is pending. Submitting is what bRun guards.
		couponWindow.showAtLocation((View) findViewById(R.id.lay_Book), Gravity.CENTER, 0, 0);
		couponWindow.update(0, 0, 450, 200);
		bPopup = true;
	}

	private void doAuthenticate()
	{
		// Ignored while another request is pending, so a second tap cannot start a parallel login.
		if (!bRun)
		{
			bRun = true;
			mode = MODE_LOGIN;
			String email = txt_Email.getText().toString();
			String password = txt_Password.getText().toString();
			
			startLoading();
			gc.postLogin(email, password);
		}
	}
	
	private void doSubmitCoupon()
	{
		if (!bRun)
		{
			bRun = true;
			mode = MODE_COUPON;
			String code = txt_Coupon.getText().toString();
			
			startLoading();
			// Sends the grand total stored by bindData, which is 0 if the invoice never loaded.
			gc.putCoupon(mKey, code, total);
		}
	}
	
	private void doLanjut()
	{
		if (!bRun)
		{
			textbox txt_guest_name = (textbox)findViewById(R.id.txt_guest_name);
			textbox txt_guest_email = (textbox)findViewById(R.id.txt_guest_email);
			textbox txt_guest_telephone = (textbox)findViewById(R.id.txt_guest_telephone);
			textbox txt_special_request_note = (textbox)findViewById(R.id.txt_special_request_note);

			// Turns the zero-based spinner position into the id sent. The first entry, position 0,
			// is sent as 1.
			int guest_title_id = mGuest_Title_ID + 1;
			String guest_name = txt_guest_name.getText().toString();
			String guest_email = txt_guest_email.getText().toString();
			String guest_telephone = txt_guest_telephone.getText().toString();

			// Validation stops at the first failure: name, then email format via isEmailValid,
			// then telephone. bRun is not set on these paths, so the user can correct the form and
			// tap again.
			if (guest_name.equals(""))
			{
				gc.setAlert(this, "Mohon masukkan Nama Lengkap terlebih dahulu");
			}
			else
			{
				if (!gc.isEmailValid(guest_email))
				{
					gc.setAlert(this, "Alamat Email tidak valid");
				}
				else
				{
					if (guest_telephone.equals(""))
					{
						gc.setAlert(this, "Mohon masukkan Nomor Handphone terlebih dahulu");
					}
					else
					{
						// Each boolean request flag is sent as 1 when chosen and 0 otherwise.
						int use_extrabed = 0;
						if (mUse_ExtraBed)
							use_extrabed = 1;

						int non_smoking_room = 0;
						if (mNon_Smoking_Room)
							non_smoking_room = 1;

						int high_floor = 0;
						if (mHigh_Floor)
							high_floor = 1;

						int late_check_in = 0;
						if (mLate_Check_In)
							late_check_in = 1;

						int early_check_in = 0;
						if (mEarly_Check_In)
							early_check_in = 1;

						int large_bed = 0;
						if (mLarge_Bed)
							large_bed = 1;

						int twin_bed = 0;
						if (mTwin_Bed)
							twin_bed = 1;

						String special_request_note = txt_special_request_note.getText().toString();

						bRun = true;
						mode = MODE_BOOK;
						startLoading();
						// The token is empty when logged out. The response is handled as
						// MODE_BOOK, which opens the payment screen on success.
						gc.putBookRoom(mKey, "", "", 0, "", guest_title_id, guest_name, guest_email, guest_telephone, use_extrabed, non_smoking_room, high_floor, late_check_in, early_check_in, large_bed, twin_bed, special_request_note, GlobalVariables.token);
					}
				}
			}
		}
	}
	
	private void startLoading()
	{
		// Pivots at point (28, 28) in the logo's own pixel space. Linear and endlessly repeated,
		// it makes one full turn every 700 ms.
		RotateAnimation anim = new RotateAnimation(0.0f, 360.0f, 28, 28);
		anim.setInterpolator(new LinearInterpolator());
		anim.setRepeatCount(Animation.INFINITE);
		anim.setDuration(700);

		imgLogo.startAnimation(anim);
	}
	
	private void stopLoading()
	{
		// Clears the animation set by startLoading, so the logo stops turning. The loading layer's
		// visibility is not touched here.
		imgLogo.setAnimation(null);
	}
}
