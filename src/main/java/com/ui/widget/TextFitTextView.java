/*
 * TextView that shrinks its text size one pixel at a time until its text fits the width, refitting
 * on the first draw after each setText. Unlike TextFitButton2 it does not force a single line, yet
 * breakText still measures the whole text as one row.
 */
package com.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

public class TextFitTextView
    extends TextView
{
    static final String TAG = "TextFitTextView";

    public TextFitTextView (Context context)
    {
        super(context);
    }

    public TextFitTextView (Context context,
                          AttributeSet attrs)
    {
        super(context,
              attrs);
    }

    public TextFitTextView (Context context,
                          AttributeSet attrs,
                          int defStyle)
    {
        super(context,
              attrs,
              defStyle);
    }

    /**
     * The argument is the current text size. Each pass drops it by one and measures again until
     * breakText fits every character.
     */
    protected void fitTextSize (float textSize)
    {
        String text = getText().toString();
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        float len = getPaint().breakText(text,
                                               false,
                                               width,
                                               null);
        float newTextSize = 0;
        // Stops at 1 px, where a text with no room to fit would otherwise shrink forever.
        if (len < text.length() && textSize > 1)
        {
            newTextSize = textSize - 1;
            setTextSize(TypedValue.COMPLEX_UNIT_PX, newTextSize);
            fitTextSize(newTextSize);
        }
        needsFit = false;
    }

    /**
     * Starting size of the last fit: text size times horizontal scale, so with scale 1 and 20 px
     * text the first pass starts at 20.
     */
    float textSize = 16f;
    @Override
    protected void onDraw (Canvas canvas)
    {
        if (needsFit) {
        	
        	// Read again on each fit, so a fit after new text starts from the already shrunk size.
        	textSize = getTextSize() * getTextScaleX();
        	fitTextSize(textSize);
        }
        super.onDraw(canvas);
    }

    private boolean needsFit = true;

    @Override
    public void setText (CharSequence text, TextView.BufferType type)
    {
        // Any new text, even the same string, triggers a fresh fit on the next draw.
        needsFit = true;
        super.setText(text,
              type);
    }
}
