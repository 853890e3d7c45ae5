/*
 * Wraps the hotel-booking web service: each method builds a request URL or form body from the
 * URLConst bases, sends it, and parses the JSON reply into static fields of GlobalVariables or
 * into a return value. Synchronous methods use the shared URLResponse and block the calling thread
 * until the reply arrives. Asynchronous methods create a Handler, give it to a new
 * URLAsyncResponse, and learn the outcome from msg.what: 1 means a load error and 2 means a loaded
 * reply. Callers register a URLCallback through setURLCallback first, then read the
 * GlobalVariables result after didURLLoadSucceed, which every success path here calls even when
 * parsing produced nothing. Helpers for phone calls, email checks and alert dialogs sit alongside.
 */
package com.zalmetia.mobile.general;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The only state kept between calls is the callback and the fetcher. Every result lands in a
 * GlobalVariables field, so a later request of the same kind replaces the earlier request's
 * result.
 */
public class GlobalController {

	/**
	 * Receiver for async completion and for putCoupon's early exits. It is null until
	 * setURLCallback runs, and every handler calls into it without a check.
	 */
	private URLCallback urlCallback;
	/**
	 * Single fetcher reused by getSearchHotel, getInfoRoom, getInvoiceCoupon and getInfoCoupon.
	 */
	private URLResponse urlResponse;
	
	/**
	 * Starts with no callback, so setURLCallback has to run before any reply is handled.
	 */
	public GlobalController() {
		urlCallback = null;
		urlResponse = new URLResponse();
	}

	/**
	 * Basic search. It runs synchronously on the calling thread and fills total_hotels and
	 * searchResult only when the reply has status success and a positive total_hotels.
	 */
	public void getSearchHotel(String query, String check_in_date, String check_out_date, String latitude, String longitude) {
		String strURL;
		String strParameter;
		JSONObject json;
		JSONObject realData;
		String strData;

		// Cleared first so that an empty reply, a non-success status, zero hotels or bad JSON all
		// leave searchResult null rather than an old list.
		GlobalVariables.searchResult = null;

		// Only the query text is URL-encoded, so a query of "new york" is sent as "new+york". The
		// dates and coordinates are appended exactly as given.
		strParameter = "?q=" + URLEncoder.encode (query) + "&check_in_date=" + check_in_date + "&check_out_date=" + check_out_date
				+ "&latitude=" + latitude + "&longitude=" + longitude;

		strURL = URLConst.DEF_URL_SEARCH + strParameter;

		// An empty reply after trimming skips parsing entirely.
		strData = urlResponse.retrieveDataSynchronous (strURL).trim ();
		if (!strData.trim().equals(""))
			try {
				json = new JSONObject (strData);
				if (json.getString("status").trim().equals("success")) {
					// data is read through getString and parsed again, which accepts it either as
					// a nested object or as JSON text.
					realData = new JSONObject (json.getString("data"));
					// A total of 0 leaves total_hotels at whatever an earlier search stored, while
					// searchResult stays null.
					if (realData.getInt("total_hotels") > 0) {
						GlobalVariables.total_hotels = realData.getInt("total_hotels");
						GlobalVariables.searchResult = realData.getJSONArray("hotels");
					}
				}
			} catch (JSONException e) {
			}
	}

