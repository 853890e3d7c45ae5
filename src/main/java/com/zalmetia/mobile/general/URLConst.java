/*
 * Holds absolute endpoint addresses of the hotel booking web service as public static strings.
 * They cover search, hotel details, rooms, booking, invoice, payment, login, coupons and pending
 * items. None is final, so any code can reassign one at run time.
 */
package com.zalmetia.mobile.general;

public class URLConst
{	
	public static String DEF_URL_SEARCH 	= "https://api.hotelbooking.example/hotel/search";
	public static String DEF_URL_INDEX 		= "https://api.hotelbooking.example/hotel/index/";
	public static String DEF_URL_ROOMS 		= "https://api.hotelbooking.example/hotel/rooms/";
	public static String DEF_URL_BOOK 		= "https://api.hotelbooking.example/hotel/book";
	public static String DEF_URL_GET_BOOK 	= "https://api.hotelbooking.example/hotel/book/";
	/**
	 * Same address as DEF_URL_GET_BOOK.
	 */
	public static String DEF_URL_UPDATE_BOOK = "https://api.hotelbooking.example/hotel/book/";
	public static String DEF_URL_INVOICE 	= "https://api.hotelbooking.example/hotel/invoice/";
	public static String DEF_URL_PAYMENT 	= "https://api.hotelbooking.example/hotel/payment/";
	
	public static String DEF_URL_LOGIN 		= "https://api.hotelbooking.example/auth/authenticate";
	public static String DEF_URL_COUPON 	= "https://api.hotelbooking.example/coupon/index/";
	public static String DEF_URL_PENDING 	= "https://api.hotelbooking.example/hotel/pending/";
}
