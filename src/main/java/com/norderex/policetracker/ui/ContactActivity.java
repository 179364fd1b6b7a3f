/*
 * Offers four contact actions. Two buttons open the division map or the division list by passing
 * the DIVISION kind under the "type" extra, and two open fixed web pages in a browser. Every click
 * also logs an event built from Utils.getDeviceInfo.
 */
package com.norderex.policetracker.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.norderex.policetracker.R;
import com.norderex.policetracker.Utils;

import java.util.HashMap;

public class ContactActivity extends BaseActivity {

    View listButton;
    View mapButton;
    View submitTipButton;
    View reportCrimeButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addContentLayout(R.layout.contact_layout);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.contacts);
        }


        listButton = findViewById(R.id.contact_list_button);
        mapButton = findViewById(R.id.contact_map_button);
        submitTipButton = findViewById(R.id.submit_a_tip);
        reportCrimeButton = findViewById(R.id.report_crime_button);



        // The map and list handlers differ only in their target activity and event name. Both log
        // after starting the activity.
        mapButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ContactActivity.this, MapsActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("type", Utils.EventKind.DIVISION);
                intent.putExtras(bundle);
                startActivity(intent);
                Utils.logEvent("division_map_click", Utils.getDeviceInfo(ContactActivity.this), ContactActivity.this);
            }
        });

        // Identical to the map button, except that it opens ListActivity and logs
        // "division_list_click".
        listButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ContactActivity.this, ListActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("type", Utils.EventKind.DIVISION);
                intent.putExtras(bundle);
                startActivity(intent);
                Utils.logEvent("division_list_click", Utils.getDeviceInfo(ContactActivity.this), ContactActivity.this);
            }
        });

        submitTipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The device-info map gets a "type" entry naming the link. Both web buttons share
                // the "web_link" event name and are told apart by that entry. Logging happens
                // before the page opens.
                HashMap<String,Object> params = Utils.getDeviceInfo(ContactActivity.this);
                params.put("type","crime stoppers");
                Utils.logEvent("web_link", params, ContactActivity.this);

                // ACTION_VIEW with an http URI hands the page to whichever app on the device
                // handles web links.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("http://www.ntcc.crimestoppersweb.com/sitemenu.aspx?ID=197"));
                startActivity(intent);

            }
        });

        reportCrimeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                HashMap<String,Object> params = Utils.getDeviceInfo(ContactActivity.this);
                params.put("type","web report");
                Utils.logEvent("web_link", params, ContactActivity.this);

                // Same pattern as the tip button, with a different type entry and page.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://dallaspolice.net/reports/Pages/coplogic.aspx"));
                startActivity(intent);
            }
        });

    }

}
