/*
 * Toggle button that shows one label in both states and does not flip when clicked: the on and off
 * texts always mirror the current text, and only setChecked changes the checked state, which is
 * kept in its own field.
 */
package com.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;
import android.widget.ToggleButton;

public class TextToggleButton extends ToggleButton {

    public TextToggleButton (Context context) {
        super(context);
        // Copies the text set during construction into the on and off texts.
        setText(getText());
    }

    public TextToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextToggleButton (Context context, AttributeSet attrs, int defStyle)
    {
    	super(context, attrs, defStyle);
    	setText(getText());
    }
    
    @Override
    public CharSequence getTextOff () {
    	return getText();
    }

    @Override
    public CharSequence getTextOn () {
        return getText();
    }
    
    // No initializer: it would run after the super constructor and undo a checked attribute.
    private boolean checked;
    @Override
    public boolean isChecked() {
    	return this.checked;
    }
    
    
    /**
     * Empty, so a click leaves the state unchanged; change it only through setChecked.
     */
    @Override
    public void toggle() {
    }
    
    @Override
    public void setChecked(boolean checked) {
    	// Set before the super call so isChecked already reports the new value during that call.
    	this.checked = checked;
    	super.setChecked(checked);
    }
    
    @Override
    public void setTextOff (CharSequence textoff)
    {
    }

    @Override
    public void setTextOn (CharSequence texton)
    {
    }

    @Override
    public void setText (CharSequence text, TextView.BufferType type)
    {
        // Copying the text into the super on and off texts keeps the label the same in either
        // state; the own setTextOn and setTextOff do nothing, so this is the only path that
        // changes them.
        super.setText(text, type);
        super.setTextOff(text);
        super.setTextOn(text);
    }

}
