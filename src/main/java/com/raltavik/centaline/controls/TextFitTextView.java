/*
 * Text view that, on the first draw after new text, shrinks its font one pixel at a time until the
 * whole text fits on one line within the width less padding.
 */
package com.raltavik.centaline.controls;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

public class TextFitTextView extends TextView {
	static final String TAG = "TextFitTextView";
	/**
	 * Cleared after a fit so later draws skip the measuring.
	 */
	private boolean fit = true;
	float textSize = 16.0f;
	
	public TextFitTextView(Context context)
	{
		super(context);
	}	
	
	public TextFitTextView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	public TextFitTextView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}
	
	protected void onDraw(Canvas canvas)
	{
		if (fit)
		{
			// Starts from the size scaled by the horizontal text scale, e.g. 20 px at scale 1.0
			// gives 20.
			textSize = this.getTextSize() * this.getTextScaleX();
			_shrinkToFit(textSize);
		}
		super.onDraw(canvas);
	}
	
	@Override
	public void setText(CharSequence text, BufferType type) {
		fit = true;
		super.setText(text, type);
	}
	
	protected void _shrinkToFit(float textSize)
	{
		String measuredText = getText().toString();
		int len = getPaint().breakText(measuredText, false, getWidth() - getPaddingLeft() - getPaddingRight(), null);
		// Stops at 1 px, where a text with no room to fit would otherwise shrink forever.
		if (len < measuredText.length() && textSize > 1)
		{
			textSize --;
			setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			// Recurses with the reduced size until breakText reports that every character fits.
			_shrinkToFit(textSize);
		}
		fit = false;
	}
}
