/*
 * An EditText whose public focus field is rewritten on every focus change, after the base class
 * has handled the change.
 */
package com.zalmetia.mobile.custom;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The app's text box. focus is true while the box has focus; the results screen reads and clears
 * it on Back.
 */
public class textbox extends EditText
{
	public boolean focus = false;
	
	public textbox(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	@Override
	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect)
	{
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
		// This is set on both gain and loss, so any value another class writes into focus lasts
		// only until the next focus change.
		focus = focused;
	}
}
