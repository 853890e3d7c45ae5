/*
 * Static, mutable settings shared app-wide: database folder and file name, page size, the two
 * promotion type keys and an hour limit.
 */
package com.zalmetia.mobile.general;

public class Config {
	// Reference
	public static double DEF_PI 	  		= Math.PI;
	public static String DEF_PATH_SQL 		= "data/data/com.zalmetia.mobile/database/";
	public static String DEF_SQL_FILE 		= "zalmetia.sqlite";
	public static int DEF_LIMIT_PAGE  		= 20;
	
	public static String DEF_PROMOTION_TYPE_1 = "discount_rate";
	public static String DEF_PROMOTION_TYPE_2 = "discount_amount";
	
	// Restriction
	public static int MAX_HOUR = 18;
	
	
  
}
