/*
 * Only inflates its layout; nothing on this screen is set from code.
 */
package com.raltavik.ricacorp;

import android.app.Activity;
import android.os.Bundle;

/**
 * Shows the company logo and the disclaimer text.
 */
public class Disclaimer extends Activity {

	@Override
	protected void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		setContentView( R.layout.disclaimer );
	}
}