	/**
	 * Filtered, paged search that uses the same parsing as the overload above. Each filter string
	 * must be non-null because it is compared with equals. Empty filters are left out of the URL,
	 * but offset and limit are always sent: offset 0 and limit 20 add "&offset=0&limit=20".
	 */
	public void getSearchHotel(String query, String check_in_date, String check_out_date,
			String prices, String stars, String features, String sort_by,
			String latitude, String longitude, int offset, int limit) {
		String strURL;
		String strParameter;
		JSONObject json;
		JSONObject realData;
		String strData;

		GlobalVariables.searchResult = null;

		strParameter = "?q=" + URLEncoder.encode (query) + "&check_in_date=" + check_in_date + "&check_out_date=" + check_out_date;
		if (!prices.equals(""))	strParameter += "&prices=" + prices;
		if (!stars.equals(""))	strParameter += "&stars=" + stars;
		if (!features.equals(""))	strParameter += "&features=" + features;
		if (!sort_by.equals(""))	strParameter += "&sort_by=" + sort_by;
		if (!latitude.equals(""))	strParameter += "&latitude=" + latitude;
		if (!longitude.equals(""))	strParameter += "&longitude=" + longitude;
		strParameter += "&offset=" + offset;
		strParameter += "&limit=" + limit;

		strURL = URLConst.DEF_URL_SEARCH + strParameter;

		strData = urlResponse.retrieveDataSynchronous (strURL).trim ();
		if (!strData.trim().equals(""))
			try {
				json = new JSONObject (strData);
				if (json.getString("status").trim().equals("success")) {
					realData = new JSONObject (json.getString("data"));
					if (realData.getInt("total_hotels") > 0) {
						GlobalVariables.total_hotels = realData.getInt("total_hotels");
						GlobalVariables.searchResult = realData.getJSONArray("hotels");
					}
				}
			} catch (JSONException e) {
			}
	}

	/**
	 * Asynchronous variant that writes GlobalVariables.updsearchResult instead of searchResult and
	 * never touches total_hotels. Unlike the overload above, it drops offset and limit when they
	 * are 0, so offset 0 with limit 20 adds only "&limit=20".
	 */
	public void getUpdateSearchHotel(String query, String check_in_date, String check_out_date,
			String prices, String stars, String features, String sort_by,
			String latitude, String longitude, int offset, int limit) {
		String strURL;
		String strParameter;

		// Cleared before the request, so a caller reading it after didURLLoadSucceed sees null
		// unless this reply supplied hotels.
		GlobalVariables.updsearchResult = null;

		strParameter = "?q=" + URLEncoder.encode (query) + "&check_in_date=" + check_in_date + "&check_out_date=" + check_out_date;
		if (!prices.equals(""))	strParameter += "&prices=" + prices;
		if (!stars.equals(""))	strParameter += "&stars=" + stars;
		if (!features.equals(""))	strParameter += "&features=" + features;
		if (!sort_by.equals(""))	strParameter += "&sort_by=" + sort_by;
		if (!latitude.equals(""))	strParameter += "&latitude=" + latitude;
		if (!longitude.equals(""))	strParameter += "&longitude=" + longitude;
		if (offset != 0)	strParameter += "&offset=" + offset;
		if (limit != 0)		strParameter += "&limit=" + limit;

		strURL = URLConst.DEF_URL_SEARCH + strParameter;

		// The no-argument Handler binds to the calling thread's Looper, so the calling thread
		// needs one (the main thread has one). handleMessage then runs on that thread.
		@SuppressLint("HandlerLeak")
		Handler handler = new Handler() {
			@Override
			public void handleMessage (Message msg) {
				JSONObject json;
				JSONObject realData;
				String strData;

				// Any msg.what other than 1 or 2 is ignored, and then no callback fires at all.
				switch (msg.what) {
				case 1:
					urlCallback.didURLLoadError ();
					break;
				case 2:
					// The body is read from a static field of URLAsyncResponse, not from the
					// message itself.
					strData = URLAsyncResponse.responseData;
					if (!strData.trim().equals(""))
						try {
							json = new JSONObject (strData);
							if (json.getString("status").trim().equals("success")) {
								realData = new JSONObject (json.getString("data"));
								if (realData.getInt("total_hotels") > 0)
									GlobalVariables.updsearchResult = realData.getJSONArray("hotels");
							}
						} catch (JSONException e) {
						}
					// Called whether or not parsing found hotels, so success here only means the
					// request completed.
					urlCallback.didURLLoadSucceed ();
					break;
				}
			}
		};

		URLAsyncResponse urlAsyncResponse = new URLAsyncResponse (handler);
		urlAsyncResponse.get (strURL);
	}

