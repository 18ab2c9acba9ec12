/*
 * Each button click starts its own activity and leaves this screen running underneath, so Back
 * returns here. Nothing is kept between clicks.
 */
package com.raltavik.ricacorp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * Third tab of MainTab: opens the bookmarked listings and the disclaimer.
 */
public class Bookmark extends Activity {

	@Override
	protected void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		setContentView( R.layout.bookmark );

		// The listeners are set after setContentView, because findViewById needs the inflated
		// layout.
		findViewById( R.bookmark.btnBookmarkPostSearch ).setOnClickListener( new View.OnClickListener() {
			public void onClick( View v ) {
				startActivity( new Intent( Bookmark.this, BookmarkPostSearch.class ) );
			}
		} );
		findViewById( R.bookmark.btnInfo ).setOnClickListener( new View.OnClickListener() {
			public void onClick( View v ) {
				startActivity( new Intent( Bookmark.this, Disclaimer.class ) );
			}
		} );
	}
}
