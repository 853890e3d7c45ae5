/*
 * Payment step for a booking identified by the intent's "key", with the payment method in
 * "payment" and availability in "roomAvailable". As in the compare screen, a worker thread posts
 * setInitial to the main thread. setInitial builds a GlobalController, registers this activity as
 * its URLCallback and reads the extras; populateData then spins the logo and asks the controller
 * either for payment details or to post a pending booking. The controller answers through
 * didURLLoadSucceed or didURLLoadError. On success bindData reads the shared
 * GlobalVariables.paymentResult to load the card payment page or show transfer codes, or shows the
 * pending notice when no room was available.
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
import android.widget.ScrollView;
import android.widget.TextView;

import com.zalmetia.mobile.general.GlobalController;
import com.zalmetia.mobile.general.GlobalVariables;
import com.zalmetia.mobile.general.URLCallback;

import org.json.JSONException;

public class PaymentViewController extends Activity implements URLCallback, Runnable {
    /**
     * Values of the "payment" extra; any other value, including 0 from a missing key, makes
     * bindData show neither the web view nor the transfer codes.
     */
    private static final int PAY_CREDIT_CARD = 1;
    private static final int PAY_TRANSFER = 2;

    private ImageView imgLogo;
    private Typeface normal_face;
    private Typeface bold_face;

    private String mKey;
    private int mPay;
    private boolean mRoomAvailable;
    
    private WebView webPayment;

    private GlobalController gc;
    private Handler handler;
    private Thread thread;

    
    @Override
    public void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );

        this.setContentView( R.layout.paymentviewcontroller );

        this.handler = new Handler();

        this.thread = new Thread( this );
        this.thread.start();
    }

    @Override
    public void run() {
        this.handler.post( new Runnable() {
            public void run() {
                PaymentViewController.this.setInitial();
            }
        } );

        synchronized( this.thread ) {
            this.thread.interrupt();
        }
    }
    
    @Override
    public void didURLLoadSucceed() {
    	// Binding comes first; for card payment bindData starts a page load, and from then on the
    	// page callbacks start and stop the spinner themselves.
    	this.bindData();
    	this.stopLoading();
    }
    
    @Override
    public void didURLLoadError() {
    	// On failure only the spinner stops, so the screen keeps what the layout shows by default.
    	this.stopLoading();
    }

    private void setInitial() {
    	this.gc = new GlobalController();
        // The callback must be registered before populateData issues a request, since results
        // arrive only through it.
        this.gc.setURLCallback( this );
        
        this.imgLogo = ( ImageView ) this.findViewById( R.id.imgLogo );
        this.normal_face = Typeface.createFromAsset( this.getAssets(), "segoeui.ttf" );
        this.bold_face = Typeface.createFromAsset( this.getAssets(), "segoeuib.ttf" );

        TextView lbl_Title = ( TextView ) this.findViewById( R.id.lbl_Title );
        lbl_Title.setTypeface( this.bold_face );

        TextView lbl_Pending = ( TextView ) this.findViewById( R.id.lbl_Pending );
        lbl_Pending.setTypeface( this.normal_face );

        this.mKey = this.getIntent().getExtras().getString( "key" );
        this.mPay = this.getIntent().getExtras().getInt( "payment" );
        this.mRoomAvailable = this.getIntent().getExtras().getBoolean( "roomAvailable" );

        this.populateData();
    }
    
    private void populateData() {
    	this.startLoading();
    	
    	// An available room leads to a payment request; otherwise the booking is posted as pending
    	// and the title changes at once, before any reply.
    	if ( this.mRoomAvailable ) {
    		this.gc.getPayment( this.mKey );
    	} else {
    		this.gc.postPending( this.mKey );
    		TextView lbl_Title = ( TextView ) this.findViewById( R.id.lbl_Title );
    		lbl_Title.setText( "Pemesanan Berhasil" );
    	}
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void bindData() {
    	if ( this.mRoomAvailable ) {
    		// A null result leaves the screen as it is.
    		if ( GlobalVariables.paymentResult != null ) {
    			// getString throws JSONException when "url" or "code" is missing; the catch below
    			// ignores it, leaving the screen as far as it had been set.
    			try {
    				if ( this.mPay == PAY_CREDIT_CARD ) {
    					// Records in shared state which method was chosen: true for card payment,
    					// false for transfer.
    					GlobalVariables.pay_delete = true;
        				this.webPayment = ( WebView ) this.findViewById( R.id.webPayment );
        				this.webPayment.setVisibility( View.VISIBLE );
        				this.webPayment.setWebViewClient( new MyWebViewClient() );
        				this.webPayment.requestFocus( View.FOCUS_DOWN | View.FOCUS_UP );
        				this.webPayment.getSettings().setJavaScriptEnabled( true );
        				this.webPayment.loadUrl( GlobalVariables.paymentResult.getString( "url" ) );
        			} else if ( this.mPay == PAY_TRANSFER ) {
        				GlobalVariables.pay_delete = false;
        				ScrollView svwMain = ( ScrollView ) this.findViewById( R.id.svwMain );
        				svwMain.setVisibility( View.VISIBLE );
        				
        				String bank_code = GlobalVariables.paymentResult.getString( "code" );
        				// The BCA label uses the code with its first character replaced by 1, so
        				// "8123" shows as "1123", while the full code is shown for other banks.
        				String bca_code = "1" + bank_code.substring( 1 );

        				TextView lbl_Bank_BCA_Code = ( TextView ) this.findViewById( R.id.lbl_Bank_BCA_Code );
        				lbl_Bank_BCA_Code.setText( "Bank BCA : " + bca_code );

        				TextView lbl_Bank_Code = ( TextView ) this.findViewById( R.id.lbl_Bank_Code );
        				lbl_Bank_Code.setText( "Bank Lainnya : " + bank_code );
        			}
    			} catch( JSONException e ) { }
    		}
    	} else {
    		// Shown once the pending booking request succeeds, since bindData runs only from
    		// didURLLoadSucceed.
    		TextView lbl_Pending = ( TextView ) this.findViewById( R.id.lbl_Pending );
    		lbl_Pending.setVisibility( View.VISIBLE );
    	}
    }

    private void startLoading() {
		// Same spinner as the compare screen: one turn per 700 ms around the point 28,28,
		// repeating until stopLoading clears it.
		RotateAnimation mAnimation = new RotateAnimation( 0, 360, 28, 28 );
		mAnimation.setInterpolator( new LinearInterpolator() );
		mAnimation.setRepeatCount( Animation.INFINITE );
		mAnimation.setDuration( 700 );
		
		this.imgLogo.startAnimation( mAnimation );
	}
	
	private void stopLoading() {
		this.imgLogo.setAnimation( null );
	}
	
	private class MyWebViewClient extends WebViewClient {
	    @Override
	    public boolean shouldOverrideUrlLoading( WebView view, String url ) {
	        // Keeps link navigation inside this web view; returning true tells it the load has
	        // already been handled.
	        view.loadUrl( url );
	        
	        return true;
	    }

	    @Override
	    public void onPageStarted( WebView view, String url, Bitmap fav ) {
	    	// Each page start and finish restarts and stops the logo spin, so it tracks every
	    	// navigation within the payment page.
	    	PaymentViewController.this.startLoading();

	        super.onPageStarted( view, url, fav );
	    }

	    @Override
	    public void onPageFinished( WebView view, String url ) {
	    	PaymentViewController.this.stopLoading();
	        
	        super.onPageFinished( view, url );
	    }
    }
}
