/*
 * Main screen that pairs a list button and a map button with each of five incident feeds. It then
 * loads those feeds and one geocoding step through the DataManager singleton's request queue.
 * onCreate wires the buttons and disables every pair, then refreshAll enqueues a fetch request per
 * feed, each carrying its own callback. Those callbacks switch their button pair on (white) or off
 * (gray), log the size of the matching DataManager list as an analytics event, and can offer a
 * retry dialog. Each button opens ListActivity or MapsActivity with an EventKind under the "type"
 * extra. onDestroy detaches callbacks from DataManager, hides progress and clears DataManager's
 * data.
 */
package com.norderex.policetracker.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.location.Geocoder;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;

import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.libraries.places.api.Places;
import com.norderex.policetracker.DataManager;
import com.norderex.policetracker.FetchTask;
import com.norderex.policetracker.GeocodeTask;
import com.norderex.policetracker.R;
import com.norderex.policetracker.Utils;
import com.norderex.policetracker.incident.TaskRequest;

import java.util.HashMap;
import java.util.Locale;

/**
 * Keeps no feed data of its own: it reads sizes from DataManager lists after each callback and
 * only toggles its buttons.
 */
public class MainActivity extends BaseActivity {
	/**
	 * Looked up in onCreate and disabled there, so pull-to-refresh is off and reloading goes
	 * through the refresh menu action.
	 */
	SwipeRefreshLayout swipeLayout;
	/**
	 * Built once in onCreate with the device's default locale and passed as the only argument of
	 * each geocode request.
	 */
	Geocoder geocoder;
	/**
	 * Set true in onPause and false in onResume.
	 */
	boolean paused = false;
	/**
	 * Becomes true on the UI thread once the shootings fetch responds, or fails without the
	 * no-connection dialog.
	 */
	boolean initialized;

	/**
	 * Each list/map pair is switched together by its set...ButtonsEnabled method. The charges pair
	 * is the exception: chargesListener turns on only the list button, and the geocode callback
	 * later sets both.
	 */
	View activeListButton, activeMapButton,
			chargesListButton, chargesMapButton,
			arrestListButton, arrestMapButton,
			trafficListButton, trafficMapButton,
			shootingsListButton, shootingsMapButton;

