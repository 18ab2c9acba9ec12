/*
 * Shows the enquiry layout with a fixed title, and swallows any exception thrown while doing so.
 */
package com.raltavik.ricacorp;

import android.app.Activity;
import android.os.Bundle;

public class UserEnquiry extends Activity {
	
	@Override
	protected void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		try {
			super.setContentView( R.layout.userenquiry );
			super.setTitle( "約睇樓.問詳情" );
		}
		catch ( Exception ex ) {
			
		}
	}

}
