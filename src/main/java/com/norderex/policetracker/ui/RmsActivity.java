/*
 * Detail screen for one RmsEvent passed in the intent under "incident". onCreate fills the text
 * views from the record's non-null fields and requests the map. onMapReady centers on a default
 * point and, when the record has a location, adds a marker titled with the offense and recenters
 * on it. A missing bundle, key or record only logs an error report, so the views are not filled
 * and no map is requested.
 */
package com.norderex.policetracker.ui;

import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.norderex.policetracker.R;
import com.norderex.policetracker.Utils;
import com.norderex.policetracker.incident.RmsEvent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class RmsActivity extends AppCompatActivity implements OnMapReadyCallback {

    private GoogleMap map;
    TextView natureOfCallView, locationView, signalView, timeView,
            dateView, incidentNumberView, officerView, moView, familyView,
            hateView, gangView, drugView;
    /**
     * Set in onCreate before getMapAsync, so it is non-null by the time onMapReady reads it.
     */
    RmsEvent rmsEvent;

    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        // The default view is applied first, so the map has a position even when the record has no
        // location.
        LatLng defaultLatLng = new LatLng(32.7766642,-96.79698789999999);
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(defaultLatLng, 10));
        map.getUiSettings().setZoomControlsEnabled(true);

        // check address to see if it is usable
        if (rmsEvent.location != null) {
            LatLng loc = new LatLng(rmsEvent.location.getLatitude(), rmsEvent.location.getLongitude());
            map.addMarker(new MarkerOptions()
                    .position(loc).title(rmsEvent.offenseIncident));
            // Recenters on the record at the same zoom 10 used for the default view.
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(loc, 10));
        } else {
            Log.d("TEST","NO ADDRESS");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rms_layout);
        if(getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.rms_record);
        }

        Bundle b = getIntent().getExtras();
        // containsKey checks that the extra exists; the cast value can still be null, which is
        // checked next.
        if (b != null && b.containsKey("incident")) {
            rmsEvent = (RmsEvent) b.getSerializable("incident");
            if (rmsEvent != null) {
                SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                        .findFragmentById(R.id.map);
                mapFragment.getMapAsync(this);

                natureOfCallView = findViewById(R.id.rms_nature_of_call);
                locationView = findViewById(R.id.rms_location);
                signalView = findViewById(R.id.rms_signal);
                timeView = findViewById(R.id.rms_time);
                dateView = findViewById(R.id.rms_date);
                incidentNumberView = findViewById(R.id.rms_incident_number);
                officerView = findViewById(R.id.rms_officer);
                moView = findViewById(R.id.rms_mo);
                familyView = findViewById(R.id.rms_family);
                hateView = findViewById(R.id.rms_hate);
                gangView = findViewById(R.id.rms_gang);
                drugView = findViewById(R.id.rms_drug);

                // Parsed with the yyyy-MM-dd'T'HH:mm:ss pattern in the default time zone. If
                // parsing fails, date stays null and the error is printed and logged.
                Date date = null;
                SimpleDateFormat iso8601Format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                try {
                    if (rmsEvent.date != null) {
                        date = iso8601Format.parse(rmsEvent.date);
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                    Utils.logError(e, "rms activity date", this);
                }

                // populate views
                if (rmsEvent.offenseIncident != null) { natureOfCallView.setText(rmsEvent.offenseIncident); }
                // Each view is set only when its field is non-null, so absent fields keep the text
                // from the layout.
                if (rmsEvent.incidentAddress != null) { locationView.setText(rmsEvent.incidentAddress); }
                if (rmsEvent.signal != null) { signalView.setText(rmsEvent.signal); }
                if (rmsEvent.time != null) { timeView.setText(rmsEvent.time); }
                // Only the date is parsed and reformatted through Utils.formatDate; time is shown
                // as its raw string.
                if (date != null) { dateView.setText(Utils.formatDate(date)); }
                if (rmsEvent.incidentNumber != null) { incidentNumberView.setText(rmsEvent.incidentNumber); }
                if (rmsEvent.reportingOfficerBadge != null) { officerView.setText(rmsEvent.reportingOfficerBadge); }
                if (rmsEvent.modusOperandi != null) { moView.setText(rmsEvent.modusOperandi); }
                if (rmsEvent.family != null) { familyView.setText(rmsEvent.family); }
                if (rmsEvent.hateCrime != null) { hateView.setText(rmsEvent.hateCrime); }
                if (rmsEvent.gang != null) { gangView.setText(rmsEvent.gang); }
                if (rmsEvent.drug != null) { drugView.setText(rmsEvent.drug); }

            }

        } else {
            Utils.logErrorReport("null_value", "bundle or incident null", "rms activity onCreate", this);
        }
    }
}
