/*
 * Shows one charge record passed in the launching intent as the "incident" extra, reusing the
 * arrest view ids. The description fills the name view, the premise the address view, the booking
 * time the time view, and the statute the drug-related view. Dates are parsed with the same
 * pattern as arrest records and shown through Utils.formatDate and Utils.formatTime. The map is
 * requested only when a record was loaded, and onMapReady marks the charge's location if it has
 * one.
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
import com.norderex.policetracker.incident.ChargeRecord;
import com.norderex.policetracker.incident.GeoPoint;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ChargeActivity extends BaseActivity implements OnMapReadyCallback {

    TextView nameView;
    TextView addressView;
    TextView incidentNumberView;
    TextView dateView;
    TextView timeView;
    TextView drugRelatedView;

    /**
     * Set from the intent extra; onMapReady reads it.
     */
    ChargeRecord charge;

    private GoogleMap map;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addContentLayout(R.layout.charge_layout);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.charge_record);
        }

        nameView = findViewById(R.id.arrest_name);
        addressView = findViewById(R.id.arrest_address);
        incidentNumberView = findViewById(R.id.arrest_incident_number);
        dateView = findViewById(R.id.arrest_date);
        timeView = findViewById(R.id.arrest_time);
        drugRelatedView = findViewById(R.id.arrest_drug_related_text);

        Bundle bundle = getIntent().getExtras();

        if (bundle != null && bundle.containsKey("incident")) {
            charge = (ChargeRecord) bundle.getSerializable("incident");

            Date arrestDate = null;

            // Charge arrest dates, like the booking dates below, use a 'T' between date and time.
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

            // An unparseable arrest date leaves arrestDate null, so the date view keeps its layout
            // text. The error is logged.
            try {
                if (charge.arrestDate != null) {
                    arrestDate = df.parse(charge.arrestDate);
                }
            } catch (ParseException e) {
                e.printStackTrace();
                Utils.logError(e,"arrest activity date", this);
            }

            String temp = charge.chargeDescription;
            if (temp != null) {
                nameView.setText(temp);
            }

            temp = charge.premise;
            if (temp != null) {
                addressView.setText(temp);
            }

            temp = charge.incidentNumber;
            if (temp != null) {
                incidentNumberView.setText(temp);
            }

            if (arrestDate != null) {
                dateView.setText(Utils.formatDate(arrestDate));
            }


            // The time view shows the time of the booking date, not of the arrest date. A parse
            // failure here only prints its stack trace and leaves the view unfilled.
            Date bookingDate = null;
            df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            try {
                if (charge.bookingDate != null) {
                    bookingDate = df.parse(charge.bookingDate);
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }

            if (bookingDate != null) {
                timeView.setText(Utils.formatTime(bookingDate));
            }


            // The statute is shown in the view looked up by the drug-related id.
            temp = charge.statute;
            if (temp != null) {
                drugRelatedView.setText(temp);
            }


            SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.map);
            mapFragment.getMapAsync(this);


        } else {
            // Without a record, nothing is filled and the map is not requested. The problem is
            // reported under the arrest activity label.
            Utils.logErrorReport("null_value", "bundle or incident null", "arrest activity onCreate", this);
        }

    }

    @Override
    public void onMapReady(GoogleMap map) {
        this.map = map;

        // The camera starts at fixed default coordinates at zoom 15. It then recenters on the
        // charge's location when one exists, with a marker titled by the charge description.
        LatLng defaultLoc = new LatLng(32.7766642, -96.79698789999999);
        this.map.moveCamera(CameraUpdateFactory.newLatLngZoom(defaultLoc, 15));
        this.map.getUiSettings().setZoomControlsEnabled(true);
        GeoPoint loc = charge.location;
        if (loc != null) {
            LatLng incidentLatLng = new LatLng(loc.getLatitude(), loc.getLongitude());
            map.addMarker(new MarkerOptions()
                    .position(incidentLatLng)
                    .title(charge.chargeDescription));
            this.map.moveCamera(CameraUpdateFactory.newLatLngZoom(incidentLatLng, 15));
        }
    }

}
