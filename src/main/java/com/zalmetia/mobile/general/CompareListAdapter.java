/*
 * Supplies list rows for a comparison list from three parallel arrays indexed by position: an
 * asset path for each image, a currency label and an integer price. The constructor keeps the
 * arrays and gets an inflater from the activity; getView then reuses or inflates a row, decodes
 * the image from assets, applies the font and fills both text views.
 */
package com.zalmetia.mobile.general;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalmetia.mobile.R;

import java.io.IOException;
import java.io.InputStream;

public class CompareListAdapter extends BaseAdapter {
	private Activity activity;
	private Context context;
	private String[] imageRES = null;
	private String[] currency = null;
	private int[] price = null;
	private LayoutInflater inflater = null;
    public ImageLoader imageLoader;
	
	public CompareListAdapter(Context context, Activity activity,
			String[] imageRES, String[] currency, int[] price) {
		this.context = context;
		this.activity = activity;
		this.imageRES = imageRES;
		this.currency = currency;
		this.price = price;

		 inflater = (LayoutInflater)this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		 imageLoader = new ImageLoader(this.activity.getApplicationContext());
	}

	@Override
	public int getCount() {
		// Only the image array sets the row count, so the currency and price arrays must be at
		// least as long, or getView throws on a missing index.
		return imageRES.length;
	}
	
	@Override
	public Object getItem(int position) {
		// Returns the boxed position rather than row data, matching getItemId.
		return position;
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	View vi = convertView;
    	
    	// A recycled row keeps its previous bitmap and text until replaced below.
    	if (convertView == null) {
    		vi = inflater.inflate(R.layout.default_list_compare, null);
    	}
 	   
	    ImageView image = (ImageView) vi.findViewById(R.id.image);
	    
	    // Load the item's image from the assets; a missing asset leaves the image unchanged
	    try {
	        InputStream stream = context.getAssets().open(imageRES[position]);
	        
	        Bitmap bitmap = BitmapFactory.decodeStream(stream);
	        stream.close();
	        image.setImageBitmap(bitmap);
	    } catch (IOException ex) {}
	    
    	TextView txtCurrency = (TextView) vi.findViewById(R.id.currency);
    	TextView txtPrice = (TextView) vi.findViewById(R.id.price);
    	
    	// The font asset is loaded again for every row drawn.
    	Typeface normal_face = Typeface.createFromAsset(activity.getAssets(), "segoeui.ttf");
    	txtCurrency.setTypeface(normal_face);
    	txtPrice.setTypeface(normal_face);
    	
    	txtCurrency.setText(currency[position]);
        txtPrice.setText(GlobalVariables.formatCurrency(price[position]));
        
        return vi;
    }
}