	/**
	 * Loads one hotel by numeric id appended to DEF_URL_INDEX and stores the data.hotel object in
	 * GlobalVariables.hotelResult.
	 */
	public void getInfoHotel(int index) {
		String strURL;

		GlobalVariables.hotelResult = null;

		strURL = URLConst.DEF_URL_INDEX + String.valueOf(index);
		
		@SuppressLint("HandlerLeak")
		Handler handler = new Handler() {
			@Override
			public void handleMessage (Message msg) {
				JSONObject json;
				JSONObject realData;
				String strData;

				switch (msg.what) {
				case 1:
					urlCallback.didURLLoadError ();
					break;
				case 2:
					strData = URLAsyncResponse.responseData;
					if (!strData.trim().equals(""))
						try {
							json = new JSONObject (strData);
							if (json.getString("status").trim().equals("success")) {
								realData = new JSONObject (json.getString("data"));
								// hotel is read as a string and parsed again, like data, which
								// gives a fresh JSONObject.
								GlobalVariables.hotelResult = new JSONObject (realData.getString("hotel"));
							}
						} catch (JSONException e) {
						}
					urlCallback.didURLLoadSucceed ();
					break;
				}
			}
		};

		URLAsyncResponse urlAsyncResponse = new URLAsyncResponse (handler);
		urlAsyncResponse.get (strURL);
	}	

	/**
	 * Synchronous room list. The index goes into the path ahead of the query string: index 42
	 * gives DEF_URL_ROOMS + "42?check_in_date=...". A success reply stores data.rooms with no
	 * count check, so an empty array is stored as is.
	 */
	public void getInfoRoom(int index, String check_in_date, String check_out_date) {
		String strURL;
		String strParameter;
		JSONObject json;
		JSONObject realData;
		String strData;

		GlobalVariables.roomResult = null;

		strParameter = index + "?check_in_date=" + check_in_date + "&check_out_date=" + check_out_date;
		
		strURL = URLConst.DEF_URL_ROOMS + strParameter;

		strData = urlResponse.retrieveDataSynchronous (strURL).trim ();
		if (!strData.trim().equals(""))
			try {
				json = new JSONObject (strData);
				if (json.getString("status").trim().equals("success")) {
					realData = new JSONObject (json.getString("data"));
					GlobalVariables.roomResult = realData.getJSONArray("rooms");
				}
			} catch (JSONException e) {
			}
	}
	
	/**
	 * Creates a booking by POSTing form fields to DEF_URL_BOOK. On success the data object lands
	 * in GlobalVariables.bookResult.
	 */
	public void postBookRoom(String room_id, String check_in_date, String check_out_date, int number_of_rooms) {
		List<NameValuePair> data;

		// bookResult is shared with getInfoBook and deleteBookRoom, which also reset it.
		GlobalVariables.bookResult = null;

		@SuppressLint("HandlerLeak")
		Handler handler = new Handler() {
			@Override
			public void handleMessage (Message msg) {
				JSONObject json;
				String strData;

				switch (msg.what) {
				case 1:
					urlCallback.didURLLoadError ();
					break;
				case 2:
					strData = URLAsyncResponse.responseData;
					if (!strData.trim().equals(""))
						try {
							json = new JSONObject (strData);
							if (json.getString("status").trim().equals("success"))
								GlobalVariables.bookResult = new JSONObject (json.getString("data"));
						} catch (JSONException e) {
						}
					urlCallback.didURLLoadSucceed ();
					break;
				}
			}
		};

		// Initial capacity 4 matches the four fields added below.
		data = new ArrayList<NameValuePair> (4);
		data.add (new BasicNameValuePair ("room_id", room_id));
		data.add (new BasicNameValuePair ("check_in_date", check_in_date));	
		data.add (new BasicNameValuePair ("check_out_date", check_out_date));
		data.add (new BasicNameValuePair ("number_of_rooms", String.valueOf(number_of_rooms)));
 
		URLAsyncResponse urlAsyncResponse = new URLAsyncResponse (handler);
		urlAsyncResponse.post (URLConst.DEF_URL_BOOK, data);
	}	

