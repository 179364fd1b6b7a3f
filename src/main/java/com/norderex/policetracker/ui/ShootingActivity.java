/*
 * Shows one officer-involved shooting incident passed in the launching intent under the key
 * "incident". Its fields fill text views, its location is marked on a map, and a button opens its
 * report URL. onCreate reads the incident and requests the map only when one is present, and
 * onMapReady later uses that same incident. The report button stays visible only for a summaryUrl
 * starting with "http". Each click opens it and logs an event with the incident details.
 */
package com.norderex.policetracker.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.norderex.policetracker.R;
import com.norderex.policetracker.Utils;
import com.norderex.policetracker.incident.GeoPoint;
import com.norderex.policetracker.incident.ShootingIncident;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public class ShootingActivity extends BaseActivity implements OnMapReadyCallback {
	TextView nameView, locationView, caseNumberView, dateView, weaponView, statusView;
	Button reportButton;
	ShootingIncident incident;
	private GoogleMap map;
	
	// Map ready callback: centres the map and marks the incident location
	@Override
	public void onMapReady(GoogleMap googleMap) {
		map = googleMap;
        // set default position
		LatLng dallas = new LatLng(32.7766642, -96.79698789999999);
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(dallas, 10.0f));
        map.getUiSettings().setZoomControlsEnabled(true);
        
        GeoPoint geoPoint = incident.location;
        if (geoPoint != null) {
        	LatLng location = new LatLng(geoPoint.getLatitude(), geoPoint.getLongitude());
        	MarkerOptions markerOptions = new MarkerOptions();
        	markerOptions.position(location);
        	markerOptions.title(incident.suspects);
            map.addMarker(markerOptions);
	        map.moveCamera(CameraUpdateFactory.newLatLngZoom(location, 10.0f));
        }
        else {
        	Log.d("TEST", "NO ADDRESS");
        }
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout is appended to the base layout's content container, so this must follow
		// super.onCreate.
		addContentLayout(R.layout.shooting_layout);
		
        if (getSupportActionBar() != null) {
			getSupportActionBar().setTitle(R.string.officer_involved_shooting);
		}
		nameView = findViewById(R.id.shooting_name);
		locationView = findViewById(R.id.shooting_location);
		caseNumberView = findViewById(R.id.shooting_case_number);
		dateView = findViewById(R.id.shooting_date);
		weaponView = findViewById(R.id.shooting_weapon);
		statusView = findViewById(R.id.shooting_status);
		reportButton = findViewById(R.id.shooting_report_button);

        Bundle bundle = getIntent().getExtras();
        
        if (bundle != null && bundle.containsKey("incident")) {
	        incident = (ShootingIncident) bundle.getSerializable("incident");

	        if (incident != null) {
		        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
		        mapFragment.getMapAsync(this);
		        
		        // A null date leaves d null, and so does a value that fails to parse, which is
		        // logged through Utils.logError; in both cases the date view keeps its layout
		        // text.
		        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		    	Date d = null;
		    	try {
					d = incident.date != null ? sdf.parse(incident.date) : null;
				} catch (ParseException e) {
					e.printStackTrace();
					Utils.logError(e, "shooting activity date", this);
				}
		    	
				// Each field is set only when non-null, so missing values keep the layout's
				// default text.
				String suspect = incident.suspects;
		    	if (suspect != null)
		    		nameView.setText(suspect);
		
				String location = incident.locationText;
		    	if (location != null)
		    		locationView.setText(location);
		
				String caseNumber = incident.caseNumber;
		    	if (caseNumber != null)
		    		caseNumberView.setText(caseNumber);
		
		    	if (d != null)
					dateView.setText(Utils.formatDate(d));
		
				String weapon = incident.weapon;
		    	if (weapon != null)
		    		weaponView.setText(weapon);
		
		    	String status = incident.outcome;
		    	if (status != null)
		    		statusView.setText(status);
		
		    	if (TextUtils.isEmpty(incident.summaryUrl)) {
		    		reportButton.setVisibility(View.GONE);
		    	}
		    }
        }
        else {
			// With no incident, the fields stay at their defaults and the map is never requested.
			Utils.logErrorReport("null_value", "bundle or incident null", "shooting activity onCreate", this);
        }
		// Runs for every path above, so a missing incident also hides the button.
		if (incident == null || TextUtils.isEmpty(incident.summaryUrl)) {
    		Log.d("ShootingActivity", "shooting report url is emptry");
    		reportButton.setVisibility(View.GONE);
    	}
    	else {
    		// Only URLs beginning with "http", which includes https, get a click handler; others
    		// are logged and the button is hidden.
    		if (!incident.summaryUrl.startsWith("http")) {
        		Log.d("ShootingActivity", "invalid url: " + incident.summaryUrl);
        		reportButton.setVisibility(View.GONE);
    		}
    		else 
    			reportButton.setOnClickListener(new View.OnClickListener() {
            	@Override
    			public void onClick(View v) {
            		// Opens the report, then logs a view_shooting_report event built from the
            		// Utils device info map plus the case number, URL, suspects, weapon and raw
            		// date string.
            		openUrl(incident.summaryUrl);
            		Log.d("ShootingActivity", "report click url: " + incident.summaryUrl);
					HashMap<String, Object> deviceInfo = Utils.getDeviceInfo(ShootingActivity.this);
					deviceInfo.put("incident_number", incident.caseNumber);
					deviceInfo.put("url", incident.summaryUrl);
					deviceInfo.put("suspect", incident.suspects);
					deviceInfo.put("weapon", incident.weapon);
					deviceInfo.put("date", incident.date);
					Utils.logEvent("view_shooting_report", deviceInfo, ShootingActivity.this);
    			}
            });
    	}
	}
}
