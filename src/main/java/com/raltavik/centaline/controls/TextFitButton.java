package com.raltavik.centaline.controls;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.Button;

/**
 * Single-line button that lowers its text size until the label fits the width inside the padding.
 */
public class TextFitButton extends Button
{
    static final String TAG = "TextFitButton";
    boolean fit = true;

    public TextFitButton(Context context)
    {
        super(context);
        setSingleLine();
    }

    public TextFitButton(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setSingleLine();
    }

    public TextFitButton(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        setSingleLine();
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // A new label sets the fit flag, so the next draw measures again from the current size.
        fit = true;
        super.setText(text, type);
    }

    @Override
    final protected void onDraw(Canvas canvas) {
        // The fit runs once per label. Without clearing the flag, every redraw would shrink the
        // text again.
        if (fit)
            _shrinkToFit(getTextSize());
        super.onDraw(canvas);
    }

    /**
     * Lowers the size by 1 per step until breakText fits the whole label. For example, a label
     * that fits neither at 20 nor at 19 ends at 18.
     */
    protected void _shrinkToFit(float textSize)
    {
        String measuredText = getText().toString();
        int len = getPaint().breakText(measuredText, false, getWidth() - (getPaddingLeft() + getPaddingRight()), null);
        // Stops at 1 px, where a label with no room to fit would otherwise shrink forever.
        if (len < measuredText.length() && textSize > 1)
        {
            textSize --;
            setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            _shrinkToFit(textSize);
        }
        fit = false;
    }
}