	/**
	 * Loads an existing booking. The URL-encoded key is appended to DEF_URL_GET_BOOK, and the
	 * reply's data object replaces bookResult.
	 */
	public void getInfoBook(String key) {
		String strURL;

		GlobalVariables.bookResult = null;

		@SuppressLint("HandlerLeak")
		Handler handler = new Handler() {
			@Override
			public void handleMessage (Message msg) {
				JSONObject json;
				String strData;
				
				switch (msg.what) {
				case 1:
					urlCallback.didURLLoadError ();
					break;
				case 2:
					strData = URLAsyncResponse.responseData;
					if (!strData.trim().equals(""))
						try {
							json = new JSONObject (strData);
							if (json.getString("status").trim().equals("success"))
								GlobalVariables.bookResult = new JSONObject (json.getString("data"));
						} catch (JSONException e) {
						}
					urlCallback.didURLLoadSucceed ();
					break;
				}
			}
		};

		strURL = URLConst.DEF_URL_GET_BOOK + URLEncoder.encode (key);
		
		URLAsyncResponse urlAsyncResponse = new URLAsyncResponse (handler);
		urlAsyncResponse.get (strURL);
	}

	/**
	 * Same flow as getInfoBook but against DEF_URL_INVOICE, filling GlobalVariables.invoiceResult.
	 */
	public void getInvoice(String key) {
		String strURL;

		GlobalVariables.invoiceResult = null;

		@SuppressLint("HandlerLeak")
		Handler handler = new Handler() {
			@Override
			public void handleMessage (Message msg) {
				JSONObject json;
				String strData;
				
				switch (msg.what) {
				case 1:
					urlCallback.didURLLoadError ();
					break;
				case 2:
					strData = URLAsyncResponse.responseData;
					if (!strData.trim().equals(""))
						try {
							json = new JSONObject (strData);
							if (json.getString("status").trim().equals("success"))
								GlobalVariables.invoiceResult = new JSONObject (json.getString("data"));
						} catch (JSONException e) {
						}
					urlCallback.didURLLoadSucceed ();
					break;
				}
			}
		};

		strURL = URLConst.DEF_URL_INVOICE + URLEncoder.encode (key);
		
		URLAsyncResponse urlAsyncResponse = new URLAsyncResponse (handler);
		urlAsyncResponse.get (strURL);
	}

	/**
	 * Blocking form of getInvoice that returns the data object instead of storing it. It returns
	 * null on an empty reply, a non-success status or bad JSON. putCoupon's handler uses it to
	 * reload the invoice after a coupon is accepted.
	 */
	public JSONObject getInvoiceCoupon(String key) {
		String strURL;
		JSONObject json;
		JSONObject result = null;
		String strData;

		strURL = URLConst.DEF_URL_INVOICE + URLEncoder.encode (key);

		strData = urlResponse.retrieveDataSynchronous (strURL).trim ();
		if (!strData.trim().equals(""))
			try {
				json = new JSONObject (strData);
				if (json.getString("status").trim().equals("success")) {
					result = new JSONObject (json.getString("data"));
				}
			} catch (JSONException e) {
		}
		return result;
	}

	/**
	 * Loads payment details for a booking key into GlobalVariables.paymentResult.
	 */
	public void getPayment(String key) {
		String strURL;

		GlobalVariables.paymentResult = null;

		@SuppressLint("HandlerLeak")
		Handler handler = new Handler() {
			@Override
			public void handleMessage (Message msg) {
				JSONObject json;
				String strData;
				
				switch (msg.what) {
				case 1:
					urlCallback.didURLLoadError ();
					break;
				case 2:
					strData = URLAsyncResponse.responseData;
					if (!strData.trim().equals(""))
						try {
							json = new JSONObject (strData);
							if (json.getString("status").trim().equals("success"))
								GlobalVariables.paymentResult = new JSONObject (json.getString("data"));
						} catch (JSONException e) {
						}
					urlCallback.didURLLoadSucceed ();
					break;
				}
			}
		};

		strURL = URLConst.DEF_URL_PAYMENT + URLEncoder.encode (key);
		
		URLAsyncResponse urlAsyncResponse = new URLAsyncResponse (handler);
		urlAsyncResponse.get (strURL);
	}

