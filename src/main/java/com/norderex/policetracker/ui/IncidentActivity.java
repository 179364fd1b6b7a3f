/*
 * Shows one ActiveEvent passed in the starting intent under the "incident" key. Its text fields go
 * into matching views, its date string is parsed and reformatted, and a map fragment marks its
 * location. onCreate assigns the incident field before it registers the map callback. onMapReady
 * depends on that order, since it reads the incident without a null check.
 */
package com.norderex.policetracker.ui;

import android.os.Bundle;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.norderex.policetracker.R;
import com.norderex.policetracker.Utils;
import com.norderex.policetracker.incident.ActiveEvent;
import com.norderex.policetracker.incident.GeoPoint;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class IncidentActivity extends BaseActivity implements OnMapReadyCallback
{
    ActiveEvent incident;

    private GoogleMap map;

    /**
     * Starts on a fixed point at zoom 10, so the map has a view when the incident has no location.
     * Otherwise it adds a marker titled with the nature of call and recentres there at the same
     * zoom.
     */
    @Override
    public void onMapReady(GoogleMap map)
    {
        this.map = map;
        LatLng dallas = new LatLng(32.7766642, -96.79698789999999);
        this.map.moveCamera(CameraUpdateFactory.newLatLngZoom(dallas, 10));
        this.map.getUiSettings().setZoomControlsEnabled(true);

        GeoPoint location = incident.location;
        if (location != null)
        {
            LatLng createPoint = new LatLng(location.getLatitude(), location.getLongitude());
            this.map.addMarker(new MarkerOptions()
                    .position(createPoint)
                    .title(incident.natureOfCall));
            this.map.moveCamera(CameraUpdateFactory.newLatLngZoom(createPoint, 10));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addContentLayout(R.layout.active_layout);

        if (getSupportActionBar() != null)
        {
            getSupportActionBar().setTitle(R.string.active_event);
        }

        TextView beatView = findViewById(R.id.incident_beat);
        TextView blockView = findViewById(R.id.incident_block);
        TextView dateTimeView = findViewById(R.id.incident_date_time);
        TextView divisionView = findViewById(R.id.incident_division);
        TextView incidentNumberView = findViewById(R.id.incident_incident_number);
        TextView locationView = findViewById(R.id.incident_location);
        TextView natureOfCallView = findViewById(R.id.incident_nature_of_call);
        TextView priorityView = findViewById(R.id.incident_priority);
        TextView reportingAreaView = findViewById(R.id.incident_reporting_area);
        TextView statusView = findViewById(R.id.incident_status);
        TextView unitNumberView = findViewById(R.id.incident_unit_number);

        Bundle extras = getIntent().getExtras();

        // When extras are missing or lack the key, nothing is filled in and nothing is logged. The
        // error report below covers only a key that is present with a null value.
        if (extras != null && extras.containsKey("incident"))
        {
            incident = (ActiveEvent)extras.getSerializable("incident");

            if (incident != null)
            {
                // The pattern reads a four-digit year, month and day, a literal T, then 24-hour
                // hours, minutes and seconds in the default time zone. parse(String) need not use
                // the whole text, so trailing fractional seconds or a zone offset are ignored.
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

                // Stays null when the incident has no date or parsing fails. A parse error is
                // logged, and the rest of the screen is still filled in, leaving the date view as
                // the layout set it.
                Date date = null;
                try
                {
                    if (incident.date != null)
                    {
                        date = formatter.parse(incident.date);
                    }
                }
                catch (ParseException ex)
                {
                    ex.printStackTrace();
                    Utils.logError(ex, "incident activity date", this);
                }

                // Each view below is set only for a non-null field, so a missing value keeps the
                // layout's default text.
                String beat = incident.beat;
                if (beat != null)
                {
                    beatView.setText(beat);
                }

                String block = incident.block;
                if (block != null)
                {
                    blockView.setText(block);
                }

                if (date != null)
                {
                    // Utils.formatTime decides the displayed form; the raw date string is not
                    // shown.
                    dateTimeView.setText(Utils.formatTime(date));
                }

                String division = incident.division;
                if (division != null)
                {
                    divisionView.setText(division);
                }

                String incidentNumber = incident.incidentNumber;
                if (incidentNumber != null)
                {
                    incidentNumberView.setText(incidentNumber);
                }

                String locationText = incident.locationText;
                if (locationText != null)
                {
                    locationView.setText(locationText);
                }

                String natureOfCall = incident.natureOfCall;
                if (natureOfCall != null)
                {
                    natureOfCallView.setText(natureOfCall);
                }

                String priority = incident.priority;
                if (priority != null)
                {
                    priorityView.setText(priority);
                }

                String reportingArea = incident.reportingArea;
                if (reportingArea != null)
                {
                    reportingAreaView.setText(reportingArea);
                }

                String status = incident.status;
                if (status != null)
                {
                    statusView.setText(status);
                }

                String unitNumber = incident.unitNumber;
                if (unitNumber != null)
                {
                    unitNumberView.setText(unitNumber);
                }

                // Registered only after incident is known to be non-null, so onMapReady, which
                // runs later on the main thread, can read it.
                SupportMapFragment fragment =
                        (SupportMapFragment) getSupportFragmentManager()
                                .findFragmentById(R.id.map);
                fragment.getMapAsync(IncidentActivity.this);
            }
            else
            {
                Utils.logErrorReport("null value", "bundle or incident null", "incident activity onCreate", this);
            }
        }
    }
}
