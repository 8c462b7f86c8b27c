/*
 * Tests the place detail screen, opened either by a plakid with coordinates or by a site link.
 * Each open builds the activity, then waits for its background fetch so that the title and the
 * HTML page loaded into the web view can be checked. The tests cover a place's details and website
 * button, the user's own location with its address, the link forms, and the nearby flow through
 * NearbyActivity back to a new place.
 */
package com.jalvadex.plak.co.za;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MoreInfoActivityTest {

    private MoreInfoActivity open(Intent intent) throws InterruptedException {
        intent.setClass(RuntimeEnvironment.getApplication(), MoreInfoActivity.class);
        // setup takes the activity through create, start and resume before the wait.
        MoreInfoActivity activity = Robolectric.buildActivity(MoreInfoActivity.class, intent).setup().get();
        Host.finishTasks();
        return activity;
    }

    private MoreInfoActivity open(String id, String lat, String lng) throws InterruptedException {
        return open(new Intent().putExtra("plakid", id).putExtra("lat", lat).putExtra("lng", lng));
    }

    private String title(Activity activity) {
        return ((TextView) activity.findViewById(R.id.title)).getText().toString();
    }

    private String page(Activity activity) {
        // Reads the HTML most recently passed to loadDataWithBaseURL.
        return shadowOf((WebView) activity.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void placeDetailsPage() throws Exception {
        MoreInfoActivity activity = open("1", "-33.9", "18.4");
        assertEquals("Long Street Backpackers", title(activity));
        assertTrue(activity.findViewById(R.id.menu_website).isEnabled());
        String page = page(activity);
        // Text from the server is HTML-escaped, so & shows as &amp;.
        assertTrue(page.contains("Budget rooms &amp; dorms in the city centre."));
        assertTrue(page.contains("209 Long Street<br/>Cape Town<br/>8001<br/>Western Cape<br/>South Africa"));
        // The local number 021 423 0615 is also shown in international form, with the leading 0
        // dropped behind +27.
        assertTrue(page.contains("021 423 0615<br/><br/>If calling from outside South Africa<br/>+27 21 423 0615"));
        assertTrue(page.contains("src='http://longstreet.example/front.jpg'"));
        assertTrue(page.contains("On 2026-05-02<br/>Pieter said:-"));
        assertTrue(page.contains("Noisy on weekends &amp; fun."));
        activity.findViewById(R.id.menu_website).performClick();
        assertEquals("http://longstreet.example/", shadowOf(activity).getNextStartedActivity().getDataString());
        // Place 3 has no website, so the button is disabled, and no phone section is shown.
        activity = open("3", "-33.9", "18.4");
        assertFalse(activity.findViewById(R.id.menu_website).isEnabled());
        assertFalse(page(activity).contains("Phone No."));
        // An unknown id gives a page saying that no data was found.
        assertTrue(page(open("99", "-33.9", "18.4")).contains("No data was found."));
    }

    @Test
    public void yourLocationShowsItsAddress() throws Exception {
        // Id 0 gives the user's own location, shown with its coordinates and looked-up address.
        MoreInfoActivity activity = open("0", "-33.92491", "18.42412");
        assertEquals("Your current location", title(activity));
        String page = page(activity);
        assertTrue(page.contains("-33.92491&deg;"));
        assertTrue(page.contains("209 Long Street<br/>Cape Town<br/>8001<br/>Western Cape<br/>South Africa"));
        // Coordinates with no known address give Address not found.
        assertTrue(page(open("0", "-30.5", "22.5")).contains("Address not found"));
    }

    @Test
    public void linksOpenTheirPlaceOrShowAsAWebPage() throws Exception {
        Intent view = new Intent(Intent.ACTION_VIEW);
        // Both the path form and the plakid query form open the place by its id.
        assertEquals("Carlton Centre", title(open(view.setData(Uri.parse("http://places.example/moreinfo/6")))));
        assertEquals("Sandton Clinic", title(open(view.setData(Uri.parse("http://places.example/?plakid=7")))));
        // Any other site link loads as a plain web page.
        MoreInfoActivity page = open(view.setData(Uri.parse("http://places.example/about")));
        assertEquals("http://places.example/about",
                shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void nearbyListsPlacesOfATypeAndPickingOneShowsIt() throws Exception {
        MoreInfoActivity activity = open("1", "-33.9249", "18.4241");
        // The nearby button shows the category menu.
        activity.findViewById(R.id.menu_nearby).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.menu).getVisibility());
        activity.findViewById(R.id.food).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("Food & Drink Nearby", intent.getStringExtra("title1"));
        // The nearby screen is built from the very intent that the detail screen started.
        NearbyActivity nearby = Robolectric.buildActivity(NearbyActivity.class, intent).setup().get();
        Host.finishTasks();
        assertEquals("Long Street Backpackers", ((TextView) nearby.findViewById(R.id.title2)).getText().toString());
        ListView list = (ListView) nearby.findViewById(R.id.nearbylist);
        assertEquals(2, list.getAdapter().getCount());
        TextView row = (TextView) list.getAdapter().getView(1, null, list);
        assertEquals("Kloof Street Pizza", row.getText().toString());
        assertTrue(row.getCompoundDrawables()[0] != null);
        // Picking a row finishes the nearby screen with a result, which is handed back so the
        // detail screen loads the picked place.
        shadowOf(list).performItemClick(0);
        assertTrue(nearby.isFinishing());
        shadowOf(activity).receiveResult(intent, shadowOf(nearby).getResultCode(), shadowOf(nearby).getResultIntent());
        Host.finishTasks();
        assertEquals("Bree Street Bistro", title(activity));
    }
}