	/**
	 * POSTs pending=1 to DEF_URL_PENDING plus the encoded key. The reply body is never read; the
	 * callback only reports whether the request completed.
	 */
	public void postPending(String key) {
		String strURL;
		List<NameValuePair> data;

		@SuppressLint("HandlerLeak")
		Handler handler = new Handler() {
			@Override
			public void handleMessage (Message msg) {
				switch (msg.what) {
				case 1:
					urlCallback.didURLLoadError ();
					break;
				case 2:
					urlCallback.didURLLoadSucceed ();
					break;
				}
			}
		};

		strURL = URLConst.DEF_URL_PENDING + URLEncoder.encode (key);

		data = new ArrayList<NameValuePair> (); 
		data.add (new BasicNameValuePair ("pending", "1"));
 
		URLAsyncResponse urlAsyncResponse = new URLAsyncResponse (handler);
		urlAsyncResponse.post (strURL, data);
	}

	/**
	 * PUTs guest details and preferences to the booking URL. check_in_date, check_out_date,
	 * coupon_code, special_request_note and auth_token are sent only when non-empty, and
	 * number_of_rooms only when above 0. The guest fields and the seven int flags are always sent,
	 * so use_extrabed 0 goes as "0".
	 */
	public void putBookRoom(String key, String check_in_date, String check_out_date, int number_of_rooms,
			String coupon_code, int guest_title_id, String guest_name, String guest_email, String guest_telephone,
			int use_extrabed, int non_smoking_room, int high_floor, int late_check_in, int early_check_in,
			int large_bed, int twin_bed, String special_request_note, String auth_token) {
		String strURL;
		List<NameValuePair> data;

		GlobalVariables.updbookResult = null;

		@SuppressLint("HandlerLeak")
		Handler handler = new Handler() {
			@Override
			public void handleMessage (Message msg) {
				JSONObject json;
				String strData;

				switch (msg.what) {
				case 1:
					urlCallback.didURLLoadError ();
					break;
				case 2:
					strData = URLAsyncResponse.responseData;
					if (!strData.trim().equals(""))
						try {
							json = new JSONObject (strData);
							// The whole reply is stored without a status check, so callers must
							// read status from updbookResult themselves.
							GlobalVariables.updbookResult = json;
						} catch (JSONException e) {
						}
					urlCallback.didURLLoadSucceed ();
					break;
				}
			}
		};

		strURL = URLConst.DEF_URL_GET_BOOK + URLEncoder.encode (key);

		data = new ArrayList<NameValuePair> (); 
		if (!check_in_date.equals(""))	data.add (new BasicNameValuePair ("check_in_date", check_in_date));
		if (!check_out_date.equals(""))	data.add (new BasicNameValuePair ("check_out_date", check_out_date));
		if (number_of_rooms > 0)		data.add (new BasicNameValuePair ("number_of_rooms", String.valueOf(number_of_rooms)));
		if (!coupon_code.equals(""))	data.add (new BasicNameValuePair ("coupon_code", coupon_code));

		data.add (new BasicNameValuePair ("guest_title_id", String.valueOf(guest_title_id)));
		data.add (new BasicNameValuePair ("guest_name", guest_name));
		data.add (new BasicNameValuePair ("guest_email", guest_email));
		data.add (new BasicNameValuePair ("guest_telephone", guest_telephone));
		data.add (new BasicNameValuePair ("use_extrabed", String.valueOf(use_extrabed)));
		data.add (new BasicNameValuePair ("non_smoking_room", String.valueOf(non_smoking_room)));
		data.add (new BasicNameValuePair ("high_floor", String.valueOf(high_floor)));
		data.add (new BasicNameValuePair ("late_check_in", String.valueOf(late_check_in)));
		data.add (new BasicNameValuePair ("early_check_in", String.valueOf(early_check_in)));
		data.add (new BasicNameValuePair ("large_bed", String.valueOf(large_bed)));
		data.add (new BasicNameValuePair ("twin_bed", String.valueOf(twin_bed)));
		if (!special_request_note.equals(""))	data.add (new BasicNameValuePair ("special_request_note", special_request_note));
		if (!auth_token.equals(""))		data.add (new BasicNameValuePair ("auth_token", auth_token));
 
		URLAsyncResponse urlAsyncResponse = new URLAsyncResponse (handler);
		urlAsyncResponse.put (strURL, data);
	}

