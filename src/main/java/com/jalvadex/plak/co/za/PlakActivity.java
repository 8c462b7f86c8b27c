/*
 * Shows a map with the user's position, category and text filters in a sliding panel, and an
 * options panel for a tapped marker. onResume restores the saved map type, zoom, category flags
 * and filter text, registers a connectivity receiver and requests the map. onMapReady then
 * attaches listeners and connects the location client, and onConnected subscribes to high-accuracy
 * fixes. addMarkers turns a JSON array of places into markers and clears the loading flag that
 * loadMarkers sets. onPause stops the updates, saves the settings and unregisters the receiver.
 */
package com.jalvadex.plak.co.za;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelSlideListener;
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState;
import com.jalvadex.ads.AdBannerManager;
import com.jalvadex.ads.AppUtils;
import com.jalvadex.ads.MessageChecker;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * Hosts the place map. Markers are fetched for the visible region whenever onCameraIdle() runs
 * after a location fix, filtered by the twelve category checkboxes and the text filter.
 */
public class PlakActivity extends FragmentActivity
		implements OnItemSelectedListener, GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener, LocationListener,
		GoogleMap.OnCameraIdleListener, GoogleMap.OnMarkerClickListener, OnMapReadyCallback {

	/**
	 * 15000 ms, used for both the normal and the fastest interval. With a smallest displacement of
	 * 0, fixes keep arriving even when the device is stationary.
	 */
	private static long locationInterval = 15 * 1000;
	private static final LocationRequest locationRequest = LocationRequest.create()
			.setInterval(locationInterval).setFastestInterval(locationInterval)
			.setSmallestDisplacement(0f)
			.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
	/**
	 * True only after requestLocationUpdates succeeded, so onPause removes updates only when a
	 * subscription exists.
	 */
	private boolean locationUpdatesActive = false;
	/**
	 * Stops a second marker request while one is running. loadMarkers sets it, and addMarkers or
	 * the all-unchecked path clears it.
	 */
	private boolean loading = false;
	/**
	 * Set by the first fix. It gates marker loading and makes myLocationMarker be created only
	 * once.
	 */
	private boolean locationFound = false;
	/**
	 * zoom is the restored setting, never below 12, and is used for the first camera move when the
	 * map is zoomed out further. bearing keeps the latest heading for the camera animations.
	 */
	private float zoom, bearing = 0;
	/**
	 * One-based map type: the spinner index plus one, saved under "maptype".
	 */
	private int mapType;
	private AdBannerManager adViewHelper;
	static String adTag = "";
	private MessageChecker messageHandler;
	private ConnectivityReceiver connectivityReceiver;
	private LinearLayout errorOverlay;
	private TextView errorText;
	private SlidingUpPanelLayout drawer;
	private LinearLayout menuLayout, optionsLayout;
	private ImageView optionsImage;
	private TextView optionsText;
	private EditText filterInput;
	/**
	 * The array order sets each checkbox's position in the twelve-character flag string that is
	 * sent with requests and saved in settings.
	 */
	private CheckBox filterBoxes[] = new CheckBox[12];
	private Button locationButton, directionsButton, addButton;
	private GoogleApiClient apiClient;
	private GoogleMap map;
	private Spinner mapTypeSpinner;
	private Marker myLocationMarker;
	/**
	 * Place markers now on the map. myLocationMarker is never added, so clearMarkers leaves it in
	 * place.
	 */
	private List<Marker> markers;
	/**
	 * Position and id of the most recently tapped marker. showMarkerInfo writes them, and
	 * menuHandler, showStreetView and openMoreInfo read them.
	 */
	private String latitude = "", longitude = "", markerId = "";
	private final String settingsName = "Settings";
	/**
	 * Indices 0 to 11 are category icons and index 12 is the location icon, matching the "12;0"
	 * snippet of the user's marker.
	 */
	private int markerIcons[] = {R.drawable.m1, R.drawable.m2, R.drawable.m3,
			R.drawable.m4, R.drawable.m5, R.drawable.m6, R.drawable.m7,
			R.drawable.m8, R.drawable.m9, R.drawable.m10, R.drawable.m11,
			R.drawable.m12, R.drawable.loc};

	/**
	 * Builds the client only once; later onMapReady calls reconnect the same instance.
	 */
	private void buildApiClient() {
		if (apiClient == null) {
			apiClient = new GoogleApiClient.Builder(this)
					.addApi(LocationServices.API)
					.addConnectionCallbacks(this)
					.addOnConnectionFailedListener(this).build();
		}
	}

	// One character per category checkbox: "1" checked, "0" unchecked
	private String encodeFlags() {
		// Checking only the first and third boxes, for example, gives "101000000000".
		String encoded = "";
		for (int x = 0; x < 12; x++) {
			if (filterBoxes[x].isChecked()) {
				encoded += "1";
			} else {
				encoded += "0";
			}
		}
		return encoded;
	}

	/**
	 * Does nothing while a request is running, and only shows a toast when there is no connection.
	 */
	private void loadMarkers() {
		if (AppUtils.isConnected(this)) {
			if (!loading) {
				loading = true;
				String flagStr = encodeFlags();
				// With every category off, no request is sent; the map is just emptied and the
				// guard is released at once.
				if (flagStr.equals("000000000000")) {
					clearMarkers();
					loading = false;
				} else {
					// Southwest supplies lat1 and lng1, northeast supplies lat2 and lng2.
					LatLngBounds mapBounds = map.getProjection().getVisibleRegion().latLngBounds;
					double eLng = mapBounds.northeast.longitude;
					double nLat = mapBounds.northeast.latitude;
					double wLng = mapBounds.southwest.longitude;
					double sLat = mapBounds.southwest.latitude;
					String filterText = filterInput.getText().toString();
					String encFilter = "";
					try {
						// ISO-8859-1 is a charset every JVM must support, so the empty-filter
						// fallback is not expected to run.
						encFilter = URLEncoder.encode(filterText, "ISO-8859-1");
					} catch (UnsupportedEncodingException e) {
					}
					// At camera zoom 15, num is "50"; at 18 or closer it stays "0".
					float currZoom = map.getCameraPosition().zoom;
					int minZoom = 18;
					String num = "0";
					if (currZoom < minZoom) {
						num = "50";
					}
					String targetURL = "http://places.example/AJAXService.php?method=getNewMarkers&lat1="
							+ sLat
							+ "&lat2="
							+ nLat
							+ "&lng1="
							+ wLng
							+ "&lng2="
							+ eLng
							+ "&flag=" + flagStr + "&num=" + num + "&filter="
							+ encFilter;
					// The request runs asynchronously, so loading stays true until addMarkers
					// resets it.
					new UrlFetchTask(this, 1).execute(new String[]{targetURL});
				}
			}
		} else {
			Toast.makeText(this,
					"An active Internet connection is required for Plak"
							+ " Mobile to work correctly.", Toast.LENGTH_LONG)
					.show();
		}
	}

	/**
	 * Removes each marker from the map and then empties the list, so the list always matches what
	 * is drawn.
	 */
	private void clearMarkers() {
		for (Marker marker : markers) {
			marker.remove();
		}
		markers.clear();
	}

	@Override
	public void onCameraIdle() {
		// Camera moves before the first fix fetch nothing, because the map is not yet centred on
		// the user.
		if (locationFound) {
			loadMarkers();
		}
	}

	@Override
	public void onLocationChanged(Location loc) {
		// When the fix has no heading, the camera's current bearing is reused so the animation
		// does not rotate the map.
		LatLng newPos = new LatLng(loc.getLatitude(), loc.getLongitude());
		if (loc.hasBearing()) {
			bearing = loc.getBearing();
		} else {
			bearing = map.getCameraPosition().bearing;
		}
		// The first fix creates the user marker with snippet "12;0": icon index 12 and id "0",
		// which showMarkerInfo treats as a place that can be added.
		if (!locationFound) {
			myLocationMarker =
					map.addMarker(new MarkerOptions().position(
							newPos).title("Your Current Location")
							.icon(BitmapDescriptorFactory
									.fromResource(R.drawable.loc)).anchor(0.5f, 0.5f)
							.snippet("12;0"));
			locationFound = true;
			locationButton.setEnabled(true);
			// If the map is zoomed out past 12, the camera jumps to the saved zoom (at least 12)
			// on the user. Otherwise it keeps its zoom and only recentres. Later fixes move the
			// marker and rotate the camera without recentring.
			if (map.getCameraPosition().zoom < 12) {
				CameraPosition cp =
						CameraPosition.builder().zoom(zoom).target(newPos).bearing(bearing).build();
				map.animateCamera(CameraUpdateFactory.newCameraPosition(cp));
			} else {
				CameraPosition cp =
						CameraPosition.builder(map.getCameraPosition()).target(newPos).bearing(bearing)
								.build();
				map.animateCamera(CameraUpdateFactory.newCameraPosition(cp));
			}
		} else {
			myLocationMarker.setPosition(newPos);
			CameraPosition cp =
					CameraPosition.builder(map.getCameraPosition()).bearing(bearing).build();
			map.animateCamera(CameraUpdateFactory.newCameraPosition(cp));
		}
	}

	@Override
	public void onConnected(Bundle conBundle) {
		// The request is a static instance, so the interval is set again before each subscription.
		locationRequest.setInterval(locationInterval);
		locationRequest.setFastestInterval(locationInterval);
		try {
			LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, locationRequest,
					this);
			locationUpdatesActive = true;
		} catch (SecurityException se) {
			locationUpdatesActive = false;
			Toast.makeText(
					this,
					"Location permission has been denied. Plak Mobile can't work correctly "
							+ "without access to location services.",
					Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
	}

	@Override
	public void onMapReady(GoogleMap map) {
		this.map = map;
		this.map.setMapType(mapType);
		this.map.setOnMarkerClickListener(this);
		this.map.setOnCameraIdleListener(this);
		mapTypeSpinner.setOnItemSelectedListener(this);
		buildApiClient();
		apiClient.connect();
	}

	/**
	 * Passes the place id along with the coordinates of the last tapped marker.
	 */
	public void openMoreInfo(String id) {
		Intent moreInfoIntent = new Intent(this, MoreInfoActivity.class);
		moreInfoIntent.putExtra("plakid", id);
		moreInfoIntent.putExtra("lat", latitude);
		moreInfoIntent.putExtra("lng", longitude);
		startActivity(moreInfoIntent);
	}

	/**
	 * The overlay is hidden only when both inputs are true; otherwise the message names whichever
	 * is missing, or both.
	 */
	public void updateErrorOverlay(boolean gps, boolean network) {
		if (gps && network) {
			errorOverlay.setVisibility(View.GONE);
		} else {
			if (!gps && !network) {
				errorText.setText(getString(R.string.both_error));
			} else if (!gps) {
				errorText.setText(getString(R.string.gps_error));
			} else {
				errorText.setText(getString(R.string.network_error));
			}
			errorOverlay.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public boolean onMarkerClick(Marker clicked) {
		showMarkerInfo(clicked);
		return true;
	}

	@Override
	public void onConnectionSuspended(int cause) {
	}

	/**
	 * Snippet "3;57", for example, shows markerIcons[3], sets markerId to "57" and offers
	 * directions. Id "0" (the user's marker) offers the add button instead.
	 */
	public void showMarkerInfo(Marker marker) {
		// Snippet holds "<icon index>;<place id>"
		String extra[] = marker.getSnippet().split(";");
		int iconIndex = Integer.parseInt(extra[0]);
		optionsImage.setImageResource(markerIcons[iconIndex]);
		optionsText.setText(marker.getTitle());
		markerId = extra[1];
		latitude = Double.toString(marker.getPosition().latitude);
		longitude = Double.toString(marker.getPosition().longitude);
		if (markerId.equals("0")) {
			directionsButton.setVisibility(View.GONE);
			addButton.setVisibility(View.VISIBLE);
		} else {
			addButton.setVisibility(View.GONE);
			directionsButton.setVisibility(View.VISIBLE);
		}
		optionsLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Expects an array of [id, latitude string, longitude string, title, one-based category]. A
	 * first entry whose first value is "none" means no places. A parse error stops the loop and
	 * keeps the markers added so far, and loading is reset in every case.
	 */
	public void addMarkers(String json) {
		clearMarkers();
		try {
			JSONArray markerArray = new JSONArray(json);
			if (!markerArray.getJSONArray(0).getString(0).equals("none")) {
				for (int x = 0; x < markerArray.length(); x++) {
					JSONArray placeDetails = markerArray.getJSONArray(x);
					String plakID = placeDetails.getString(0);
					String plakString = placeDetails.getString(3);
					// A category of 9 gives index 8, which is above 6, so the icon is anchored at
					// its bottom-right corner; indices 0 to 6 use the bottom-left.
					int plakIndex = placeDetails.getInt(4) - 1;
					float anchorU = 0f;
					if (plakIndex > 6) {
						anchorU = 1f;
					}
					double plakLatD = Double.parseDouble(placeDetails.getString(1));
					double plakLngD = Double.parseDouble(placeDetails.getString(2));
					LatLng plakPos = new LatLng(plakLatD, plakLngD);
					markers.add(map.addMarker(new MarkerOptions().position(
							plakPos)
							.title(plakString)
							.icon(BitmapDescriptorFactory
									.fromResource(markerIcons[plakIndex]))
							.anchor(anchorU, 1f).snippet(plakIndex + ";" + plakID)));
				}
			}
		} catch (Exception e) {
		}
		loading = false;
	}

	/**
	 * Needs myLocationMarker, which exists only after the first fix; that fix is also what enables
	 * locationButton. The camera moves to zoom 16 on the user's marker.
	 */
	public void gotoLocation(View target) {
		LatLng myPos =
				new LatLng(myLocationMarker.getPosition().latitude,
						myLocationMarker.getPosition().longitude);
		CameraPosition cp = CameraPosition.builder().zoom(16).target(myPos).bearing(bearing)
				.build();
		map.animateCamera(CameraUpdateFactory.newCameraPosition(cp));
	}

	/**
	 * The menu is hidden on every click before the chosen action runs.
	 */
	public void menuHandler(View target) {
		Intent newAct;
		menuLayout.setVisibility(View.GONE);
		switch (target.getId()) {
			case R.id.options_add:
				// latitude and longitude come from the tapped marker; the add button is shown only
				// for the user's own marker. A point at -26.2, 28.0 passes the box check.
				double latValue = Double.parseDouble(latitude);
				double lngValue = Double.parseDouble(longitude);
				// Only places inside South Africa's bounding box may be added
				if (latValue < -22.1111 && latValue > -34.8422 &&
						lngValue > 16.4516 && lngValue < 32.8966) {
					optionsLayout.setVisibility(View.GONE);
					newAct = new Intent(this, AddActivity.class);
					newAct.putExtra("LAT", latitude);
					newAct.putExtra("LNG", longitude);
					startActivity(newAct);
				} else {
					Toast.makeText(this,
							"Sorry! Only places in South Africa can be added to Plak.",
							Toast.LENGTH_LONG).show();
				}
				break;
			case R.id.options_directions:
				optionsLayout.setVisibility(View.GONE);
				try {
					// The coordinates are passed as "lat,lng". If no app handles the URI,
					// startActivity throws and a toast is shown.
					Intent directionsIntent =
							new Intent(Intent.ACTION_VIEW,
									Uri.parse("google.navigation:q="
											+ latitude + "," + longitude));
					directionsIntent.addFlags(
							Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(directionsIntent);
				} catch (Exception e) {
					Toast.makeText(this,
							"Oops! Something went wrong while trying to display directions"
									+ " in Google Navigation.", Toast.LENGTH_LONG).show();
				}
				break;
			case R.id.street_view:
				optionsLayout.setVisibility(View.GONE);
				showStreetView();
				break;
			case R.id.options_close:
				optionsLayout.setVisibility(View.GONE);
				break;
			case R.id.more_info:
				optionsLayout.setVisibility(View.GONE);
				// markerId holds the place id from the marker snippet.
				openMoreInfo(markerId);
				break;
			case R.id.menu_home:
				startActivity(new Intent(Intent.ACTION_VIEW,
						Uri.parse("http://places.example/")));
				break;
			case R.id.menu_about:
				newAct = new Intent(this, AboutActivity.class);
				startActivity(newAct);
				break;
			case R.id.menu_more:
				newAct = new Intent(this, MoreAppsActivity.class);
				startActivity(newAct);
				break;
		}
	}

	@Override
	public void onBackPressed() {
		if (drawer.getPanelState() == PanelState.EXPANDED) {
			drawer.setPanelState(PanelState.COLLAPSED);
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Exit Plak Mobile");
			builder.setMessage("Are you sure that you want to exit Plak Mobile?");
			builder.setIcon(R.drawable.quest);
			builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					PlakActivity.this.finish();
				}
			});
			builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.show();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_plak);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// Removing ".debug" gives debug and release builds the same preferences name.
		String prefsName = getPackageName().replace(".debug", "") + ".Google";
		messageHandler = new MessageChecker(this, prefsName,
				"PlakZAMessageHandler", 6);
		errorOverlay = (LinearLayout) findViewById(R.id.erroroverlay);
		errorText = (TextView) findViewById(R.id.errortext);
		FrameLayout fl = (FrameLayout) findViewById(R.id.flmain);
		// The layout must give flmain a tag, or toString() throws here.
		adTag = fl.getTag().toString();
		LinearLayout ads = (LinearLayout) findViewById(R.id.adsview);
		adViewHelper = new AdBannerManager(this, ads, adTag,
				false, true, false, "Google", getString(R.string.adid),
				getString(R.string.mopubbanner), 9, false, "");
		adViewHelper.loadAd();
		// Changing this order changes which checkbox each character of a saved flag string
		// restores.
		filterBoxes[0] = (CheckBox) findViewById(R.id.lodging);
		filterBoxes[1] = (CheckBox) findViewById(R.id.food);
		filterBoxes[2] = (CheckBox) findViewById(R.id.automotive);
		filterBoxes[3] = (CheckBox) findViewById(R.id.attractions);
		filterBoxes[4] = (CheckBox) findViewById(R.id.recreation);
		filterBoxes[5] = (CheckBox) findViewById(R.id.entertainment);
		filterBoxes[6] = (CheckBox) findViewById(R.id.shopping);
		filterBoxes[7] = (CheckBox) findViewById(R.id.police);
		filterBoxes[8] = (CheckBox) findViewById(R.id.educational);
		filterBoxes[9] = (CheckBox) findViewById(R.id.medical);
		filterBoxes[10] = (CheckBox) findViewById(R.id.other);
		filterBoxes[11] = (CheckBox) findViewById(R.id.voting);
		menuLayout = (LinearLayout) findViewById(R.id.menu);
		optionsLayout = (LinearLayout) findViewById(R.id.options);
		optionsText = (TextView) findViewById(R.id.options_text);
		optionsImage = (ImageView) findViewById(R.id.options_img);
		filterInput = (EditText) findViewById(R.id.filter);
		locationButton = (Button) findViewById(R.id.location_button);
		addButton = (Button) findViewById(R.id.options_add);
		directionsButton = (Button) findViewById(R.id.options_directions);
		mapTypeSpinner = (Spinner) findViewById(R.id.mapType);
		// Created before any map callback can call clearMarkers or addMarkers.
		markers = new ArrayList<>();
		final Button handleButton = (Button) findViewById(R.id.handle);
		drawer = (SlidingUpPanelLayout) findViewById(R.id.drawer);
		drawer.addPanelSlideListener(new PanelSlideListener() {
			@Override
			public void onPanelSlide(View panel, float slideOffset) {
			}

			@Override
			public void onPanelStateChanged(View panel, PanelState previousState,
			                       PanelState newState) {
				// The handle icon follows the panel state. Other states leave the icon unchanged.
				if (newState.equals(PanelState.EXPANDED)) {
					handleButton.setBackgroundResource(R.drawable.down);
				} else if (newState.equals(PanelState.COLLAPSED)) {
					handleButton.setBackgroundResource(R.drawable.up);
				}
			}
		});
	}

	@Override
	public void onDestroy() {
		adViewHelper.destroy();
		super.onDestroy();
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View v,
	                           int index, long id) {
		// Spinner position 0 gives map type 1. The spinner entries must stay in the same order as
		// the map's type constants 1 to 4. The listener is attached only in onMapReady, so map is
		// set when this runs.
		mapType = index + 1;
		map.setMapType(mapType);
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	@Override
	public void onPause() {
		messageHandler.pause();
		// Location updates are only removed if the request succeeded; the client is disconnected
		// either way, since each resume connects a new one. Errors while removing or disconnecting
		// are ignored.
		try {
			if (locationUpdatesActive) {
				LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, this);
			}
			apiClient.disconnect();
		} catch (Exception e) {
		}
		// Zoom comes from the live camera when the map exists, otherwise the value restored in
		// onResume is saved again.
		SharedPreferences.Editor editor =
				getSharedPreferences(settingsName, 0).edit();
		editor.putInt("maptype", mapType);
		if (map == null) {
			editor.putFloat("zoom", zoom);
		} else {
			editor.putFloat("zoom", map.getCameraPosition().zoom);
		}
		editor.putString("flag", encodeFlags());
		editor.putString("filter", filterInput.getText().toString());
		editor.apply();
		super.onPause();
		adViewHelper.pause();
		// Pairs with the registration in onResume, which creates a new receiver each time.
		unregisterReceiver(connectivityReceiver);
	}

	@Override
	protected void onResume() {
		super.onResume();
		adViewHelper.resume();
		connectivityReceiver = new ConnectivityReceiver(this, 1);
		IntentFilter filter = new IntentFilter();
		filter.addAction(LocationManager.PROVIDERS_CHANGED_ACTION);
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(connectivityReceiver, filter);
		SharedPreferences prefs = getSharedPreferences(settingsName, 0);
		mapType = prefs.getInt("maptype", 1);
		// The zoom is raised to at least 12, so the first camera move never zooms out further than
		// that.
		zoom = prefs.getFloat("zoom", 12);
		if (zoom < 12) {
			zoom = 12;
		}
		mapTypeSpinner.setSelection(mapType - 1);
		// By default all twelve categories are on. A stored string shorter than twelve characters
		// would make charAt throw.
		String tempString = prefs.getString("flag", "111111111111");
		for (int x = 0; x < 12; x++) {
			if (tempString.charAt(x) == '1') {
				filterBoxes[x].setChecked(true);
			} else {
				filterBoxes[x].setChecked(false);
			}
		}
		filterInput.setText(prefs.getString("filter", ""));
		SupportMapFragment mapFrag = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapFrag);
		// Runs on every resume, so onMapReady, and with it the client connection, repeats after
		// each onPause.
		mapFrag.getMapAsync(this);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// The panel collapses on every focus change, whether focus is gained or lost.
		drawer.setPanelState(PanelState.COLLAPSED);
	}

	/**
	 * Uses the coordinates of the last tapped marker with fixed view parameters. A toast is shown
	 * if no app can open the URI.
	 */
	public void showStreetView() {
		Intent svIntent =
				new Intent(Intent.ACTION_VIEW, Uri
						.parse("google.streetview:cbll="
								+ latitude + "," + longitude
								+ "&cbp=1,0,,0,3&mz=21"));
		try {
			startActivity(svIntent);
		} catch (Exception e) {
			Toast.makeText(this,
					"Please install Google Street View on your device.",
					Toast.LENGTH_LONG).show();
		}
	}

	public void toggleDrawer(View view) {
		if (drawer.getPanelState() == PanelState.EXPANDED) {
			drawer.setPanelState(PanelState.COLLAPSED);
		} else {
			drawer.setPanelState(PanelState.EXPANDED);
		}
	}

	/**
	 * Opening the menu collapses an expanded filter panel; closing the menu leaves the panel as it
	 * is.
	 */
	public void toggleMenu(View view) {
		if (menuLayout.getVisibility() == View.GONE) {
			if (drawer.getPanelState() == PanelState.EXPANDED) {
				drawer.setPanelState(PanelState.COLLAPSED);
			}
			menuLayout.setVisibility(View.VISIBLE);
		} else {
			menuLayout.setVisibility(View.GONE);
		}
	}
}
