/*
 * Feeds room rows to a ListView from parallel arrays indexed by row, and takes the count from
 * caption, so every array must be at least that long. getView fills one row with the room name, a
 * breakfast line, a discount line and the maximum occupancy. It also shows the price or a no-room
 * message, and loads a remote image through ImageLoader.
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
import android.widget.TextView;

import com.zalmetia.mobile.R;

public class RoomListAdapter extends BaseAdapter 
{
	private Activity 		activity;
	
	private String[] 		caption 				= null;
	private boolean[] 		breakfastIncluded;
	private int[]			numberOfPersonsBreakfast;
	private int[] 			maximumOccupancy;
	private String[] 		imageURL 				= null;
	private boolean[] 		available;
	private String[] 		currency 				= null;
	private int[] 			price;
	private boolean[]		promotion;
	private String[]		promotionType;
	private int[]			promotionValue;
	
	public ImageLoader 		imageLoader;
	
	private LayoutInflater inflater=null;
	
	/**
	 * Keeps the given arrays by reference; unlike ListAdapter, this class has no method for
	 * appending more rooms.
	 */
	public RoomListAdapter(Activity activity, String[] caption, boolean[] breakfastIncluded, int[] numberOfPersonsBreakfast, int[] maximumOccupancy, 
			String[] imageURL, boolean[] available, String[] currency, int[] price, boolean[] promotion, String[] promotionType, int[] promotionValue)
	{
		this.activity 				= activity;
		this.caption 				= caption;
		this.breakfastIncluded 		= breakfastIncluded;
		this.numberOfPersonsBreakfast = numberOfPersonsBreakfast;
		this.maximumOccupancy 		= maximumOccupancy;
		this.imageURL 				= imageURL;
		this.available 				= available;
		this.currency 				= currency;
		this.promotion 				= promotion;
		this.promotionType 			= promotionType;
		this.promotionValue 		= promotionValue;
		this.price 					= price;
		
		inflater 					= (LayoutInflater)this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageLoader					= new ImageLoader(this.activity.getApplicationContext());
	}
	
	public int getCount() 
	{
		return caption.length;
	}

	/**
	 * Returns the position, not the room data.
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
		// Inflates a new row only when no recycled one is offered.
		if (convertView == null)
            vi = inflater.inflate(R.layout.default_list_room, null);   
		
		TextView 		txtCaption 		= (TextView)vi.findViewById(R.id.caption);
		TextView 		txtBreakfast 	= (TextView)vi.findViewById(R.id.breakfast);
		TextView 		txtCapacity 	= (TextView)vi.findViewById(R.id.capacity);
		TextView 		txtCurrency 	= (TextView)vi.findViewById(R.id.currency);
		TextView 		txtPrice 		= (TextView)vi.findViewById(R.id.price);
		TextView 		txtDiskon 		= (TextView)vi.findViewById(R.id.diskon);
		ImageView 		image 			= (ImageView)vi.findViewById(R.id.image);
		
		// Fonts are loaded from the assets on every call.
		Typeface 		normal_face 	= Typeface.createFromAsset(activity.getAssets(),"segoeui.ttf");
		Typeface 		bold_face 		= Typeface.createFromAsset(activity.getAssets(),"segoeuib.ttf");
		
		txtCaption.setTypeface(bold_face);
		txtBreakfast.setTypeface(normal_face);
		txtCapacity.setTypeface(normal_face);
		txtCurrency.setTypeface(normal_face);
		txtPrice.setTypeface(bold_face);
		txtDiskon.setTypeface(bold_face);
		
		txtCaption.setText(caption[position]);
		
		// The breakfast text is set only when breakfast is included, and cleared from a recycled
		// row otherwise; so is the discount text below.
		if (breakfastIncluded[position] == true)
		{
			// E.g. 2 persons gives "Sarapan pagi : Untuk 2 orang.".
			String breakfast = "Sarapan pagi : Untuk " + numberOfPersonsBreakfast[position] + " orang.";
			txtBreakfast.setText(breakfast);
		}
		else
		{
			txtBreakfast.setText("");
		}
		
		if (promotion[position] == true)
		{
			String diskon = "Diskon ";
			
			// Type 1 shows a percentage, e.g. value 10 gives "Diskon 10%". Type 2 shows an amount
			// in the row's currency, e.g. 50000 gives "Diskon <currency> 50.000". Any other type
			// leaves just "Diskon ".
			if (promotionType[position].equals(Config.DEF_PROMOTION_TYPE_1))
			{
				diskon 		= diskon + promotionValue[position] + "%";
			}
			else if (promotionType[position].equals(Config.DEF_PROMOTION_TYPE_2))
			{
				diskon 		= diskon + currency[position] + " " + GlobalVariables.formatCurrency(promotionValue[position]);
			}
			
			txtDiskon.setTypeface(bold_face);
			txtDiskon.setText(diskon);
		}
		else
		{
			txtDiskon.setText("");
		}
		
		// Set on every row, so a recycled row needs no reset.
		String capacity = "Kapasitas : Max. " + maximumOccupancy[position] + " orang dewasa.";
		txtCapacity.setText(capacity);
		
		// Available rooms show the currency in its own view and the grouped price in large orange
		// text; otherwise the currency view is cleared and a small grey no-room message replaces
		// the price.
		if (available[position] == true)
		{	
			txtCurrency.setText(currency[position]);
			txtPrice.setTextSize(21);
			txtPrice.setTextColor(Color.rgb(242, 108, 79));
			txtPrice.setText(GlobalVariables.formatCurrency(price[position]));
		}
		else
		{
			txtCurrency.setText("");
			txtPrice.setTextSize(12);
			txtPrice.setTextColor(Color.rgb(85, 85, 85));
			txtPrice.setText(R.string.text_no_room);
		}
		
		// ImageLoader fetches this row's imageURL into the row's image view.
		imageLoader.DisplayImage(imageURL[position], image);

		return vi;
	}
}