	/**
	 * Applies a coupon to a booking after synchronous checks. Each rejection stops before the PUT
	 * yet still reports didURLLoadSucceed. Callers tell the outcomes apart through
	 * couponInfoResult, its used and expired flags, min_pay and couponResult.
	 */
	@SuppressLint("HandlerLeak")
	public void putCoupon(final String key, final String coupon_code, int value) {
		String strURL;
		List<NameValuePair> data;

		JSONObject result;

		try {
			GlobalVariables.couponInfoResult = null;
			// Blocks on the coupon lookup. A null result means an unknown code or a failed lookup,
			// and couponInfoResult stays null.
			result = getInfoCoupon (coupon_code);
			if (result == null) {
				urlCallback.didURLLoadSucceed ();
				return;
			}
			GlobalVariables.couponInfoResult = result;
			if (result.getBoolean("used")) {
				urlCallback.didURLLoadSucceed ();
				return;
			}
			if (result.getBoolean("expired")) {
				urlCallback.didURLLoadSucceed ();
				return;
			}
			// Reset only here, so the earlier returns leave min_pay as a previous call set it.
			GlobalVariables.min_pay = false;
			// value is the total before the coupon, and at least 10000 must remain after it. With
			// value 50000 and amount 45000 the rest is 5000, so min_pay is set and the coupon is
			// not applied. With amount 40000 the rest is exactly 10000 and the PUT goes ahead.
			if (value - result.getInt("amount") < 10000) {
				GlobalVariables.min_pay = true;
				urlCallback.didURLLoadSucceed ();
				return;
			}

		} catch (JSONException e) {
		}

		// A missing used, expired or amount key throws, which skips the remaining checks, and the
		// flow still reaches the PUT below. couponResult is reset only once this point is reached.
		GlobalVariables.couponResult = null;

		Handler handler = new Handler() {
			@Override
			public void handleMessage (Message msg) {
				JSONObject json;
				String strData;

				switch (msg.what) {
				case 1:
					urlCallback.didURLLoadError ();
					break;
				case 2:
					strData = URLAsyncResponse.responseData;
					if (!strData.trim().equals(""))
						try {
							json = new JSONObject (strData);
							if (json.getString("status").trim().equals("success")) {
								// Performs a blocking invoice fetch inside handleMessage, so the
								// handler's thread waits for it before the callback fires.
								// couponResult then holds the updated invoice, or null.
								GlobalVariables.couponResult = getInvoiceCoupon (key);
							}
						} catch (JSONException e) {
					}
					urlCallback.didURLLoadSucceed ();
					break;
				}
			}
		};

		// Same booking URL as putBookRoom, but this PUT carries only coupon_code.
		strURL = URLConst.DEF_URL_GET_BOOK + URLEncoder.encode (key);

		data = new ArrayList<NameValuePair> (); 
		data.add (new BasicNameValuePair ("coupon_code", coupon_code));
 
		URLAsyncResponse urlAsyncResponse = new URLAsyncResponse (handler);
		urlAsyncResponse.put (strURL, data);
	}

	/**
	 * Looks up a coupon code synchronously at DEF_URL_COUPON and returns data.coupon. It returns
	 * null on an empty reply, a non-success status or bad JSON.
	 */
	public JSONObject getInfoCoupon(String coupon_code) {
		String strURL;
		JSONObject json;
		JSONObject realData;
		JSONObject result = null;
		String strData;

		strURL = URLConst.DEF_URL_COUPON + URLEncoder.encode (coupon_code);

		strData = urlResponse.retrieveDataSynchronous (strURL).trim ();
		if (!strData.trim().equals(""))
			try {
				json = new JSONObject (strData);
				if (json.getString("status").trim().equals("success")) {
					realData = new JSONObject (json.getString("data"));
					result = realData.getJSONObject("coupon");
				}
			} catch (JSONException e) {
			}
		return result;
	}

