/*
 * Shows one list, chosen by the EventKind passed in the "type" extra. Each case pairs an adapter
 * over a DataManager singleton list with a title string resource, and some cases also hide the
 * empty-state text. The adapter then goes into a vertical RecyclerView. ACTIVE_EVENT and TRAFFIC
 * both use IncidentAdapter, over different lists. Each case also keeps a Utils.Callback in a
 * field, and onDestroy removes it from DataManager's trafficListeners for TRAFFIC only. The layout
 * is added only when the intent has extras, so without them the screen gets no list, title or
 * views.
 */
package com.norderex.policetracker.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norderex.policetracker.DataManager;
import com.norderex.policetracker.R;
import com.norderex.policetracker.Utils;
import com.norderex.policetracker.adapters.ArrestAdapter;
import com.norderex.policetracker.adapters.ChargeAdapter;
import com.norderex.policetracker.adapters.DivisionAdapter;
import com.norderex.policetracker.adapters.IncidentAdapter;
import com.norderex.policetracker.adapters.RmsAdapter;
import com.norderex.policetracker.adapters.ShootingAdapter;

public class ListActivity extends BaseActivity
{
    /**
     * Null when the intent has no extras or no type value. onCreate and onDestroy both check for
     * null before switching on it.
     */
    Utils.EventKind type;

    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;

    /**
     * Raw type, because each case stores a different adapter class. It stays null when type
     * matches no case, and RecyclerView accepts a null adapter and shows no rows.
     */
    private RecyclerView.Adapter adapter;
    /**
     * Hidden by the ACTIVE_EVENT, SHOOTING, DIVISION and TRAFFIC cases. ARREST, CHARGE and
     * RMS_EVENT leave it with its layout visibility.
     */
    TextView emptyText;

    /**
     * Set in every case below. onDestroy uses it to unregister from DataManager's traffic
     * listeners when type is TRAFFIC.
     */
    Utils.Callback listener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();

