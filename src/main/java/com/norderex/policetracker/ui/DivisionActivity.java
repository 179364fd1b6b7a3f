/*
 * Shows one Division passed in the starting intent under the "division" key. Its name, two address
 * lines and phone number go into views, and a map marks its location when it has one. onCreate
 * must run first: it assigns the division field that the other methods read, and only then
 * registers the map callback and the phone click handler. A tap goes through makeCall, which dials
 * at once or runs the CALL_PHONE permission flow. A granted request comes back through
 * onRequestPermissionsResult, which then dials.
 */
package com.norderex.policetracker.ui;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.norderex.policetracker.R;
import com.norderex.policetracker.Utils;
import com.norderex.policetracker.incident.Division;
import com.norderex.policetracker.incident.GeoPoint;

import java.util.HashMap;

public class DivisionActivity extends BaseActivity implements OnMapReadyCallback
{
    /**
     * Set only in onCreate. onMapReady, dialNumber and the click handler read it without a null
     * check, and they are only wired up after this assignment.
     */
    Division division;

    TextView nameView;
    TextView address1View;
    TextView address2View;
    Button phoneButton;

    private GoogleMap map;

    /**
     * First centres on a fixed point at zoom 10, so the map has a view even when the division has
     * no location. When a location exists, it adds a marker titled with the division name and
     * recentres there at the same zoom, overriding the first move.
     */
    @Override
    public void onMapReady(GoogleMap map)
    {
        this.map = map;
        LatLng dallas = new LatLng(32.7766642, -96.79698789999999);
        this.map.moveCamera(CameraUpdateFactory.newLatLngZoom(dallas, 10));
        this.map.getUiSettings().setZoomControlsEnabled(true);

        GeoPoint location = division.location;
        if (location != null)
        {
            LatLng createPoint = new LatLng(location.getLatitude(), location.getLongitude());
            this.map.addMarker(new MarkerOptions()
                    .position(createPoint)
                    .title(division.name));
            this.map.moveCamera(CameraUpdateFactory.newLatLngZoom(createPoint, 10));
        }
    }

    /**
     * Has four outcomes: dial now if the permission is held; show the rationale when the system
     * asks for one; request the permission when the stored Utils flag is true, which is treated as
     * never asked; otherwise show the denied notice.
     */
    void makeCall()
    {
        if (Utils.hasCallPermission(this)) {
            dialNumber();
        } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CALL_PHONE)) {
            // Permission was denied before, explain to the user why it is needed.
            Utils.showPermissionRationale(this, Manifest.permission.CALL_PHONE);
        } else {
            if (Utils.getPermissionPref(this, Manifest.permission.CALL_PHONE)) {
                // Permission has not been asked for yet
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                {
                    requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, 53301);
                    // The flag is cleared right after asking, so a later refusal ends in
                    // showPermissionDenied instead of asking again. Below API 23 the flag is never
                    // cleared, and this branch does nothing.
                    Utils.setPermissionPref(this, Manifest.permission.CALL_PHONE, false);
                }
            } else {
                // Permission was denied, inform the user that some functionality is disabled.
                Utils.showPermissionDenied(this, Manifest.permission.CALL_PHONE);
            }
        }
    }

    /**
     * Opens the dialer with the phone as a tel: URI. It starts only if some app resolves
     * ACTION_DIAL, but the calling_police event is logged either way.
     */
    void dialNumber()
    {
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:" + division.phone));
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
        }

        HashMap<String, Object> deviceInfo = Utils.getDeviceInfo(this);
        deviceInfo.put("division", division.name);
        Utils.logEvent("calling_police", deviceInfo, this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addContentLayout(R.layout.division_activity_layout);

        if (getSupportActionBar() != null)
        {
            getSupportActionBar().setTitle(R.string.division_info);
        }

        nameView = findViewById(R.id.division_name);
        address1View = findViewById(R.id.division_address1);
        address2View = findViewById(R.id.division_address2);
        phoneButton = findViewById(R.id.division_phone);

        Bundle extras = getIntent().getExtras();

        if (extras != null && extras.containsKey("division"))
        {
            division = (Division)extras.getSerializable("division");

            String name = division.name;
            if (name != null)
            {
                nameView.setText(name);
            }

            String address1 = division.address;
            if (address1 != null)
            {
                address1View.setText(address1);
            }

            String address2 = division.address2;
            if (address2 != null)
            {
                address2View.setText(address2);
            }

            String phone = division.phone;
            if (phone != null)
            {
                phoneButton.setText(phone);
            }

            SupportMapFragment fragment =
                    (SupportMapFragment) getSupportFragmentManager()
                            .findFragmentById(R.id.map);
            fragment.getMapAsync(this);

            // phone_click is logged after makeCall returns, whatever path it took. A tap that
            // dials at once therefore logs calling_police first, then phone_click.
            phoneButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    makeCall();
                    HashMap<String, Object> deviceInfo = Utils.getDeviceInfo(DivisionActivity.this);
                    deviceInfo.put("division", division.name);
                    Utils.logEvent("phone_click", deviceInfo, DivisionActivity.this);
                }
            });
        }
        else
        {
            Utils.logErrorReport("null_value", "bundle or division null", "division activity onCreate", this);
        }
    }

    /**
     * Only the request code used in makeCall is handled. An empty grantResults, which the platform
     * can pass when a request is interrupted, counts as denied. A grant dials straight away
     * without another tap.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        switch (requestCode)
        {
            case 53301:
            {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    Utils.logEvent("PERMISSION_GRANTED_PHONE", Utils.getDeviceInfo(this), this);
                    dialNumber();
                }
                else
                {
                    Utils.logEvent("PERMISSION_DENIED_PHONE", Utils.getDeviceInfo(this), this);
                }
            }
        }
    }
}
