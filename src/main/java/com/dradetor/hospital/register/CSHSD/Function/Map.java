/*
 * Shows a map fragment centred on one fixed point with a single titled marker. onCreate asks the
 * SupportMapFragment for its map asynchronously, and onMapReady stores it, adds the marker and
 * animates the camera to zoom 15. addMarker relies on mMap being set, so it runs only from
 * onMapReady. Lifecycle methods use the CommonFunction helper to start and stop logging, check the
 * service and send stop messages, while Back, Home, the return button and the restart callback all
 * open the main menu and finish.
 */
package com.dradetor.hospital.register.CSHSD.Function;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;

import com.dradetor.hospital.register.CSHSD.MainMenu;
import com.dradetor.hospital.register.CSHSD.R;
import com.dradetor.mobile.register.common.libary.CommandList;
import com.dradetor.mobile.register.common.libary.CommandPool;
import com.dradetor.mobile.register.common.libary.CommonFunction;
import com.dradetor.mobile.register.common.libary.CommonFunctionCallBackMapActivity;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

public class Map extends CommonFunctionCallBackMapActivity implements OnMapReadyCallback 
{
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.map);
		cf = new CommonFunction(getClass().getSimpleName(), this, false, CommandPool.HospitalRegisterMapActivityID, CommandPool.HospitalID, false);

		((ImageButton) findViewById(R.id.ret)).setOnClickListener(returnToLastPage);
		cf.startLog(CommandList.FlurryID);
		cf.checkService();
		SupportMapFragment mMapFragment = (SupportMapFragment)getSupportFragmentManager().findFragmentById(R.id.map);
		// The map is delivered later to onMapReady; nothing touches mMap before then.
		mMapFragment.getMapAsync(this);
		
	}
	protected void onStart() {
        super.onStart();
        cf.startLog(CommandList.FlurryID);
    }

    protected void onStop() {
        super.onStop();

        // A stop message goes out only when a move to another screen was flagged; logging stops on
        // every stop.
        if(cf.isGoToNextPage() == true)
    		cf.sendMessageToService(CommandPool.stopService);
        cf.stopLog();
    }
    protected void onResume() 
    {
    	super.onResume();
        cf.checkService();
    }
    protected void onPause() 
    {
        cf.sendMessageToService(CommandPool.stopService);
        super.onPause();
    }
    protected void onDestroy() 
    {
        super.onDestroy();
        cf.stopIntent();
    }
    public boolean onKeyDown(int keyCode, KeyEvent event) 
    {
        // Both keys open the main menu; KEYCODE_0 keeps the superclass call from handling Back or
        // Home.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) 
        {
        	returnSelectPage();    
            keyCode = KeyEvent.KEYCODE_0;
        }
        return super.onKeyDown(keyCode, event);
    }
    
	/**
	 * Setting the next-page flag makes onStop send its stop message as this screen closes.
	 */
	public void callBackFunctionRestart()
	{
		Intent intent = new android.content.Intent();   
        intent.setClass(Map.this, MainMenu.class);   
        startActivity(intent);
        if(cf != null)
        	cf.setGoToNextPage(true);
        finish();
	}
	private void returnSelectPage() 
	{
        Intent intent = new android.content.Intent();   
        intent.setClass(Map.this, MainMenu.class);   
        startActivity(intent);
        finish();
	}
	private final View.OnClickListener returnToLastPage = new View.OnClickListener() { public void onClick(View v) { returnSelectPage(); } };
	/**
	 * Assigned in onCreate, before any lifecycle method that reads it.
	 */
	private CommonFunction cf;
	/**
	 * Null until onMapReady stores the map.
	 */
	private GoogleMap mMap;

	@Override
	public void onMapReady(GoogleMap map) {
		mMap = map;

		LatLng hospital = new LatLng(25.036675, 121.549982);
		String hosName = "範例診所";
		String address = "000範例市範例區範例路1號";
		addMarker(hospital, hosName, address);
        // Zoom 15 centres on the marker; animateCamera moves there gradually instead of jumping.
        CameraUpdate center =
            CameraUpdateFactory.newLatLngZoom(hospital, 15);


		mMap.animateCamera(center);
	}
	private void addMarker(LatLng ln, String name, String memo){
		  // The title and snippet show in the marker's info window when it is tapped.
		  MarkerOptions markerOpt = new MarkerOptions();
	      markerOpt.position(ln)
	                .title(name)
	                .snippet(memo);
	        mMap.addMarker(markerOpt);
	 }
}
