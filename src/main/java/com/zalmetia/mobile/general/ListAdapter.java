/*
 * Feeds hotel rows to a ListView from parallel arrays, where index i of every array describes row
 * i. The row count comes from caption alone, so every other array must be at least as long or
 * getView throws ArrayIndexOutOfBoundsException. addItems grows all arrays together for a further
 * batch of results. getView binds one row: its text, the price or a no-room message, promotion
 * styling, a remote image through ImageLoader, and a star drawable resolved through
 * GlobalVariables.getStars.
 */
package com.zalmetia.mobile.general;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalmetia.mobile.R;

public class ListAdapter extends BaseAdapter 
{
	/**
	 * Supplies the inflater, the assets for fonts, and the application context for the image
	 * loader.
	 */
	private Activity 		activity;
	
	private String[] 		caption 		= null;
	private String[] 		address 		= null;
	private int[] 			distance;
	private String[] 		distanceUnit 	= null;
	private String[] 		imageURL 		= null;
	private String[] 		stars 			= null;
	private boolean[] 		available;
	private String[] 		currency 		= null;
	private int[] 			price;
	private boolean[] 		promotion;
	
	/**
	 * Public field that is replaced by a new loader each time addItems runs.
	 */
	public ImageLoader 		imageLoader;
	
	private LayoutInflater inflater=null;
	
	/**
	 * Stores the arrays as given, without copying, so later changes the caller makes to them show
	 * up in the list.
	 */
	public ListAdapter(Activity activity, String[] caption, String[] address, int[] distance, String[] distanceUnit, 
			String[] imageURL, String[] stars, boolean[] available, String[] currency, int[] price, boolean[] promotion)
	{
		this.activity 		= activity;
		this.caption 		= caption;
		this.address 		= address;
		this.distance 		= distance;
		this.distanceUnit 	= distanceUnit;
		this.imageURL 		= imageURL;
		this.stars 			= stars;
		this.available 		= available;
		this.currency 		= currency;
		this.price 			= price;
		this.promotion 		= promotion;
		
		inflater 			= (LayoutInflater)this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageLoader			= new ImageLoader(this.activity.getApplicationContext());
	}
	
	/**
	 * Appends each array to the stored one with copyAddArray, keeping new items after the old
	 * ones. All ten must have the same length, or later rows will mix data from different hotels.
	 * This method does not call notifyDataSetChanged.
	 */
	public void addItems(String[] caption, String[] address, int[] distance, String[] distanceUnit, 
			String[] imageURL, String[] stars, boolean[] available, String[] currency, int[] price, boolean[] promotion)
	{
		this.caption 		= GlobalVariables.copyAddArray(this.caption,caption);
		this.address 		= GlobalVariables.copyAddArray(this.address,address);
		this.distance 		= GlobalVariables.copyAddArray(this.distance,distance);
		this.distanceUnit 	= GlobalVariables.copyAddArray(this.distanceUnit,distanceUnit);
		this.imageURL 		= GlobalVariables.copyAddArray(this.imageURL,imageURL);
		this.stars 			= GlobalVariables.copyAddArray(this.stars,stars);
		this.available 		= GlobalVariables.copyAddArray(this.available,available);
		this.currency 		= GlobalVariables.copyAddArray(this.currency,currency);
		this.price 			= GlobalVariables.copyAddArray(this.price,price);
		this.promotion 		= GlobalVariables.copyAddArray(this.promotion,promotion);
		
		inflater 			= (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageLoader			= new ImageLoader(activity.getApplicationContext());
	}
	
	public int getCount() 
	{
		return caption.length;
	}

	/**
	 * Returns the position itself, not the row data.
	 */
	public Object getItem(int position) 
	{
		return position;
	}

	public long getItemId(int position) 
	{
		return position;
	}
	
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		View vi = convertView;
		// Reuses a recycled row when the list offers one, so each branch below sets every view
		// state it changes, and old values do not carry into the reused row.
		if (convertView == null)
            vi = inflater.inflate(R.layout.default_list, null);   
		
		LinearLayout 	lay_List 		= (LinearLayout)vi.findViewById(R.id.lay_List);
		
		TextView 		txtCaption 		= (TextView)vi.findViewById(R.id.caption);
		TextView 		txtAddress 		= (TextView)vi.findViewById(R.id.address);
		TextView 		txtDistance 	= (TextView)vi.findViewById(R.id.distance);
		TextView 		txtPrice 		= (TextView)vi.findViewById(R.id.price);
		ImageView 		image 			= (ImageView)vi.findViewById(R.id.image);
		ImageView 		diskon 			= (ImageView)vi.findViewById(R.id.diskon);
		ImageView 		starsImage 		= (ImageView)vi.findViewById(R.id.stars);
		
		// Fonts are loaded from the assets on every call.
		Typeface 		normal_face 	= Typeface.createFromAsset(activity.getAssets(),"segoeui.ttf");
		Typeface 		bold_face 		= Typeface.createFromAsset(activity.getAssets(),"segoeuib.ttf");
		
		txtCaption.setTypeface(bold_face);
		txtAddress.setTypeface(normal_face);
		txtDistance.setTypeface(normal_face);
		txtPrice.setTypeface(normal_face);
		
		txtCaption.setText(caption[position]);
		txtAddress.setText(address[position]);
		txtDistance.setText(distance[position] + " " + distanceUnit[position]);
		
		// Available rows show the currency, a period and the grouped price, e.g. price 350000
		// gives "<currency>. 350.000" in large orange text; other rows show a small grey no-room
		// message.
		if (available[position] == true)
		{
			String priceTxt = currency[position] + ". " + GlobalVariables.formatCurrency(price[position]);
			
			txtPrice.setTextSize(21);
			txtPrice.setTextColor(Color.rgb(242, 108, 79));
			txtPrice.setText(priceTxt);
		}
		else
		{
			txtPrice.setTextSize(12);
			txtPrice.setTextColor(Color.rgb(85, 85, 85));
			txtPrice.setText(R.string.text_no_room);
		}
		
		// A promotion shows the discount badge and switches the row background; both are reset
		// otherwise because the row may be reused.
		if (promotion[position] == true)
		{
			diskon.setVisibility(View.VISIBLE);
			lay_List.setBackgroundResource(R.drawable.list_view_diskon);
		}
		else
		{
			diskon.setVisibility(View.GONE);
			lay_List.setBackgroundResource(R.drawable.list_view);
		}
		
		imageLoader.DisplayImage(imageURL[position], image);
		
		// Commas become underscores to form a drawable name, e.g. "4,5" gives star_4_5; a missing
		// drawable yields 0, which clears the background.
		String starsImageResources = stars[position].replace(",", "_");
		starsImage.setBackgroundResource(GlobalVariables.getStars("star_" + starsImageResources));

		return vi;
	}
}
