/*
 * Tests the map screen with Play services installed and location permissions granted. The location
 * helper feeds in a GPS location and waits for the marker fetch. Private fields such as map,
 * markers and myLocationMarker are read by reflection, so renaming them breaks these tests.
 * broadcast calls the activity's registered receivers directly, and slide steps through the
 * drawer's animation. The tests cover the first location and later ones, category and text filters
 * kept over a pause, the options panel for the user's own marker and for others, the menu, the
 * error overlay and back handling with the drawer.
 */
package com.jalvadex.plak.co.za;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlakActivityTest {

    private ActivityController<PlakActivity> controller;
    private PlakActivity activity;

    @Before
    public void start() {
        Host.installPlayServices();
        // Granted before setup so the activity finds them granted when it starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        controller = Robolectric.buildActivity(PlakActivity.class).setup();
        activity = controller.get();
    }

    private void fix(double lat, double lng) throws InterruptedException {
        // A fix each 15 seconds, the interval that the app asks for
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        // Android treats a Location without both its wall time and its elapsed time as incomplete.
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        // Lets the fetch of places around the new location finish and reach the map.
        Host.finishTasks();
    }

    private Marker me() {
        return ReflectionHelpers.getField(activity, "myLocationMarker");
    }

    private List<Marker> markers() {
        return ReflectionHelpers.getField(activity, "markers");
    }

    private List<String> titles() {
        List<String> titles = new ArrayList<>();
        for (Marker marker : markers()) {
            titles.add(marker.getTitle());
        }
        return titles;
    }

    // Android hands a receiver that an activity registered the activity itself as its context
    private void broadcast(String action) {
        // Each receiver whose filter has the action gets it directly, with no broadcast queue
        // involved.
        for (ShadowApplication.Wrapper wrapper : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            if (wrapper.getIntentFilter().hasAction(action)) {
                wrapper.getBroadcastReceiver().onReceive(activity, new Intent(action));
            }
        }
    }

    // The drawer slides to its new state over some frames
    private void slide(SlidingUpPanelLayout drawer) {
        // Ten steps of 100 ms give the slide about a second, with computeScroll advancing it at
        // each step.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            drawer.computeScroll();
        }
    }

    private GoogleMap map() {
        return ReflectionHelpers.getField(activity, "map");
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    private String nextStarted() {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Implicit view intents have no component, so they are told apart by their URL; others go
        // by short class name, such as .AboutActivity.
        return intent.getComponent() == null ? intent.getDataString() : intent.getComponent().getShortClassName();
    }

    @Test
    public void locationFixShowsYouAndThePlacesAround() throws Exception {
        // The first location moves the camera to it at zoom 12 and loads the places around it in
        // the order listed.
        fix(-33.9249, 18.4241);
        assertEquals("Your Current Location", me().getTitle());
        assertTrue(activity.findViewById(R.id.location_button).isEnabled());
        assertEquals(-33.9249, map().getCameraPosition().target.latitude, 1e-9);
        assertEquals(12f, map().getCameraPosition().zoom, 0);
        assertEquals(Arrays.asList("Long Street Backpackers", "Bree Street Bistro", "Company's Garden",
                "Kloof Street Pizza", "Cape Town Central Police Station", "City Hall Voting Station",
                "District Six Community Hall"), titles());
        // Reads the icon of the fourth marker, Kloof Street Pizza, to check that it is m2.
        Object pizzaIcon = ReflectionHelpers.getField(ReflectionHelpers.getField(markers().get(3), "options"), "icon");
        assertEquals(R.drawable.m2, (int) ReflectionHelpers.<Integer>getField(pizzaIcon, "resourceId"));
        // Later fixes move the marker but keep the camera where the user left it
        fix(-33.93, 18.43);
        assertEquals(-33.93, me().getPosition().latitude, 1e-9);
        assertEquals(-33.9249, map().getCameraPosition().target.latitude, 1e-9);
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With the network gone, the next camera idle shows a toast saying that a connection is
        // needed.
        shadowOf(cm).setActiveNetworkInfo(null);
        activity.onCameraIdle();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("An active Internet connection is required"));
    }

    @Test
    public void filtersShapeTheFetchAndAreKeptOverAPause() throws Exception {
        fix(-33.9249, 18.4241);
        int[] boxes = {R.id.lodging, R.id.automotive, R.id.attractions, R.id.recreation, R.id.entertainment,
                R.id.shopping, R.id.police, R.id.educational, R.id.medical, R.id.other, R.id.voting};
        // Unchecking these eleven leaves food as the one checked category.
        for (int box : boxes) {
            ((CheckBox) activity.findViewById(box)).setChecked(false);
        }
        ((EditText) activity.findViewById(R.id.filter)).setText("PIZZA");
        Spinner mapType = (Spinner) activity.findViewById(R.id.mapType);
        mapType.setSelection(2);
        // Idles so the spinner's selection callback runs before the camera idle starts a fetch.
        shadowOf(Looper.getMainLooper()).idle();
        activity.onCameraIdle();
        Host.finishTasks();
        // Only the food place matching PIZZA remains.
        assertEquals(Arrays.asList("Kloof Street Pizza"), titles());
        // Spinner position 2 sets GoogleMap type 3.
        assertEquals(3, (int) ReflectionHelpers.<Integer>getField(map(), "mapType"));
        controller.pause().resume();
        // The saved flag holds one character per category, with a single 1 for food.
        assertEquals("010000000000", activity.getSharedPreferences("Settings", 0).getString("flag", null));
        assertTrue(((CheckBox) activity.findViewById(R.id.food)).isChecked());
        assertFalse(((CheckBox) activity.findViewById(R.id.lodging)).isChecked());
        // The filter text and the map type survive the pause as well.
        assertEquals("PIZZA", ((EditText) activity.findViewById(R.id.filter)).getText().toString());
        assertEquals(2, mapType.getSelectedItemPosition());
        // With no category checked the markers go without a request
        ((CheckBox) activity.findViewById(R.id.food)).setChecked(false);
        activity.onCameraIdle();
        assertTrue(markers().isEmpty());
        assertFalse(ReflectionHelpers.<Boolean>getField(activity, "loading"));
    }

    @Test
    public void markerOptions() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        fix(-33.9249, 18.4241);
        View options = activity.findViewById(R.id.options);
        // The user's own marker offers add and hides directions.
        activity.onMarkerClick(me());
        assertEquals(View.VISIBLE, options.getVisibility());
        assertEquals("Your Current Location", ((TextView) activity.findViewById(R.id.options_text)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.options_directions).getVisibility());
        click(R.id.options_add);
        Intent add = shadowOf(activity).getNextStartedActivity();
        assertEquals(AddActivity.class.getName(), add.getComponent().getClassName());
        // The add screen gets the location's latitude as a string extra.
        assertEquals("-33.9249", add.getStringExtra("LAT"));
        // Another place's marker shows its title and hides add instead.
        activity.onMarkerClick(markers().get(1));
        assertEquals("Bree Street Bistro", ((TextView) activity.findViewById(R.id.options_text)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.options_add).getVisibility());
        // With activity checking on, neither directions nor street view finds a handler, so each
        // shows a toast.
        click(R.id.options_directions);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Oops! Something went wrong"));
        click(R.id.street_view);
        assertEquals("Please install Google Street View on your device.", ShadowToast.getTextOfLatestToast());
        activity.onMarkerClick(markers().get(1));
        click(R.id.more_info);
        Intent moreInfo = shadowOf(activity).getNextStartedActivity();
        // The second marker's id goes to the detail screen as plakid.
        assertEquals("2", moreInfo.getStringExtra("plakid"));
        activity.onMarkerClick(markers().get(1));
        click(R.id.options_close);
        assertEquals(View.GONE, options.getVisibility());
        // A location in London makes add refuse with a toast saying only South African places can
        // be added.
        fix(51.5007, -0.1246);
        activity.onMarkerClick(me());
        click(R.id.options_add);
        assertEquals("Sorry! Only places in South Africa can be added to Plak.", ShadowToast.getTextOfLatestToast());
        // The location button centres on the latest location at zoom 16.
        click(R.id.location_button);
        assertEquals(51.5007, map().getCameraPosition().target.latitude, 1e-9);
        assertEquals(16f, map().getCameraPosition().zoom, 0);
    }

    @Test
    public void menuOpensHomePageAboutAndMoreApps() {
        View menu = activity.findViewById(R.id.menu);
        activity.toggleMenu(null);
        assertEquals(View.VISIBLE, menu.getVisibility());
        // The home item closes the menu and opens the site.
        click(R.id.menu_home);
        assertEquals(View.GONE, menu.getVisibility());
        assertEquals("http://places.example/", nextStarted());
        click(R.id.menu_about);
        assertEquals(".AboutActivity", nextStarted());
        click(R.id.menu_more);
        assertEquals(".MoreAppsActivity", nextStarted());
    }

    @Test
    public void overlayTellsWhatIsMissing() {
        LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        View overlay = activity.findViewById(R.id.erroroverlay);
        // The network provider stays on throughout, so the messages depend on the GPS provider and
        // the connection.
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        TextView text = (TextView) activity.findViewById(R.id.errortext);
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(cm).setActiveNetworkInfo(null);
        broadcast(LocationManager.PROVIDERS_CHANGED_ACTION);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        // GPS off with no connection gives the combined message.
        assertEquals(activity.getString(R.string.both_error), text.getText().toString());
        Host.connect(activity);
        broadcast(ConnectivityManager.CONNECTIVITY_ACTION);
        // Connected but with GPS off gives the GPS message, even though the network provider is
        // on.
        assertEquals(activity.getString(R.string.gps_error), text.getText().toString());
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(cm).setActiveNetworkInfo(null);
        broadcast(ConnectivityManager.CONNECTIVITY_ACTION);
        // GPS on with no connection gives the network message.
        assertEquals(activity.getString(R.string.network_error), text.getText().toString());
        Host.connect(activity);
        broadcast(ConnectivityManager.CONNECTIVITY_ACTION);
        // With both in place the overlay hides.
        assertEquals(View.GONE, overlay.getVisibility());
    }

    @Test
    public void backCollapsesTheDrawerThenAsksBeforeExit() {
        SlidingUpPanelLayout drawer = (SlidingUpPanelLayout) activity.findViewById(R.id.drawer);
        click(R.id.handle);
        slide(drawer);
        // Clicking the handle expands the drawer.
        assertEquals(PanelState.EXPANDED, drawer.getPanelState());
        activity.onBackPressed();
        slide(drawer);
        // The first back collapses an expanded drawer and shows no dialog.
        assertEquals(PanelState.COLLAPSED, drawer.getPanelState());
        assertNull(ShadowDialog.getLatestDialog());
        activity.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // No keeps the screen; Yes, on the next back, finishes it.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
