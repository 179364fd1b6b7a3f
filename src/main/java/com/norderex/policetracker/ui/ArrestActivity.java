/*
 * Shows one arrest record passed in the launching intent. It fills text views from the record,
 * lists every charge in the shared DataManager charges list whose incident number matches, and
 * places the record's location on a map. onCreate reads the "incident" Serializable extra and
 * parses the arrest date. It requests the map only when the record is present, so onMapReady runs
 * after the record field is set.
 */
package com.norderex.policetracker.ui;

import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.norderex.policetracker.DataManager;
import com.norderex.policetracker.R;
import com.norderex.policetracker.Utils;
import com.norderex.policetracker.incident.ArrestRecord;
import com.norderex.policetracker.incident.ChargeRecord;
import com.norderex.policetracker.incident.GeoPoint;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ArrestActivity extends BaseActivity implements OnMapReadyCallback {

    TextView nameView;
    TextView addressView;
    TextView ageView;
    TextView raceView;
    TextView hairView;
    TextView eyesView;
    TextView heightView;
    TextView weightView;
    TextView sexView;
    TextView incidentNumberView;
    TextView dateView;
    TextView timeView;
    TextView drugRelatedView;
    TextView drugTypeView;
    TextView chargesView;
    TextView statuteView;

    /**
     * Set only when the intent carries an "incident" extra. onMapReady and the charge matching
     * both read it.
     */
    ArrestRecord incident;

    private GoogleMap map;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addContentLayout(R.layout.arrest_layout);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.arrest_record);
        }

        nameView = findViewById(R.id.arrest_name);
        addressView = findViewById(R.id.arrest_address);
        ageView = findViewById(R.id.arrest_age);
        raceView = findViewById(R.id.arrest_race);
        hairView = findViewById(R.id.arrest_hair);
        eyesView = findViewById(R.id.arrest_eyes);
        heightView = findViewById(R.id.arrest_height);
        weightView = findViewById(R.id.arrest_weight);
        sexView = findViewById(R.id.arrest_sex);
        incidentNumberView = findViewById(R.id.arrest_incident_number);
        dateView = findViewById(R.id.arrest_date);
        timeView = findViewById(R.id.arrest_time);
        drugRelatedView = findViewById(R.id.arrest_drug_related_text);
        drugTypeView = findViewById(R.id.arrest_drug_type_text);
        chargesView = findViewById(R.id.arrest_charges_text);
        statuteView = findViewById(R.id.arrest_statute_text);

        Bundle bundle = getIntent().getExtras();

        if (bundle != null && bundle.containsKey("incident")) {
            incident = (ArrestRecord) bundle.getSerializable("incident");

            Date arrestDate = null;

            // The pattern expects a year, month and day, a literal T, then hours, minutes and
            // seconds. parse reads from the start of the string in the device's default time zone
            // and ignores any text left after the seconds.
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

            // A string that does not fit the pattern leaves arrestDate null, so the date view is
            // not filled. The failure is logged.
            try {
                if (incident.arrestDate != null) {
                    arrestDate = df.parse(incident.arrestDate);
                }
            } catch (ParseException e) {
                e.printStackTrace();
                Utils.logError(e,"arrest activity date", this);
            }

            // Each field is copied only when it is non-null, so a view keeps its layout text for
            // any key the JSON lacked.
            String temp = incident.name;
            if (temp != null) {
                nameView.setText(temp);
            }

            temp = incident.address;
            if (temp != null) {
                addressView.setText(temp);
            }

            temp = incident.age;
            if (temp != null) {
                ageView.setText(temp);
            }

            temp = incident.race;
            if (temp != null) {
                raceView.setText(temp);
            }

            temp = incident.hair;
            if (temp != null) {
                hairView.setText(temp);
            }

            temp = incident.eyes;
            if (temp != null) {
                eyesView.setText(temp);
            }

            temp = incident.height;
            if (temp != null) {
                heightView.setText(temp);
            }

            temp = incident.weight;
            if (temp != null) {
                weightView.setText(temp);
            }

            temp = incident.sex;
            if (temp != null) {
                sexView.setText(temp);
            }

            temp = incident.incidentNumber;
            if (temp != null) {
                incidentNumberView.setText(temp);
            }

            if (arrestDate != null) {
                // The date view shows the parsed date reformatted by Utils.formatDate. arrestTime,
                // below, is shown exactly as received.
                dateView.setText(Utils.formatDate(arrestDate));
            }

            temp = incident.arrestTime;
            if (temp != null) {
                timeView.setText(temp);
            }

            temp = incident.drugRelated;
            if (temp != null) {
                drugRelatedView.setText(temp);
            }

            temp = incident.drugType;
            if (temp != null) {
                drugTypeView.setText(temp);
            }


            // The map is requested only when a record was loaded, so onMapReady never runs here
            // without one.
            SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.map);
            mapFragment.getMapAsync(this);


        } else {
            // Without a record, the views stay as laid out and the problem is reported. The charge
            // loop below still runs and sets both charge views.
            Utils.logErrorReport("null_value", "bundle or incident null", "arrest activity onCreate", this);
        }

        // Charges match on a case-insensitive comparison of incident numbers. Each match adds its
        // description and its statute as the same line of the two views. For example, two matching
        // charges give two newline-ended lines in each view. No match, or no record, leaves both
        // views empty.
        StringBuilder chargeBuilder = new StringBuilder();
        StringBuilder statuteBuilder = new StringBuilder();

        for (int i = 0; i < DataManager.getInstance().charges.size(); i++) {
            ChargeRecord charge = DataManager.getInstance().charges.get(i);
            if (incident != null && charge.incidentNumber.equalsIgnoreCase(incident.incidentNumber)) {
                Log.d("ARREST_ACTIVITY", "MATCH FOUND");
                // This record matches the incident record
                chargeBuilder.append(charge.chargeDescription).append("\n");
                statuteBuilder.append(charge.statute).append("\n");
            }
        }

        chargesView.setText(chargeBuilder.toString());
        statuteView.setText(statuteBuilder.toString());

    }

    @Override
    public void onMapReady(GoogleMap map) {
        this.map = map;

        // The camera first moves to these fixed default coordinates, so the map is positioned even
        // when the record has no location.
        LatLng defaultLoc = new LatLng(32.7766642, -96.79698789999999);
        this.map.moveCamera(CameraUpdateFactory.newLatLngZoom(defaultLoc, 15));
        this.map.getUiSettings().setZoomControlsEnabled(true);
        GeoPoint loc = incident.location;
        // With a location, a marker titled with the arrestee's name is added and the camera
        // recenters on it at the same zoom level, 15.
        if (loc != null) {
            LatLng incidentLatLng = new LatLng(loc.getLatitude(), loc.getLongitude());
            map.addMarker(new MarkerOptions()
                    .position(incidentLatLng)
                    .title(incident.name));
            this.map.moveCamera(CameraUpdateFactory.newLatLngZoom(incidentLatLng, 15));
        }
    }
}
