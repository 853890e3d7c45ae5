/*
 * Start screen that takes a search query and opens the search results screen with it and a pair of
 * dates. onCreate lifts thread restrictions, sets up the shared GlobalVariables state, then wires
 * the views. The order matters because setInitial hides the bookmarks button when
 * GlobalVariables.bookmarks is empty. A random quoted hint from the searchhints array is shown at
 * setup and again each time the screen resumes, and both the keyboard search action and the search
 * button go through doSearch.
 */
package com.zalmetia.mobile;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zalmetia.mobile.general.GlobalVariables;

public class Main extends Activity {
    private String[] search_hints;

    private EditText txt_Search;
    private TextView lbl_Search_Hint;

    @Override
    public void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );

        this.setContentView( R.layout.mainviewcontroller );

        // Permits every operation on the main thread, so StrictMode does not flag calls such as
        // disk or network access made there.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy( policy );

        GlobalVariables.setInitial( this );
        
        this.setInitial();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Math.random() is below 1, so the cast index runs from 0 to length-1: with 4 hints, 0.7
        // gives 2.8 and index 2.
        this.lbl_Search_Hint.setText( "\"" + search_hints[ ( int ) ( Math.random() * search_hints.length ) ] + "\"" );
    }

    private void setInitial() {
        this.search_hints = this.getResources().getStringArray( R.array.searchhints );
        this.lbl_Search_Hint = ( TextView ) this.findViewById( R.id.lbl_Search_Hint );

        Typeface normal_face = Typeface.createFromAsset( this.getAssets(), "segoeui.ttf" );
        Typeface italic_face = Typeface.createFromAsset( this.getAssets(), "segoeuii.ttf" );

        TextView lbl_Search = ( TextView ) this.findViewById( R.id.lbl_Search );
        lbl_Search.setTypeface( normal_face );
        this.lbl_Search_Hint.setTypeface( italic_face );
        this.lbl_Search_Hint.setText( "\"" + search_hints[ ( int ) ( Math.random() * search_hints.length ) ] + "\"" );
        
        txt_Search = ( EditText ) this.findViewById( R.id.txt_Search );
        txt_Search.setOnEditorActionListener( new TextView.OnEditorActionListener() {
			@Override
            public boolean onEditorAction( TextView v, int actionId, KeyEvent event ) {
                // Only the keyboard's search action is consumed; returning false for any other
                // action leaves its default handling in place.
                boolean handled = false;
                
                if ( actionId == EditorInfo.IME_ACTION_SEARCH ) {
                    Main.this.doSearch();
                    handled = true;
                }
                
                return handled;
            }
        });

        ImageButton btn_Search = ( ImageButton ) this.findViewById( R.id.btn_Search );
        btn_Search.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick( View v ) {
				Main.this.doSearch();
			}
        });

        ImageButton btn_Bookmarks = ( ImageButton ) this.findViewById( R.id.btn_Bookmarks );
        btn_Bookmarks.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick( View v ) {
				Main.this.doBookmarks();
			}
        });
        
        // A size is never negative, so this hides the button exactly when there are no bookmarks.
        if ( GlobalVariables.bookmarks.size() <= 0 ) btn_Bookmarks.setVisibility( View.GONE );
    }

    private void doBookmarks() {
    }
    
    private void doSearch() {
        String mQuery = this.txt_Search.getText().toString();
        // Check-in is the current date and check-out comes from getCurrentDiffDate with an offset
        // of 1; both travel as strings in the bundle.
        String mCheck_In_Date = GlobalVariables.getCurrentDate();
        String mCheck_Out_Date = GlobalVariables.getCurrentDiffDate( 1 );

        Bundle bundle = new Bundle();
        bundle.putString( "query", mQuery );
        bundle.putString( "check_in_date", mCheck_In_Date );
        bundle.putString( "check_out_date", mCheck_Out_Date );

        Intent nextIntent = new Intent( this.getApplicationContext(), SearchViewController.class );
        nextIntent.putExtras( bundle );
        // If a SearchViewController is already in the task, the activities above it are finished
        // and it receives this intent instead of a new copy being stacked on top.
        nextIntent.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );
        
        this.startActivity( nextIntent );
    }
}
