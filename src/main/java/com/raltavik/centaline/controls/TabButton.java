package com.raltavik.centaline.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ToggleButton;

/**
 * Toggle button whose on/off text always follows its label
 *
 */
public class TabButton extends ToggleButton
{
    /**
     * Holds the checked state that isChecked reports, in place of the superclass state. It has no
     * initializer, which would run after the super constructor and undo a checked attribute.
     */
    private boolean checked;
    
    public TabButton(Context context)
    {
        super(context);
        this.setText(super.getText());
    }

    public TabButton(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public TabButton(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        
        // The super call routes through the overridden setText, so the current label is also
        // recorded as the on and off text.
        super.setText(super.getText());
    }
    
    /**
     * Ignored, the on/off text follows the label
     */
    @Override
    public void setTextOff(CharSequence textOff)
    {
        
    }
    
    /**
     * Ignored, the on/off text follows the label
     */
    @Override
    public void setTextOn(CharSequence textOn)
    {
        
    }
    
    
    @Override
    public CharSequence getTextOff()
    {
        return super.getText();
    }
    
    @Override
    public CharSequence getTextOn()
    {
        return super.getText();
    }
    
    /**
     * ToggleButton sets its shown text from the on or off text when checked changes. Because both
     * equal the label, the label stays put.
     */
    @Override
    public boolean isChecked()
    {
        return this.checked;
    }
    
    @Override
    public void setChecked(boolean value)
    {
        this.checked = value;
        
        super.setChecked(this.checked);
    }
    
    /**
     * Keeps the on and off text equal to the label on every change, so checking never replaces the
     * shown text.
     */
    @Override
    public void setText(CharSequence text, BufferType type)
    {
        super.setText(text, type);
        super.setTextOff(text);  //for record only
        super.setTextOn(text);   //for record only
    }
    
    @Override
    public void toggle()
    {
        
    }
}
