/*
 * Shows one item's title, star rating image and a web page, all taken from the launching intent's
 * "name", "star" and "url" extras. onCreate starts a worker thread whose only job is to post
 * setInitial back to the main thread through a handler. setInitial looks up the views and reads
 * the extras, then bindData fills them and starts loading the page. While a page loads, the web
 * view client spins the logo and stops it when the page finishes.
 */
package com.zalmetia.mobile;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalmetia.mobile.general.GlobalVariables;

public class CompareViewController extends Activity implements Runnable {
	private ImageView imgLogo;
	private TextView lbl_Title;
	private ImageView imgStar;
	private WebView webCompare;
	private Typeface bold_face;
	
	private String mName;
	private String mStar;
	private String mURL;
	private Handler handler;
    private Thread thread;
    
	@Override
	public void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );

		this.setContentView( R.layout.compareviewcontroller );

		// Created on the main thread in onCreate, so runnables posted to it run there, where views
		// may be touched.
		handler = new Handler();
    	
        thread = new Thread( this );
		thread.start();
	}
	
	@Override
	public void run() {
		// View lookups and updates must happen on the main thread, so the setup is posted through
		// the handler rather than run on this worker thread.
		handler.post( new Runnable() {
			public void run() {
				setInitial();
			}
		} );
		
        // The worker interrupts itself after posting; run returns right after, which ends the
        // thread either way.
        synchronized( thread ) {
            thread.interrupt();
        }
	}
	
	private void setInitial() {
		this.imgLogo = ( ImageView ) this.findViewById( R.id.imgLogo );
		this.lbl_Title = ( TextView ) this.findViewById( R.id.lbl_Title );
		this.imgStar = ( ImageView ) this.findViewById( R.id.imgStar );
		this.bold_face = Typeface.createFromAsset( this.getAssets(), "segoeuib.ttf" );
		this.lbl_Title.setTypeface( this.bold_face );
		
		// Expects the intent to carry extras; a missing key gives null for that field.
		this.mName = this.getIntent().getExtras().getString( "name" );
		this.mStar = this.getIntent().getExtras().getString( "star" );
		this.mURL = this.getIntent().getExtras().getString( "url" );
		
		this.bindData();
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	private void bindData() {
		this.lbl_Title.setText( mName );
		// Builds a resource key from the rating: "4,5" becomes "4_5" and then "star_4_5", which
		// GlobalVariables.getStars turns into the background shown.
		this.mStar = mStar.replace( ",", "_" );
		this.mStar = "star_" + mStar;
		this.imgStar.setBackgroundResource( GlobalVariables.getStars( this.mStar ) );
		
		this.webCompare = ( WebView ) this.findViewById( R.id.webCompare );
		this.webCompare.setWebViewClient( new MyWebViewClient() );
		this.webCompare.requestFocus( View.FOCUS_DOWN | View.FOCUS_UP );
		this.webCompare.getSettings().setJavaScriptEnabled( true );
		this.webCompare.loadUrl( this.mURL );
	}
	
	private class MyWebViewClient extends WebViewClient {
	    @Override
	    public boolean shouldOverrideUrlLoading( WebView view, String url ) {
	        // Loading the link in the same view and returning true keeps navigation inside this
	        // screen instead of handing it to another app.
	        view.loadUrl( url );
	        
	        return true;
	    }

	    @Override
	    public void onPageStarted( WebView view, String url, Bitmap fav ) {
	    	CompareViewController.this.startLoading();

	        super.onPageStarted( view, url, fav );
	    }

	    @Override
	    public void onPageFinished( WebView view, String url ) {
	    	CompareViewController.this.stopLoading();
	        
	        super.onPageFinished( view, url );
	    }

	}
	
	private void startLoading() {
		// One full turn every 700 ms around the point 28,28 pixels from the view's top-left,
		// repeated until stopLoading clears it.
		RotateAnimation mAnimation = new RotateAnimation( 0, 360, 28, 28 );
		mAnimation.setInterpolator( new LinearInterpolator() );
		mAnimation.setRepeatCount( Animation.INFINITE );
		mAnimation.setDuration( 700 );
		
		this.imgLogo.startAnimation( mAnimation );
	}
	
	private void stopLoading() {
		// Clearing the view's animation halts the spin started by startLoading.
		this.imgLogo.setAnimation( null );
	}
}
