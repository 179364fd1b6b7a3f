/*
 * Shows one kind of incident record from DataManager as markers on a Google map, with a Places
 * autocomplete search box that recenters the map. onCreate registers dataListener with
 * DataManager, wires the search box and suggestion list, reads the event kind from the launching
 * intent and requests the map asynchronously. onMapReady then sets up the map, asks for location
 * permission, uses updateTitle to pick the record list and calls showItems to draw markers. Each
 * marker's tag is the record's index in items, and tapping its info window opens a detail activity
 * for that record. For shootings, buildYearFilters groups records by year, and a selector list
 * chooses which year showYearMarkers draws.
 */
package com.norderex.policetracker.ui;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.model.RectangularBounds;
import com.google.android.libraries.places.api.net.FetchPlaceRequest;
import com.google.android.libraries.places.api.net.FetchPlaceResponse;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsRequest;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsResponse;
import com.google.android.libraries.places.api.net.PlacesClient;
import com.google.android.material.textfield.TextInputEditText;
import com.norderex.policetracker.DataManager;
import com.norderex.policetracker.R;
import com.norderex.policetracker.Utils;
import com.norderex.policetracker.adapters.MapSelectorAdapter;
import com.norderex.policetracker.adapters.PlaceAutocompleteAdapter;
import com.norderex.policetracker.incident.ActiveEvent;
import com.norderex.policetracker.incident.ArrestRecord;
import com.norderex.policetracker.incident.ChargeRecord;
import com.norderex.policetracker.incident.Division;
import com.norderex.policetracker.incident.GeoPoint;
import com.norderex.policetracker.incident.RmsEvent;
import com.norderex.policetracker.incident.ShootingIncident;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class MapsActivity extends BaseActivity implements OnMapReadyCallback {

    private GoogleMap map;
    /**
     * Kind of record shown, cast from the intent extra "type" in onCreate. It picks the
     * DataManager list loaded into items, the field used as a marker title and the detail activity
     * opened on a tap.
     */
    Utils.EventKind eventKind;
    String title = "";
    TextInputEditText searchInput;
    RecyclerView suggestionsView;
    PlaceAutocompleteAdapter suggestionsAdapter;
    LinearLayoutManager suggestionsLayoutManager;
    ArrayList<AutocompletePrediction> predictions;
    PlacesClient placesClient;
    PlaceAutocompleteAdapter.PlaceSelectedListener placeSelectedListener;
    private FusedLocationProviderClient locationClient;
    Location currentLocation;
    Location defaultLocation;
    LatLng defaultLatLng;
    /**
     * Raw list of records of the type matching eventKind, assigned from a DataManager field in
     * updateTitle. Marker tags are indexes into this list.
     */
    ArrayList items;
    /**
     * Position in yearOptions of the year currently drawn, where 0 is "ALL". It starts at 1, the
     * first year added by buildYearFilters, so the first shooting map shows that year rather than
     * every record.
     */
    int selectedIndex = 1;
    View selectorView;
    /**
     * Maps a four-digit year string to the shootings dated in that year. It is rebuilt on each
     * buildYearFilters call.
     */
    HashMap<String, ArrayList<ShootingIncident>> shootingsByYear;
    /**
     * Selector labels: "ALL" first, then each distinct year in the order it is first met in items.
     */
    ArrayList<String> yearOptions;

    /**
     * Fallback map center, used before any device location is known or when the lookup fails.
     */
    Double defaultLat = 32.7766642;
    Double defaultLng = -96.79698789999999;

    /**
     * Called by the year selector. The position is stored before redrawing because showYearMarkers
     * reads selectedIndex.
     */
    MapSelectorAdapter.SelectionListener selectionListener = new MapSelectorAdapter.SelectionListener() {
        @Override
        public void onItemSelected(int position) {
            selectedIndex = position;
            showYearMarkers();
        }
    };

    /**
     * Asks the fused provider for the last known location and, on success, animates the camera
     * there at zoom 12. A failed task falls back to defaultLatLng at zoom 10 and disables the
     * my-location button. It is called only from onRequestPermissionsResult after a grant, so it
     * runs after onMapReady has set map.
     */
    private void requestCurrentLocation() {
        try {
            if (hasLocationPermission()) {
                Task<Location> loc = locationClient.getLastLocation();
                loc.addOnCompleteListener(this, new OnCompleteListener<Location>() {
                    @Override
                    public void onComplete(Task<Location> task) {
                        if (task.isSuccessful()) {
                            currentLocation = task.getResult();
                            map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(currentLocation.getLatitude(),
                                    currentLocation.getLongitude()), 12));
                        } else {
                            Log.d("MAP", "Current location is null. Using defaults.");
                            Log.e("MAP", "Exception: %s", task.getException());
                            map.animateCamera(CameraUpdateFactory.newLatLngZoom(defaultLatLng, 10));
                            map.getUiSettings().setMyLocationButtonEnabled(false);
                        }
                    }
                });
            }
        } catch(SecurityException e)  {
            // A permission revoked between the hasLocationPermission check and the call surfaces
            // here as a SecurityException; it is only logged.
            Log.e("Exception: %s", e.getMessage());
        }
    }


    /**
     * Manipulates the map once available.
     * This callback is triggered when the map is ready to be used.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        // Tapping the map hides the suggestion list and the soft keyboard.
        map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                hideKeyboard();
            }
        });
        // Center the map on the default location.
        defaultLocation = new Location("");
        defaultLocation.setLatitude(defaultLat);
        defaultLocation.setLongitude(defaultLng);
        defaultLatLng = new LatLng(defaultLat, defaultLng);
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(defaultLatLng, 10));
        map.getUiSettings().setZoomControlsEnabled(true);
        map.getUiSettings().setCompassEnabled(true);
        map.getUiSettings().setMyLocationButtonEnabled(true);

        // Without permission, this either shows a rationale or requests the permission with code
        // 411, which onRequestPermissionsResult matches. The my-location layer is turned on here
        // only when the permission was already held.
        if(!hasLocationPermission()) {
            if(ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                // Show an explanation to the user.
                Utils.showPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION);
            } else {
                // Runtime permission requests exist from API 23 (M). On older versions,
                // permissions declared in the manifest are granted at install.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                            411);
                }
            }
        } else {
            // setMyLocationEnabled throws SecurityException without the permission, so it is
            // called only in this branch.
            map.setMyLocationEnabled(true);
        }

        // Opens the detail screen for eventKind. The marker tag, set by showItems or
        // showYearMarkers, is cast back to an index into items and the record to its concrete
        // type. Every kind stores the record under "incident" except DIVISION, which uses
        // "division". TRAFFIC records are ActiveEvents and share the incident screen.
        map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker marker) {
                Bundle bundle = new Bundle();
                Intent i = null;

                switch (eventKind) {
                    case ACTIVE_EVENT:
                    case TRAFFIC:
                        i = new Intent(MapsActivity.this, IncidentActivity.class);
                        ActiveEvent incident = (ActiveEvent) items.get((Integer) marker.getTag());
                        bundle.putSerializable("incident", incident);
                        break;
                    case RMS_EVENT:
                        i = new Intent(MapsActivity.this, RmsActivity.class);
                        RmsEvent rmsEvent = (RmsEvent) items.get((Integer) marker.getTag());
                        bundle.putSerializable("incident", rmsEvent);
                        break;
                    case ARREST:
                        i = new Intent(MapsActivity.this, ArrestActivity.class);
                        ArrestRecord record = (ArrestRecord) items.get((Integer) marker.getTag());
                        bundle.putSerializable("incident", record);
                        break;
                    case CHARGE:
                        i = new Intent(MapsActivity.this, ChargeActivity.class);
                        ChargeRecord charge = (ChargeRecord) items.get((Integer) marker.getTag());
                        bundle.putSerializable("incident", charge);
                        break;
                    case SHOOTING:
                        i = new Intent(MapsActivity.this, ShootingActivity.class);
                        ShootingIncident shootingIncident = (ShootingIncident) items.get((Integer) marker.getTag());
                        bundle.putSerializable("incident", shootingIncident);
                        break;
                    case DIVISION:
                        i = new Intent(MapsActivity.this, DivisionActivity.class);
                        Division division = (Division) items.get((Integer) marker.getTag());
                        bundle.putSerializable("division", division);
                        break;
                }

                // Before launching, logs a map_click event with the device info, the kind and the
                // marker title.
                HashMap p = Utils.getDeviceInfo(MapsActivity.this);
                p.put("type", eventKind.toString());
                p.put("title", marker.getTitle());
                Utils.logEvent("map_click", p, MapsActivity.this);

                i.putExtras(bundle);
                startActivity(i);
            }
        });
        // updateTitle must run before showItems because it assigns items, and for shootings it
        // also builds the year filters that showYearMarkers reads.
        updateTitle();
        // This matches the guard inside showItems. With nothing to draw, only an info error is
        // logged.
        if (eventKind != null && items != null && items.size() > 0) {
            showItems();
        } else {
            Utils.logInfoError("maps_activity", "type is null", this);
        }
    }

    boolean hasLocationPermission() {
        if(ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Registered on three DataManager listener lists in onCreate and removed in onDestroy. A
     * response redraws the markers from items and then calls the empty onFinish. The other
     * callbacks do nothing.
     */
    Utils.Callback dataListener = new Utils.Callback() {

        @Override
        public void onResponse(String message) {
            showItems();
            onFinish();
        }

        @Override
        public void onProgress(String message) {

        }

        @Override
        public void onFailure(String message, boolean showNoConnection) {

        }

        @Override
        public void onStart() {

        }

        @Override
        public void onFinish() {

        }
    };

    /**
     * Clears the map and adds one marker for each record that has a location. The marker is titled
     * with a field that depends on the kind (nature of call, offense, name, charge, suspects or
     * division name) and tagged with the record's index. Records with a null location get no
     * marker. For SHOOTING, no marker is added in the loop: each pass shows the year selector and
     * calls showYearMarkers, which clears the map and draws only the selected year.
     */
    void showItems() {
        if (eventKind != null && items != null && items.size() > 0) {
            map.clear();
            for (int i = 0; i < items.size(); i++) {
                GeoPoint point = null;
                String description = null;
                switch(eventKind) {
                    case ACTIVE_EVENT:
                        ActiveEvent incident = (ActiveEvent) items.get(i);
                        point = incident.location;
                        description = incident.natureOfCall;
                        break;
                    case RMS_EVENT:
                        RmsEvent event = (RmsEvent) items.get(i);
                        point = event.location;
                        description = event.offenseIncident;
                        break;
                    case ARREST:
                        ArrestRecord record = (ArrestRecord) items.get(i);
                        point = record.location;
                        description = record.name;
                        break;
                    case CHARGE:
                        ChargeRecord charge = (ChargeRecord) items.get(i);
                        point = charge.location;
                        description = charge.chargeDescription;
                        break;
                    case SHOOTING:
                        ShootingIncident shootingIncident = (ShootingIncident) items.get(i);
                        point = shootingIncident.location;
                        description = shootingIncident.suspects;
                        selectorView.setVisibility(View.VISIBLE);
                        break;
                    case DIVISION:
                        Division division = (Division) items.get(i);
                        point = division.location;
                        description = division.name;
                        break;
                    case TRAFFIC:
                        ActiveEvent traffic = (ActiveEvent) items.get(i);
                        point = traffic.location;
                        description = traffic.natureOfCall;
                        break;
                }
                if (point != null && eventKind != Utils.EventKind.SHOOTING) {
                    LatLng loc = new LatLng(point.getLatitude(), point.getLongitude());
                    map.addMarker(new MarkerOptions()
                            .position(loc).title(description)).setTag(i);
                } else if (eventKind == Utils.EventKind.SHOOTING) {
                    showYearMarkers();
                }
            }
        }
    }

    /**
     * Sends the query to Places autocomplete, limited to the US and to the rectangle whose
     * southwest and northeast corners are the two LatLngs given. On success, the results replace
     * the contents of predictions and the adapter is notified. Failures are only printed.
     */
    void searchPlaces(String query) {
        // Use the builder to create a FindAutocompletePredictionsRequest.
        FindAutocompletePredictionsRequest request = FindAutocompletePredictionsRequest.builder()
                .setQuery(query)
                .setCountry("US")
                .setLocationRestriction(RectangularBounds.newInstance(
                        new LatLng(32.618516, -97.003873),
                        new LatLng(33.029086, -96.462554)))
                .build();

        Task<FindAutocompletePredictionsResponse> task = placesClient.findAutocompletePredictions(request);
                task.addOnSuccessListener(new OnSuccessListener<FindAutocompletePredictionsResponse>() {
                    @Override
                    public void onSuccess(FindAutocompletePredictionsResponse response) {
                        List<AutocompletePrediction> predictionsList = response.getAutocompletePredictions();

                        // Debug output of each prediction's place id and full text.
                        for(AutocompletePrediction prediction : predictionsList) {
                            Log.d("TEST", prediction.getPlaceId());
                            Log.d("TEST", prediction.getFullText(null).toString());
                        }

                        // Cleared and refilled in place, because this same list object was handed
                        // to the adapter in onCreate.
                        predictions.clear();
                        predictions.addAll(predictionsList);
                        suggestionsAdapter.notifyDataSetChanged();
                    }
                });
        task.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Groups the shootings in items by the calendar year of their date string, then rebuilds the
     * year selector. Example: shootings dated in years Y1, Y2 and Y1 give yearOptions [ALL, Y1,
     * Y2], with two entries under Y1 and one under Y2. A record whose date is null or unparsable
     * appears in no year.
     */
    void buildYearFilters() {
        shootingsByYear = null;
        shootingsByYear = new HashMap<>();
        // An existing options list is cleared in place; it is created only on first use.
        if (yearOptions == null) {
            yearOptions = new ArrayList<>();
        } else {
            yearOptions.clear();
        }
        yearOptions.add("ALL");
        for (int i = 0; i < items.size(); i++) {
            ShootingIncident current = (ShootingIncident) items.get(i);
            if (current.date != null) {
                Log.d("MAP", "shooting date: " + current.date);
            }
            // Parsed in the default time zone. parse(String) reads from the start of the text and
            // ignores trailing characters after the seconds. A ParseException is logged, date
            // stays null, and the check below skips the record.
            SimpleDateFormat iso8601Format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            Date date = null;
            try {
                if (current.date != null) {
                    date = iso8601Format.parse(current.date);
                }
            } catch (ParseException e) {
                e.printStackTrace();
                Utils.logError(e, "shooting activity date", this);
            }
            // A shooting with no usable date is in no year's list, only in ALL.
            if (date == null) {
                continue;
            }

            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            Log.d("MAP", "epoch: " + calendar.getTime());
            Log.d("MAP", "year representation: " + calendar.get(Calendar.YEAR));
            String year = Integer.toString(calendar.get(Calendar.YEAR));
            Log.d("MAP", "parsed year: " + year);

            // The first shooting of a year creates that year's list, and later ones append to it.
            // This keeps every key of shootingsByYear present in yearOptions.
            if (!yearOptions.contains(year)) {
                yearOptions.add(year);
                Log.d("MAP", "adding year to list");
                // add it
                ArrayList<ShootingIncident> list = new ArrayList<>();
                list.add(current);
                shootingsByYear.put(year, list);
            } else {
                Log.d("MAP", "list contains year");
                shootingsByYear.get(year).add(current);
            }

        }
        // A new selector adapter is built every time, so it shows the rebuilt yearOptions.
        setupSelector();
    }

    /**
     * Hides the suggestion list and the keyboard attached to the search field. It is called on map
     * taps and after a suggestion is picked.
     */
    void hideKeyboard() {
        suggestionsView.setVisibility(View.GONE);
        InputMethodManager imm =
                (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        if (imm != null) {
            imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
        }
    }

    /**
     * Maps eventKind to a title string and to the matching DataManager list, stored in items.
     * SHOOTING also calls buildYearFilters, which reads items, so the assignment before it is
     * required. The title goes to the action bar when one exists.
     */
    void updateTitle() {
        switch (eventKind) {
            case ACTIVE_EVENT:
                title = getString(R.string.active_calls);
                items = DataManager.getInstance().activeCalls;
                break;

            case TRAFFIC:
                title = getString(R.string.current_traffic);
                items = DataManager.getInstance().trafficCalls;
                break;

            case CHARGE:
                title = getString(R.string.todays_charges);
                items = DataManager.getInstance().charges;
                break;

            case ARREST:
                title = getString(R.string.todays_arrests);
                items = DataManager.getInstance().arrests;
                break;

            case SHOOTING:
                title = getString(R.string.years_shootings);
                items = DataManager.getInstance().shootings;
                buildYearFilters();
                break;

            case RMS_EVENT:
                title = getString(R.string.todays_records);
                items = DataManager.getInstance().rmsReports;
                break;

            case DIVISION:
                title = getString(R.string.division_list_title);
                items = DataManager.getInstance().divisions;
                break;

            default:
                break;
        }
        if(getSupportActionBar() != null) {
            getSupportActionBar().setTitle(title);
        }
    }

    /**
     * Fills the map_selector list with yearOptions, reporting taps to selectionListener. The local
     * selectorView shadows the field but finds the same view id.
     */
    void setupSelector() {
        RecyclerView selectorView = findViewById(R.id.map_selector);
        LinearLayoutManager selectLayoutManager = new LinearLayoutManager(this);
        MapSelectorAdapter selectorAdapter = new MapSelectorAdapter(yearOptions, selectionListener);
        selectorView.setLayoutManager(selectLayoutManager);
        selectorView.setAdapter(selectorAdapter);
    }

    /**
     * Registers dataListener, creates the Places client, and creates the predictions list before
     * the adapter that takes it. It then reads the event kind and requests the map. Without intent
     * extras, no map is requested, so onMapReady never runs and no markers are drawn.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DataManager.getInstance().activeCallListeners.add(dataListener);
        DataManager.getInstance().geoListeners.add(dataListener);
        DataManager.getInstance().listeners.add(dataListener);

        placesClient = Places.createClient(this);
        predictions = new ArrayList<>();

        addContentLayout(R.layout.map_activity_layout);

        searchInput = findViewById(R.id.map_text_input);
        suggestionsView = findViewById(R.id.map_recycler);
        selectorView = findViewById(R.id.map_selector);

        // When a suggestion is picked, the field is filled with its full text and the list and
        // keyboard are hidden. Only the place's LAT_LNG is fetched, and the camera animates there
        // at zoom 13. An address_selection event is also logged. The fetch is asynchronous, so the
        // event is logged before the camera moves.
        placeSelectedListener = new PlaceAutocompleteAdapter.PlaceSelectedListener() {
            @Override
            public void onPlaceSelected(AutocompletePrediction prediction) {

                // Setting the text fires the TextWatcher below, which starts another autocomplete
                // search for this full text.
                searchInput.setText(prediction.getFullText(null).toString());
                hideKeyboard();

                // Define a Place ID.
                String placeId = prediction.getPlaceId();

                // Specify the fields to return.
                List<Place.Field> placeFields = Arrays.asList(Place.Field.LAT_LNG);

                // Construct a request object, passing the place ID and fields array.
                FetchPlaceRequest fRequest = FetchPlaceRequest.builder(placeId, placeFields)
                        .build();

                Task<FetchPlaceResponse> task = placesClient.fetchPlace(fRequest);
                task.addOnSuccessListener(new OnSuccessListener<FetchPlaceResponse>() {
                    @Override
                    public void onSuccess(FetchPlaceResponse response) {
                        // re-center
                        map.animateCamera(CameraUpdateFactory.newLatLngZoom(
                                response.getPlace().getLatLng(), 13));
                    }
                });

                task.addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        e.printStackTrace();
                    }
                });

                // log event
                HashMap p = Utils.getDeviceInfo(MapsActivity.this);
                p.put("location", prediction.getFullText(null).toString());

                Utils.logEvent("address_selection", p, MapsActivity.this);
            }
        };

        suggestionsLayoutManager = new LinearLayoutManager(this);
        suggestionsAdapter = new PlaceAutocompleteAdapter(predictions, placeSelectedListener);
        suggestionsView.setLayoutManager(suggestionsLayoutManager);
        suggestionsView.setAdapter(suggestionsAdapter);

        Bundle b = getIntent().getExtras();
        if (b != null) {
            // The kind of records to show, read as a serialized enum under "type".
            eventKind = (Utils.EventKind) b.getSerializable("type");

            SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.map);
            mapFragment.getMapAsync(this);
            // title is still empty at this point; updateTitle sets the real one once the map is
            // ready.
            if(getSupportActionBar() != null) {
                getSupportActionBar().setTitle(title);
            }
        } else {
            Utils.logErrorReport("null_value", "bundle null", "maps activity onCreate", this);
        }

        // Setup text watcher
        searchInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touching the field only reveals the suggestion list. Returning false lets the
                // field handle the touch, so it still takes focus and opens the keyboard.
                suggestionsView.setVisibility(View.VISIBLE);
                return false;
            }
        });

        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each change to the text issues a new autocomplete request with the whole current
                // text.
                searchPlaces(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Created last. requestCurrentLocation uses it only after a permission result, which
        // arrives after onCreate.
        locationClient = LocationServices.getFusedLocationProviderClient(this);
    }

    @Override
    protected void onDestroy() {
        // Removes dataListener from the same three lists it joined in onCreate. The general list
        // goes through removeListener and the other two directly.
        super.onDestroy();
        DataManager.getInstance().removeListener(dataListener);
        DataManager.getInstance().activeCallListeners.remove(dataListener);
        DataManager.getInstance().geoListeners.remove(dataListener);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only code 411, sent from onMapReady, is handled. A grant logs an event and centers on
        // the device location. A denial, or a cancelled request with empty result arrays, logs a
        // denial event and leaves the default view.
        switch (requestCode) {
            case 411: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.d("MAP", "permission granted");
                    HashMap<String, Object> info = Utils.getDeviceInfo(MapsActivity.this);
                    Utils.logEvent("PERMISSION_GRANTED_LOCATION", info, MapsActivity.this);
                    requestCurrentLocation();


                } else {
                    HashMap<String, Object> info = Utils.getDeviceInfo(MapsActivity.this);
                    Utils.logEvent("PERMISSION_DENIED_LOCATION", info, MapsActivity.this);
                }
                return;
            }
        }
    }

    /**
     * Redraws the shooting markers for yearOptions[selectedIndex]. Index 0 ("ALL") draws every
     * record in items, and any other index draws that year's list from shootingsByYear. Example:
     * the fifth shooting in items gets tag 4 even when it is the first record of its year.
     */
    void showYearMarkers() {
        map.clear();
        ArrayList<ShootingIncident> current;
        String year = yearOptions.get(selectedIndex);
        if (selectedIndex == 0) {
            current = items;
        } else {
            current = shootingsByYear.get(year);
        }
        for (int i = 0; i < current.size(); i++) {
            ShootingIncident shooting = current.get(i);
            GeoPoint point = shooting.location;
            String description = shooting.suspects;
            if (point != null) {
                LatLng loc = new LatLng(point.getLatitude(), point.getLongitude());
                // Tagged with the record's index in items, which the info-window handler reads.
                map.addMarker(new MarkerOptions()
                        .position(loc).title(description)).setTag(items.indexOf(shooting));
            }
        }
    }
}