	/**
	 * Sends email and password as form fields to DEF_URL_LOGIN. The whole reply goes into
	 * loginResult without a status check, so a non-success status also arrives through
	 * didURLLoadSucceed and must be read from loginResult.
	 */
	@SuppressLint("HandlerLeak")
	public void postLogin(String email, String password) {
		List<NameValuePair> data;

		GlobalVariables.loginResult = null;

		Handler handler = new Handler() {
			@Override
			public void handleMessage (Message msg) {
				JSONObject json;
				String strData;

				switch (msg.what) {
				case 1:
					urlCallback.didURLLoadError ();
					break;
				case 2:
					strData = URLAsyncResponse.responseData;
					if (!strData.trim().equals(""))
						try {
							json = new JSONObject (strData);
							GlobalVariables.loginResult = json;
						} catch (JSONException e) {
					}
					urlCallback.didURLLoadSucceed ();
					break;
				}
			}
		};

		data = new ArrayList<NameValuePair> (2); 
		data.add (new BasicNameValuePair ("email", email));
		data.add (new BasicNameValuePair ("password", password));
 
		URLAsyncResponse urlAsyncResponse = new URLAsyncResponse (handler);
		urlAsyncResponse.post (URLConst.DEF_URL_LOGIN, data);
	}


	/**
	 * Sends DELETE to DEF_URL_GET_BOOK plus the encoded key. bookResult is cleared first and never
	 * refilled, since the reply is not read.
	 */
	@SuppressLint("HandlerLeak")
	public void deleteBookRoom(String key) {
		String strURL;

		GlobalVariables.bookResult = null;

		@SuppressLint("HandlerLeak")
		Handler handler = new Handler() {
			@Override
			public void handleMessage (Message msg) {
				switch (msg.what) {
				case 1:
					urlCallback.didURLLoadError ();
					break;
				case 2:
					urlCallback.didURLLoadSucceed ();
					break;
				}
			}
		};

		strURL = URLConst.DEF_URL_GET_BOOK + URLEncoder.encode (key);
		
		URLAsyncResponse urlAsyncResponse = new URLAsyncResponse (handler);
		urlAsyncResponse.delete (strURL);
	}

	/**
	 * ACTION_CALL places the call directly rather than opening the dialer, and Android requires
	 * the CALL_PHONE permission for it. The number is only prefixed with "tel:", not encoded.
	 */
	public void doCall(Activity activity, String number) {
		Intent callIntent;
		
		callIntent = new Intent (Intent.ACTION_CALL);
		callIntent.setData (Uri.parse ("tel:" + number));
		activity.startActivity (callIntent);		
	}
	
	public boolean isEmailValid(String text)
	{
	    Pattern EMAIL_ADDRESS_PATTERN = Pattern.compile ("[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}" +
	            "\\@" +
	            "[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}" +
	            "(" +
	            "\\." +
	            "[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25}" +
	            ")+");
	    return EMAIL_ADDRESS_PATTERN.matcher(text).matches();
	}

	/**
	 * Shows a modal dialog titled Error. Because it is not cancelable, back presses and outside
	 * taps leave it open, and only the OK button closes it. That button's listener is empty, so
	 * the button's default dismiss is its only effect.
	 */
	public void setAlert(Context ctx, String msg)
	{
        AlertDialog.Builder builder = new AlertDialog.Builder (ctx);
        builder.setTitle ("Error");
        builder.setMessage (msg);
        builder.setCancelable (false);
        AlertDialog alert = builder.create();
        alert.setButton ("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        alert.show ();
	}

	/**
	 * Must be set before putCoupon runs and before any async reply is handled, because those paths
	 * call the callback unconditionally.
	 */
	public void setURLCallback(URLCallback aCallback) {
		urlCallback = aCallback;
	}
}