        if (extras != null)
        {
            // A missing key gives null, and the cast passes null through, so a missing type leads
            // to the logInfoError path below rather than an exception.
            type = (Utils.EventKind) extras.getSerializable("type");
            // Added only in this branch, so every findViewById below depends on the bundle being
            // present.
            addContentLayout(R.layout.list_activity_layout);

            emptyText = findViewById(R.id.list_textview);

            recyclerView = findViewById(R.id.list_recyclerview);
            // Tells RecyclerView that adapter changes never resize the view itself, so it can skip
            // a full layout pass when items change.
            recyclerView.setHasFixedSize(true);

            // A LinearLayoutManager built with only a context lays rows out vertically.
            layoutManager = new LinearLayoutManager(this);
            recyclerView.setLayoutManager(layoutManager);

            // The empty default leaves the action bar title blank when type is null or matches no
            // case.
            String title = "";
            if (type != null)
            {
                switch (type)
                {
                    // Each case sets adapter, title and listener together. Its break keeps it from
                    // falling into the next case's assignments.
                    case ACTIVE_EVENT:
                    {
                        emptyText.setVisibility(View.GONE);
                        adapter = new IncidentAdapter(DataManager.getInstance().activeCalls);
                        title = getString(R.string.active_calls);
                        listener = new Utils.Callback() {
                            @Override
                            public void onStart() {

                            }

                            @Override
                            public void onFinish() {

                            }

                            @Override
                            public void onFailure(String message, boolean showNoConnection) {

                            }

                            @Override
                            public void onProgress(String message) {

                            }

                            @Override
                            public void onResponse(String result) {

                            }
                        };
                        break;
                    }
                    // Unlike the case above, this one leaves the empty text as the layout has it,
                    // so it may show alongside the list. CHARGE and RMS_EVENT do the same.
                    case ARREST:
                    {
                        adapter = new ArrestAdapter(DataManager.getInstance().arrests);
                        title = getString(R.string.todays_arrests);
                        listener = new Utils.Callback() {
                            @Override
                            public void onStart() {

                            }

                            @Override
                            public void onFinish() {

                            }

                            @Override
                            public void onFailure(String message, boolean showNoConnection) {

                            }

                            @Override
                            public void onProgress(String message) {

                            }

                            @Override
                            public void onResponse(String result) {

                            }
                        };
                        break;
                    }
                    case CHARGE:
                    {
                        adapter = new ChargeAdapter(DataManager.getInstance().charges);
                        title = getString(R.string.todays_charges);
                        listener = new Utils.Callback() {
                            @Override
                            public void onStart() {

                            }

                            @Override
                            public void onFinish() {

                            }

                            @Override
                            public void onFailure(String message, boolean showNoConnection) {

                            }

                            @Override
                            public void onProgress(String message) {

                            }

                            @Override
                            public void onResponse(String result) {

                            }
                        };
                        break;
                    }
                    case RMS_EVENT:
                    {
                        adapter = new RmsAdapter(DataManager.getInstance().rmsReports);
                        title = getString(R.string.todays_records);
                        listener = new Utils.Callback() {
                            @Override
                            public void onStart() {

                            }

                            @Override
                            public void onFinish() {

                            }

                            @Override
                            public void onFailure(String message, boolean showNoConnection) {

                            }

                            @Override
                            public void onProgress(String message) {

                            }

                            @Override
                            public void onResponse(String result) {

                            }
                        };
                        break;
                    }
                    case SHOOTING:
                    {
                        emptyText.setVisibility(View.GONE);
                        adapter = new ShootingAdapter(DataManager.getInstance().shootings);
                        title = getString(R.string.years_shootings);
                        listener = new Utils.Callback() {
                            @Override
                            public void onStart() {

                            }

                            @Override
                            public void onFinish() {

                            }

                            @Override
                            public void onFailure(String message, boolean showNoConnection) {

                            }

                            @Override
                            public void onProgress(String message) {

                            }

                            @Override
                            public void onResponse(String result) {

                            }
                        };
                        break;
                    }
                    case DIVISION:
                    {
                        emptyText.setVisibility(View.GONE);
                        adapter = new DivisionAdapter(DataManager.getInstance().divisions);
                        title = getString(R.string.division_list_title);
                        listener = new Utils.Callback() {
                            @Override
                            public void onStart() {

                            }

                            @Override
                            public void onFinish() {

                            }

                            @Override
                            public void onFailure(String message, boolean showNoConnection) {

                            }

                            @Override
                            public void onProgress(String message) {

                            }

                            @Override
                            public void onResponse(String result) {

                            }
                        };
                        break;
                    }
                    // The only kind whose listener onDestroy removes from
                    // DataManager.trafficListeners.
                    case TRAFFIC:
                    {
                        emptyText.setVisibility(View.GONE);
                        adapter = new IncidentAdapter(DataManager.getInstance().trafficCalls);
                        title = getString(R.string.current_traffic);
                        listener = new Utils.Callback() {
                            @Override
                            public void onStart() {

                            }

                            @Override
                            public void onFinish() {

                            }

                            @Override
                            public void onFailure(String message, boolean showNoConnection) {

                            }

                            @Override
                            public void onProgress(String message) {

                            }

                            @Override
                            public void onResponse(String result) {

                            }
                        };
                        break;
                    }
                }
                // Also reached when type matches no case, with adapter still null.
                recyclerView.setAdapter(adapter);
            }
            else
            {
                // A null type is logged as info rather than as an error report. The screen keeps
                // the layout with an empty list, and the title is set to the empty string below.
                Utils.logInfoError("list activity", "type is null", this);
            }

            if (getSupportActionBar() != null)
            {
                getSupportActionBar().setTitle(title);
            }
        }
        else
        {
            // A missing bundle skips the layout, title and list entirely; only the error report is
            // logged.
            Utils.logErrorReport("null value", "bundle null", "list activity onCreate", this);
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // type stays null when the activity was started without extras
        if (type == null)
        {
            // Switching on a null enum throws NullPointerException, so the method leaves before
            // the switch.
            return;
        }
        // Only TRAFFIC unregisters its callback here; the other kinds leave DataManager's listener
        // lists untouched.
        switch (type)
        {
            case TRAFFIC:
            {
                DataManager.getInstance().trafficListeners.remove(listener);
                break;
            }
        }
    }
}
