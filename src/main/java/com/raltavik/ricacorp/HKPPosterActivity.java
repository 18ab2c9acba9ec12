/*
 * Starts MainTab and then calls finish, which takes the poster off the back stack, so Back from
 * MainTab does not return to it.
 */
package com.raltavik.ricacorp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * Poster shown after the splash screen. Its close button opens MainTab and finishes.
 */
public class HKPPosterActivity extends Activity {

	@Override
	protected void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		// The close button comes from this layout, so the layout must be set first.
		setContentView( R.layout.hkp_dialog );

		findViewById( R.id.btn_Close ).setOnClickListener( new View.OnClickListener() {
			public void onClick( View v ) {
				startActivity( new Intent( HKPPosterActivity.this, MainTab.class ) );
				finish();
			}
		} );
	}
}
