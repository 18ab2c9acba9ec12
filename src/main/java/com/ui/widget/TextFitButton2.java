/*
 * Single-line button that shrinks its text until the whole label fits its width. setText marks the
 * text as needing a fit, and the next onDraw calls fitTextSize before drawing and then stops
 * refitting until the text changes.
 */
package com.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.Button;
import android.widget.TextView;

public class TextFitButton2
    extends Button
{
    static final String TAG = "TextFitButton";

    public TextFitButton2 (Context context)
    {
        super(context);
        // Single line keeps the label on one row, which is the row breakText measures against.
        setSingleLine();
    }

    public TextFitButton2 (Context context,
                          AttributeSet attrs)
    {
        super(context,
              attrs);
        setSingleLine();
    }

    public TextFitButton2 (Context context,
                          AttributeSet attrs,
                          int defStyle)
    {
        super(context,
              attrs,
              defStyle);
        setSingleLine();
    }

    /**
     * The argument is the current text size. Each pass drops it by one and measures again until
     * breakText fits every character.
     */
    protected void fitTextSize (float textSize)
    {
        String text = getText().toString();
        // The usable width leaves out padding; breakText returns how many leading characters fit
        // in it at the paint's current size.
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
            // setTextSize also updates the paint, so the recursive call measures at the new size;
            // e.g. 10 characters of which 8 fit at 20 px go to 19 px and are measured again.
            setTextSize(TypedValue.COMPLEX_UNIT_PX, newTextSize);
            fitTextSize(newTextSize);
        }
        needsFit = false;
    }

    @Override
    protected final void onDraw (Canvas canvas)
    {
        // The fit starts from the current size, so after new text it starts from the size already
        // shrunk, not from the first one.
        if (needsFit) fitTextSize(getTextSize());
        super.onDraw(canvas);
    }

    boolean needsFit = true;
    @Override
    public void setText (CharSequence text, TextView.BufferType type)
    {
        needsFit = true;
        super.setText(text, type);
    }
}
