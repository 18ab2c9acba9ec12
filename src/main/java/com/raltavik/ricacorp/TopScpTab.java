/*
 * Hosts four zone tabs in one ActivityGroup, each a SearchPropertyMore child activity started with
 * a "zone" extra. On first use, a tab click starts its child through the LocalActivityManager and
 * caches the Window. Each click then swaps that window's decor view into the container, checks
 * only its own button, stores the zone in currentTab and sets the title. The first tab comes from
 * the "tab" extra on a fresh start, or from the static currentTab on re-creation, and is shown by
 * clicking its button.
 */
package com.raltavik.ricacorp;

import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.raltavik.centaline.controls.TabButton;
import com.raltavik.ricacorp.controls.Zones;

public class TopScpTab extends ActivityGroup {

	/**
	 * Static, so it outlives the activity and every instance shares it; a re-created activity
	 * reopens the zone last clicked.
	 */
	private static Zones.Zone currentTab = Zones.Zone.HK;
	
	/**
	 * Each zone's child activity is started at most once per instance, and later clicks reuse the
	 * cached window.
	 */
	private Window windowHK = null;
	private Window windowNW = null;
	private Window windowKL = null;
	private Window windowNE = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		try {
			super.setContentView(R.layout.topscptab);
			final ViewGroup container = (ViewGroup) findViewById(R.topscptab.tabContainer);
			final LocalActivityManager lam = getLocalActivityManager();
			
			final Intent intent360NW = new Intent( this, SearchPropertyMore.class );
			final Intent intent360HK = new Intent( this, SearchPropertyMore.class );
			final Intent intent360KL = new Intent( this, SearchPropertyMore.class );
			final Intent intent360NE = new Intent( this, SearchPropertyMore.class );
			
			intent360NW.putExtra( "zone", Zones.Zone.NW.name() );
			intent360HK.putExtra( "zone", Zones.Zone.HK.name() );
			intent360KL.putExtra( "zone", Zones.Zone.KL.name() );
			intent360NE.putExtra( "zone", Zones.Zone.NE.name() );
			
			final TabButton btnNW = (TabButton) findViewById( R.topscptab.btnNW );
			final TabButton btnHK = (TabButton) findViewById( R.topscptab.btnHK );
			final TabButton btnKL = (TabButton) findViewById( R.topscptab.btnKL );
			final TabButton btnNE = (TabButton) findViewById( R.topscptab.btnNE );
			btnNW.setOnClickListener( new View.OnClickListener() {
				public void onClick( final View view ) {
					// The string is the child's id in the LocalActivityManager.
					if ( windowNW == null ) windowNW = lam.startActivity( "intent360NW", intent360NW );
					// Cleared first so the container holds only the selected tab's view.
					container.removeAllViews();
					container.addView( windowNW.getDecorView() );
					btnNW.setChecked( true );
					btnHK.setChecked( false );
					btnKL.setChecked( false );
					btnNE.setChecked( false );
					currentTab = Zones.Zone.NW;
					setTitle( "新界西區主要屋苑" );
				}
			} );
			btnHK.setOnClickListener( new View.OnClickListener() {
				public void onClick( final View view ) {
					if ( windowHK == null ) windowHK = lam.startActivity( "intent360HK", intent360HK );
					container.removeAllViews();
					container.addView( windowHK.getDecorView() );
					setTitle( "港島區主要屋苑" );
					
					btnNW.setChecked( false );
					btnHK.setChecked( true );
					btnKL.setChecked( false );
					btnNE.setChecked( false );
					currentTab = Zones.Zone.HK;
				}
			} );
			btnKL.setOnClickListener( new View.OnClickListener() {
				public void onClick( final View view ) {
					if ( windowKL == null ) windowKL = lam.startActivity( "intent360KL", intent360KL );
					container.removeAllViews();
					container.addView( windowKL.getDecorView() );
					setTitle( "九龍區主要屋苑" );
					
					btnNW.setChecked( false );
					btnHK.setChecked( false );
					btnKL.setChecked( true );
					btnNE.setChecked( false );
					currentTab = Zones.Zone.KL;
				}
			} );
			btnNE.setOnClickListener( new View.OnClickListener() {
				public void onClick( final View view ) {
					if ( windowNE == null ) windowNE = lam.startActivity( "intent360NE", intent360NE );
					container.removeAllViews();
					container.addView( windowNE.getDecorView() );
					
					btnNW.setChecked( false );
					btnHK.setChecked( false );
					btnKL.setChecked( false );
					btnNE.setChecked( true );
					currentTab = Zones.Zone.NE;
					setTitle( "新界東區主要屋苑" );
				}
			} );
			
			if ( savedInstanceState == null ) {
				// The extra must be exactly one of the Zone names; otherwise valueOf throws into
				// the catch below and no tab is shown.
				currentTab = Zones.Zone.valueOf( getIntent().getStringExtra( "tab" ) );
			}
			switch ( currentTab ) {
				case HK :
					// performClick runs the same listener a user tap would, so the first tab is
					// built the same way.
					btnHK.performClick();
					break;
				case KL :
					btnKL.performClick();
					break;
				case NE :
					btnNE.performClick();
					break;
				case NW :
					btnNW.performClick();
					break;
			}
		} catch ( Exception ex ) {
			ex.equals( null );
		}
	}

}