	/**
	 * Callback for the active-calls fetch. Only onFailure and onResponse do anything.
	 */
	Utils.Callback activeListener = new Utils.Callback() {

		@Override
		public void onStart() {

		}

		@Override
		public void onFinish() {
		}

		@Override
		public void onProgress(String message) {

		}

		@Override
		public void onFailure(String message, boolean showNoConnection) {
			// The pair is grayed out on every failure, whether or not a dialog follows, so it
			// stays unusable until a later fetch responds.
			setActiveButtonsEnabled(false);
			// The positive button re-runs loadActiveList, which checks the network again and
			// enqueues a new request. The negative button just dismisses.
			if(showNoConnection) {
				Utils.showNoConnection(MainActivity.this, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						switch(which) {
							case DialogInterface.BUTTON_POSITIVE:
								loadActiveList();
								break;
							case DialogInterface.BUTTON_NEGATIVE:
								dialog.dismiss();
								break;
						}
					}
				});
			}
		}

		@Override
		public void onResponse(String result) {
			// The result string goes unused. The count logged below comes from DataManager's
			// activeCalls list.
			setActiveButtonsEnabled(true);
			Log.d("MAIN", "active list size: "	+ DataManager.getInstance().activeCalls.size());
			// Device info plus a "size" entry go into one analytics event, e.g. size 12 gives
			// active_list_size with size=12.
			HashMap<String, Object> map = Utils.getDeviceInfo(MainActivity.this);
			map.put("size", DataManager.getInstance().activeCalls.size());
			Utils.logEvent("active_list_size", map, MainActivity.this);
		}
	};

	/**
	 * Callback for the traffic fetch. It matches activeListener but works with trafficCalls and
	 * the traffic buttons.
	 */
	Utils.Callback trafficListener = new Utils.Callback() {

		@Override
		public void onStart() {}

		@Override
		public void onFinish() {	}

		@Override
		public void onProgress(String message) {}

		@Override
		public void onFailure(String message, boolean showNoConnection) {
			// Grays the traffic pair before any retry prompt, so it stays off until a later fetch
			// responds.
			setTrafficButtonsEnabled(false);
			if(showNoConnection) {
				Utils.showNoConnection(MainActivity.this, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						switch(which) {
							case DialogInterface.BUTTON_POSITIVE:
								loadTrafficList();
								break;
							case DialogInterface.BUTTON_NEGATIVE:
								dialog.dismiss();
								break;
						}
					}
				});
			}
		}

		@Override
		public void onResponse(String result) {
			// The logged size is read from DataManager.trafficCalls, not from the result string.
			setTrafficButtonsEnabled(true);
			Log.d("MAIN", "traffic list size: "	+ DataManager.getInstance().trafficCalls.size());
			HashMap<String, Object> map = Utils.getDeviceInfo(MainActivity.this);
			map.put("size", DataManager.getInstance().trafficCalls.size());
			Utils.logEvent("traffic_list_size", map, MainActivity.this);
		}
	};

	/**
	 * Callback for the arrests fetch. It reads DataManager.arrests and toggles the arrest buttons.
	 */
	Utils.Callback arrestListener = new Utils.Callback() {

		@Override
		public void onStart() {}

		@Override
		public void onFinish() {}

		@Override
		public void onProgress(String message) {}

		@Override
		public void onFailure(String message, boolean showNoConnection) {
			// Grays the arrest pair on every failure. A retry from the dialog enqueues a new
			// request.
			setArrestButtonsEnabled(false);
			if(showNoConnection) {
				Utils.showNoConnection(MainActivity.this, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						switch(which) {
							case DialogInterface.BUTTON_POSITIVE:
								loadArrestList();
								break;
							case DialogInterface.BUTTON_NEGATIVE:
								dialog.dismiss();
								break;
						}
					}
				});
			}
		}

		@Override
		public void onResponse(String result) {
			// Enables both arrest buttons, then logs the arrests list size with device info.
			setArrestButtonsEnabled(true);
			Log.d("MAIN", "arrests list size: "	+ DataManager.getInstance().arrests.size());
			HashMap<String, Object> map = Utils.getDeviceInfo(MainActivity.this);
			map.put("size", DataManager.getInstance().arrests.size());
			Utils.logEvent("arrest_list_size", map, MainActivity.this);
		}
	};

	/**
	 * Callback for the charges fetch. Unlike the others, a success turns on only the list button.
	 */
	Utils.Callback chargesListener = new Utils.Callback() {

		@Override
		public void onStart() { }

		@Override
		public void onFinish() {}

		@Override
		public void onProgress(String message) {}

		@Override
		public void onFailure(String message, boolean showNoConnection) {
			// A failure grays both charges buttons. The geocode callback then copies the list
			// button's off state back onto both.
			setChargesButtonsEnabled(false);
			if(showNoConnection) {
				Utils.showNoConnection(MainActivity.this, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						switch(which) {
							case DialogInterface.BUTTON_POSITIVE:
								loadChargesList();
								break;
							case DialogInterface.BUTTON_NEGATIVE:
								dialog.dismiss();
								break;
						}
					}
				});
			}
		}

		@Override
		public void onResponse(String result) {
			// Only the list button is enabled and whitened here. The charges map button waits for
			// geocodeListener, which copies this button's state onto both.
			chargesListButton.setEnabled(true);
			chargesListButton.setBackgroundColor(getResources().getColor(R.color.white));
			Log.d("MAIN", "charges list size: "	+ DataManager.getInstance().charges.size());
			HashMap<String, Object> map = Utils.getDeviceInfo(MainActivity.this);
			map.put("size", DataManager.getInstance().charges.size());
			Utils.logEvent("charges_list_size", map, MainActivity.this);
		}
	};

	/**
	 * Callback for the shootings fetch. It is also the only one that sets initialized.
	 */
	Utils.Callback shootingsListener = new Utils.Callback() {

		@Override
		public void onStart() {}

		@Override
		public void onFinish() {}

		@Override
		public void onProgress(String message) {}

		@Override
		public void onFailure(String message, boolean showNoConnection) {
			// Grays the shootings pair before deciding whether to show the retry dialog.
			setShootingsButtonsEnabled(false);
			if(showNoConnection) {
				Utils.showNoConnection(MainActivity.this, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						switch(which) {
							case DialogInterface.BUTTON_POSITIVE:
								loadShootingsList();
								break;
							case DialogInterface.BUTTON_NEGATIVE:
								dialog.dismiss();
								break;
						}
					}
				});
			} else {
				// initialized is set only when no dialog is shown. With the dialog it keeps its
				// value until a retry succeeds or fails quietly.
				MainActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						initialized = true;
					}
				});

			}
		}

		@Override
		public void onResponse(String result) {
			// Enables the shootings pair, logs the shootings list size, then marks initialized.
			setShootingsButtonsEnabled(true);
			Log.d("MAIN", "shooting list size: " + DataManager.getInstance().shootings.size());
			HashMap<String, Object> map = Utils.getDeviceInfo(MainActivity.this);
			map.put("size", DataManager.getInstance().shootings.size());
			Utils.logEvent("shooting_list_size", map, MainActivity.this);
			// The flag is written through runOnUiThread, so it changes on the main thread
			// whichever thread delivered the callback.
			MainActivity.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					initialized = true;
				}
			});
		}

	};

	/**
	 * Callback for the geocode request. Failures are ignored, so a failed geocode leaves the
	 * charges map button as it was.
	 */
	Utils.Callback geocodeListener = new Utils.Callback() {

		@Override public void onStart() { }
		@Override public void onFinish() { }
		@Override public void onProgress(String message) { }
		@Override public void onFailure(String message, boolean showNoConnection) { }

		@Override
		public void onResponse(String result) {
			// Copies the list button's state onto both charges buttons. For example, if the
			// charges response has already enabled the list button, the map button is enabled too
			// and both turn white.
			Log.d("TEST", "geolocation complete");
			// After a failed charges fetch the list button is off, and both stay off.
			setChargesButtonsEnabled(chargesListButton.isEnabled());
		}
	};

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// finish() runs after the default back handling, so this activity is closed even when
		// super does not close it.
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("MAIN", "onCreate()");

		// Uses Locale.getDefault(), so geocoding follows the device language and region.
		geocoder = new Geocoder(this, Locale.getDefault());

		// Resets the shared progress visibility because DataManager is a singleton that outlives
		// this activity.
		DataManager.progress = View.VISIBLE;
		
		addContentLayout(R.layout.activity_main);
		
		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		
		swipeLayout = findViewById(R.id.main_swipe_layout);
		
		// Pull-to-refresh is switched off. Reloading comes from the refresh action in
		// onOptionsItemSelected.
		swipeLayout.setEnabled(false);

		try {
			// Reads the Maps key from the application's manifest meta-data and hands it to
			// Places.initialize with the application context.
			ApplicationInfo ai = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
			String key = ai.metaData.getString("com.google.android.geo.API_KEY");
			Places.initialize(getApplicationContext(), key);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		
		// Each button's click starts ListActivity or MapsActivity with an EventKind under "type",
		// the same key for list and map, and logs a click event after starting.
		activeListButton = findViewById(R.id.main_button_active_list);
		activeListButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Active-calls list: ListActivity receives EventKind.ACTIVE_EVENT.
				Intent myIntent = new Intent(MainActivity.this, ListActivity.class); 
				Bundle b = new Bundle();
				b.putSerializable("type", Utils.EventKind.ACTIVE_EVENT);
				myIntent.putExtras(b);
				MainActivity.this.startActivity(myIntent);
				Utils.logEvent("active_list_click", Utils.getDeviceInfo(MainActivity.this), MainActivity.this);
			}
		});
		
		activeMapButton = findViewById(R.id.main_button_active_map);
		activeMapButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Active-calls map: MapsActivity receives the same ACTIVE_EVENT kind as the list
				// button.
				Intent myIntent = new Intent(MainActivity.this, MapsActivity.class); 
				Bundle b = new Bundle(); 
				b.putSerializable("type", Utils.EventKind.ACTIVE_EVENT); 
				myIntent.putExtras(b);
				MainActivity.this.startActivity(myIntent);
				Utils.logEvent("active_map_click", Utils.getDeviceInfo(MainActivity.this), MainActivity.this);
			}
		});
		
		chargesListButton = findViewById(R.id.main_button_incidents_list);
		chargesListButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Charges list: the kind passed is EventKind.CHARGE.
				Intent myIntent = new Intent(MainActivity.this, ListActivity.class); 
				Bundle b = new Bundle();
				b.putSerializable("type", Utils.EventKind.CHARGE); 
				myIntent.putExtras(b);
				MainActivity.this.startActivity(myIntent);
				Utils.logEvent("charges_list_click", Utils.getDeviceInfo(MainActivity.this), MainActivity.this);
			}
		});
		
		chargesMapButton = findViewById(R.id.main_button_incidents_map);
		chargesMapButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Charges map: same CHARGE kind, sent to MapsActivity.
				Intent myIntent = new Intent(MainActivity.this, MapsActivity.class); 
				Bundle b = new Bundle();
				b.putSerializable("type", Utils.EventKind.CHARGE); 
				myIntent.putExtras(b);
				MainActivity.this.startActivity(myIntent);
				Utils.logEvent("charges_map_click", Utils.getDeviceInfo(MainActivity.this), MainActivity.this);
			}
		});
		
		arrestListButton = findViewById(R.id.main_button_arrest_list);
		arrestListButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Arrests list opens with EventKind.ARREST.
				Intent myIntent = new Intent(MainActivity.this, ListActivity.class); 
				Bundle b = new Bundle();
				b.putSerializable("type", Utils.EventKind.ARREST); 
				myIntent.putExtras(b);
				MainActivity.this.startActivity(myIntent);
				Utils.logEvent("arrests_list_click", Utils.getDeviceInfo(MainActivity.this), MainActivity.this);
			}
		});
		
		arrestMapButton = findViewById(R.id.main_button_arrest_map);
		arrestMapButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Arrests map opens with EventKind.ARREST.
				Intent myIntent = new Intent(MainActivity.this, MapsActivity.class); 
				Bundle b = new Bundle();
				b.putSerializable("type", Utils.EventKind.ARREST); 
				myIntent.putExtras(b);
				MainActivity.this.startActivity(myIntent);
				Utils.logEvent("arrests_map_click", Utils.getDeviceInfo(MainActivity.this), MainActivity.this);
			}
		});
		
		trafficListButton = findViewById(R.id.main_button_traffic_list);
		trafficListButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Traffic list opens with EventKind.TRAFFIC.
				Intent myIntent = new Intent(MainActivity.this, ListActivity.class); 
				Bundle b = new Bundle();
				b.putSerializable("type", Utils.EventKind.TRAFFIC); 
				myIntent.putExtras(b);
				MainActivity.this.startActivity(myIntent);
				Utils.logEvent("traffic_list_click", Utils.getDeviceInfo(MainActivity.this), MainActivity.this);
			}
		});
		
		trafficMapButton = findViewById(R.id.main_button_traffic_map);
		trafficMapButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Traffic map opens with EventKind.TRAFFIC.
				Intent myIntent = new Intent(MainActivity.this, MapsActivity.class); 
				Bundle b = new Bundle();
				b.putSerializable("type", Utils.EventKind.TRAFFIC); 
				myIntent.putExtras(b);
				MainActivity.this.startActivity(myIntent);
				Utils.logEvent("traffic_map_click", Utils.getDeviceInfo(MainActivity.this), MainActivity.this);
			}
		});
		
		shootingsListButton = findViewById(R.id.main_button_shootings_list);
		shootingsListButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Shootings list opens with EventKind.SHOOTING.
				Intent myIntent = new Intent(MainActivity.this, ListActivity.class); 
				Bundle b = new Bundle();
				b.putSerializable("type", Utils.EventKind.SHOOTING); 
				myIntent.putExtras(b);
				MainActivity.this.startActivity(myIntent);
				Utils.logEvent("shootings_list_click", Utils.getDeviceInfo(MainActivity.this), MainActivity.this);
			}
		});
		
		shootingsMapButton = findViewById(R.id.main_button_shootings_map);
		shootingsMapButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Shootings map opens with EventKind.SHOOTING.
				Intent myIntent = new Intent(MainActivity.this, MapsActivity.class); 
				Bundle b = new Bundle();
				b.putSerializable("type", Utils.EventKind.SHOOTING); 
				myIntent.putExtras(b);
				MainActivity.this.startActivity(myIntent);
				Utils.logEvent("shootings_map_click", Utils.getDeviceInfo(MainActivity.this), MainActivity.this);
			}
		});
		
		// Every pair starts grayed and disabled so nothing can be opened before its callback
		// reports a response. This must run before refreshAll.
		setActiveButtonsEnabled(false);
		setArrestButtonsEnabled(false);
		setChargesButtonsEnabled(false);
		setShootingsButtonsEnabled(false);
		setTrafficButtonsEnabled(false);
		
		
		
		// Enqueues all five fetches and the geocode request. loadDivisions is called only after
		// that.
		refreshAll();

		DataManager.getInstance().loadDivisions(this);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		// The settings item is hidden, so its case in onOptionsItemSelected is reached only if
		// something makes it visible.
		menu.findItem(R.id.action_settings).setVisible(false);
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.d("MAIN", "onDestroy()");

		// Detaches the traffic, arrest, charges and shootings callbacks and the geocode callback
		// from DataManager's lists, so the singleton stops calling into this activity after
		// destruction.
		DataManager.getInstance().trafficListeners.remove(trafficListener);
		DataManager.getInstance().arrestListeners.remove(arrestListener);
		DataManager.getInstance().chargeListeners.remove(chargesListener);
		DataManager.getInstance().shootingListeners.remove(shootingsListener);
		DataManager.getInstance().geoListeners.remove(geocodeListener);
		
		// statusListener is removed only when DataManager's general listener list is non-empty.
		if(DataManager.getInstance().listeners.size() > 0) {
			DataManager.getInstance().listeners.remove(statusListener);
		}

		// Progress is hidden before the view reference is dropped, since hideProgress may still
		// need it.
		hideProgress();
		progressView = null;

		// Empties DataManager's shared data. The singleton outlives this activity, and the next
		// onCreate starts from a cleared state.
		DataManager.getInstance().clearAll();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		// Consumed without action. The item is hidden in onCreateOptionsMenu.
		case R.id.action_settings:
			return true;
		case R.id.action_contact:
			// Opens ContactActivity with an empty Bundle of extras and logs contact_click.
			Intent myIntent = new Intent(MainActivity.this, ContactActivity.class); 
			Bundle b = new Bundle();
			myIntent.putExtras(b);
			MainActivity.this.startActivity(myIntent);
			Utils.logEvent("contact_click", Utils.getDeviceInfo(MainActivity.this), MainActivity.this);
			return true;
		case R.id.action_refresh:
			// Re-runs the full load: all five fetches plus geocoding. Buttons are not grayed
			// first; they change only as callbacks arrive.
			refreshAll();
			Utils.logEvent("refresh_click", Utils.getDeviceInfo(MainActivity.this), MainActivity.this);
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Paired with onResume, so paused is true only while the activity is in the background.
		paused = true;
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onResume() {
		super.onResume();
		paused = false;
	}
	
	/**
	 * Each fetch loader checks the network on its own and may raise its own no-connection prompt.
	 * The geocode request is enqueued last and without a network check.
	 */
	void refreshAll() {
		loadActiveList();
		loadTrafficList();
		loadArrestList();
		loadChargesList();
		loadShootingsList();
		loadGeocodedData(geocoder);
	}
	
	/**
	 * Builds a GeocodeTask request whose only argument is the given Geocoder, reports to
	 * geocodeListener, and uses request code 91108. It sets no URL name.
	 */
	void loadGeocodedData(Geocoder g) {
		TaskRequest.Builder builder = new TaskRequest.Builder();

		builder.setTask(new GeocodeTask());
		builder.setCallback(geocodeListener);
		builder.setRequestCode(91108);
		builder.setArguments(new Object[]{g});
		builder.setContext(this);

		TaskRequest request = builder.build();
		DataManager.getInstance().enqueueRequest(request);
	}
	
	/**
	 * With a network, enqueues a FetchTask whose name is the incidents URL, with request code
	 * 91101 and activeListener. Without one, it shows the retry dialog, and its positive button
	 * calls this method again.
	 */
	void loadActiveList() {
		if(Utils.isNetworkAvailable(this)) {
			TaskRequest.Builder builder = new TaskRequest.Builder();

			builder.setTask(new FetchTask());
			builder.setCallback(activeListener);
			builder.setName(Utils.getIncidentsUrl());
			builder.setRequestCode(91101);
			builder.setContext(this);

			TaskRequest request = builder.build();
			DataManager.getInstance().enqueueRequest(request);
		} else {
			Utils.showNoConnection(this, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					switch(which) {
						case DialogInterface.BUTTON_POSITIVE:
							// Retrying re-enters this method, so the network check runs again.
							// Repeated presses without a connection keep reopening the dialog.
							loadActiveList();
							break;
						case DialogInterface.BUTTON_NEGATIVE:
							dialog.dismiss();
							break;
					}
				}
			});
		}
	}
	
	/**
	 * Same pattern for traffic: accidents URL, request code 91102, trafficListener.
	 */
	void loadTrafficList() {
		if(Utils.isNetworkAvailable(this)) {
			TaskRequest.Builder builder = new TaskRequest.Builder();

			builder.setTask(new FetchTask());
			builder.setCallback(trafficListener);
			builder.setName(Utils.getAccidentsUrl());
			builder.setRequestCode(91102);
			builder.setContext(this);

			TaskRequest request = builder.build();
			DataManager.getInstance().enqueueRequest(request);
		} else {
			Utils.showNoConnection(this, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					switch(which) {
						case DialogInterface.BUTTON_POSITIVE:
							loadTrafficList();
							break;
						case DialogInterface.BUTTON_NEGATIVE:
							dialog.dismiss();
							break;
					}
				}
			});
		}
	}
	
	/**
	 * Same pattern for arrests: arrests URL, request code 91103, arrestListener.
	 */
	void loadArrestList() {
		if(Utils.isNetworkAvailable(this)) {
			TaskRequest.Builder builder = new TaskRequest.Builder();

			builder.setTask(new FetchTask());
			builder.setCallback(arrestListener);
			builder.setName(Utils.getArrestsUrl());
			builder.setRequestCode(91103);
			builder.setContext(this);

			TaskRequest request = builder.build();
			DataManager.getInstance().enqueueRequest(request);
		} else {
			Utils.showNoConnection(this, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					switch(which) {
						case DialogInterface.BUTTON_POSITIVE:
							loadArrestList();
							break;
						case DialogInterface.BUTTON_NEGATIVE:
							dialog.dismiss();
							break;
					}
				}
			});
		}
	}
	
	/**
	 * Same pattern for charges: Utils.getArrestDateUrl as the name, request code 91104,
	 * chargesListener.
	 */
	void loadChargesList() {
		if(Utils.isNetworkAvailable(this)) {
			TaskRequest.Builder builder = new TaskRequest.Builder();

			builder.setTask(new FetchTask());
			builder.setCallback(chargesListener);
			builder.setName(Utils.getArrestDateUrl());
			builder.setRequestCode(91104);
			builder.setContext(this);

			TaskRequest request = builder.build();
			DataManager.getInstance().enqueueRequest(request);
		} else {
			Utils.showNoConnection(this, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					switch(which) {
						case DialogInterface.BUTTON_POSITIVE:
							loadChargesList();
							break;
						case DialogInterface.BUTTON_NEGATIVE:
							dialog.dismiss();
							break;
					}
				}
			});
		}
	}
	
	/**
	 * Same pattern for shootings: Utils.getLatestOrdersUrl as the name, request code 91105,
	 * shootingsListener.
	 */
	void loadShootingsList() {
		if(Utils.isNetworkAvailable(this)) {
			TaskRequest.Builder builder = new TaskRequest.Builder();

			builder.setTask(new FetchTask());
			builder.setCallback(shootingsListener);
			builder.setName(Utils.getLatestOrdersUrl());
			builder.setRequestCode(91105);
			builder.setContext(this);

			TaskRequest request = builder.build();
			DataManager.getInstance().enqueueRequest(request);
		} else {
			Utils.showNoConnection(this, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					switch(which) {
						case DialogInterface.BUTTON_POSITIVE:
							loadShootingsList();
							break;
						case DialogInterface.BUTTON_NEGATIVE:
							dialog.dismiss();
							break;
					}
				}
			});
		}
	}

	/**
	 * Posts through runOnUiThread so fetch callbacks may call it from any thread. It sets the
	 * enabled state and the color together: white when enabled, gray when disabled.
	 */
	void setActiveButtonsEnabled(final boolean enabled) {
		this.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				activeListButton.setEnabled(enabled);
				activeMapButton.setEnabled(enabled);
				if(enabled) {
					activeListButton.setBackgroundColor(getResources().getColor(R.color.white));
					activeMapButton.setBackgroundColor(getResources().getColor(R.color.white));
				} else {
					activeListButton.setBackgroundColor(getResources().getColor(R.color.gray));
					activeMapButton.setBackgroundColor(getResources().getColor(R.color.gray));
				}
			}
			
		});
	}

	/**
	 * Same as setActiveButtonsEnabled, for the arrest list and map buttons.
	 */
	void setArrestButtonsEnabled(final boolean enabled) {
		this.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				arrestListButton.setEnabled(enabled);
				arrestMapButton.setEnabled(enabled);
				if(enabled) {
					arrestListButton.setBackgroundColor(getResources().getColor(R.color.white));
					arrestMapButton.setBackgroundColor(getResources().getColor(R.color.white));
				} else {
					arrestListButton.setBackgroundColor(getResources().getColor(R.color.gray));
					arrestMapButton.setBackgroundColor(getResources().getColor(R.color.gray));
				}
			}
			
		});
	}

	/**
	 * Sets both charges buttons. It is called from onCreate, from the charges failure callback,
	 * and from the geocode callback with the list button's current state.
	 */
	void setChargesButtonsEnabled(final boolean enabled) {
		this.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				chargesListButton.setEnabled(enabled);
				chargesMapButton.setEnabled(enabled);
				if(enabled) {
					chargesListButton.setBackgroundColor(getResources().getColor(R.color.white));
					chargesMapButton.setBackgroundColor(getResources().getColor(R.color.white));
				} else {
					chargesListButton.setBackgroundColor(getResources().getColor(R.color.gray));
					chargesMapButton.setBackgroundColor(getResources().getColor(R.color.gray));
				}
			}
			
		});
	}

	/**
	 * Same as setActiveButtonsEnabled, for the shootings list and map buttons.
	 */
	void setShootingsButtonsEnabled(final boolean enabled) {
		this.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				shootingsListButton.setEnabled(enabled);
				shootingsMapButton.setEnabled(enabled);
				if(enabled) {
					shootingsListButton.setBackgroundColor(getResources().getColor(R.color.white));
					shootingsMapButton.setBackgroundColor(getResources().getColor(R.color.white));
				} else {
					shootingsListButton.setBackgroundColor(getResources().getColor(R.color.gray));
					shootingsMapButton.setBackgroundColor(getResources().getColor(R.color.gray));
				}
			}
			
		});
	}

	/**
	 * Same as setActiveButtonsEnabled, for the traffic list and map buttons.
	 */
	void setTrafficButtonsEnabled(final boolean enabled) {

		this.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				trafficListButton.setEnabled(enabled);
				trafficMapButton.setEnabled(enabled);
				if(enabled) {
					trafficListButton.setBackgroundColor(getResources().getColor(R.color.white));
					trafficMapButton.setBackgroundColor(getResources().getColor(R.color.white));
				} else {
					trafficListButton.setBackgroundColor(getResources().getColor(R.color.gray));
					trafficMapButton.setBackgroundColor(getResources().getColor(R.color.gray));
				}
			}
			
		});
	}
}
