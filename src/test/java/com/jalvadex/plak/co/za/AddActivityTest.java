/*
 * Drives the form for adding a place: setup saves an email in AddSettings, opens AddActivity with
 * coordinates and types a password, then each test fills in fields and calls addPlak directly. add
 * returns the toast that validation shows, or null when every rule passes. post then runs the
 * AddPlak service that the activity started and waits until the form comes back, returning the
 * server's toast. The tests check the prefilled fields, the order of the validation messages, a
 * successful post that can be fetched back as a marker, and a refused login.
 */
package com.jalvadex.plak.co.za;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AddActivityTest {

    private ActivityController<AddActivity> controller;
    private AddActivity activity;

    // Opens the form at the Mangaung Theatre in Bloemfontein, with a saved email, and types the password
    @Before
    public void open() throws InterruptedException {
        // Saved before the activity is built so the form can prefill the email field.
        RuntimeEnvironment.getApplication().getSharedPreferences("AddSettings", 0).edit()
                .putString("email", "test@plak.example").commit();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddActivity.class)
                .putExtra("LAT", "-29.1184").putExtra("LNG", "26.2141");
        controller = Robolectric.buildActivity(AddActivity.class, intent).setup();
        activity = controller.get();
        // Waits for the activity's background tasks, so the fetched address is in the form before
        // the tests read it.
        Host.finishTasks();
        // Every test needs a password, since an empty one fails validation.
        type(R.id.password, "secret1");
    }

    private void type(int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private String add() {
        // Resetting first means a null result says addPlak showed no toast.
        ShadowToast.reset();
        activity.addPlak(null);
        return ShadowToast.getTextOfLatestToast();
    }

    // Posts the form through the AddPlak service, as the host runs it, and waits for its answer
    private String post() throws InterruptedException {
        // A passing form shows no toast and switches to the please-wait view.
        assertEquals(null, add());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.please_wait).getVisibility());
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // Runs the service's command by hand, with flags 0 and start id 1, as the system would
        // after startService.
        Robolectric.buildService(AddPlak.class, service).create().startCommand(0, 1);
        // Polls up to 500 times at 10 ms, about five seconds, idling the main looper so that the
        // service's posted result can show the form again.
        for (int i = 0; i < 500 && activity.findViewById(R.id.input_form).getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void formOpensWithTheAddressAndAccount() {
        // The address for the intent's coordinates arrives with one line per part.
        assertEquals("Markgraaff Street\nBloemfontein\n9301\nFree State\nSouth Africa", text(R.id.plak_address));
        assertEquals("test@plak.example", text(R.id.email));
        // The password outlives a pause in the form, but is not stored
        controller.pause().resume();
        assertEquals("secret1", text(R.id.password));
        assertFalse(activity.getSharedPreferences("AddSettings", 0).contains("password"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.input_form).getVisibility());
        // Choosing the wifi option reveals the wifi type field.
        activity.findViewById(R.id.plak_wifi).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.wifi_type).getVisibility());
    }

    @Test
    public void eachRuleTellsWhatIsWrong() {
        // Each step corrects the field that the previous message named, so the assertions also pin
        // the order in which the rules run.
        type(R.id.email, "");
        assertEquals("Please supply the email address you use to log into Plak.", add());
        type(R.id.email, "test@plak.example");
        type(R.id.password, "");
        assertEquals("Please supply the password you use to log into Plak.", add());
        type(R.id.password, "secret1");
        assertEquals("Please select a type.", add());
        ((Spinner) activity.findViewById(R.id.plak_type)).setSelection(6);
        assertEquals("Please supply a name.", add());
        type(R.id.plak_name, "LOUD NAME");
        assertTrue(add().startsWith("Sorry, but the name may not be supplied using only CAPS."));
        // This name is 46 characters, over the limit of 40.
        type(R.id.plak_name, "A name that is far too long for a Plak, really");
        assertEquals("Sorry, but the Plak name is limited to 40 characters.", add());
        type(R.id.plak_name, "Naval Hill Deli");
        assertEquals("Please supply a description.", add());
        type(R.id.plak_description, "Sandwiches & coffee");
        type(R.id.plak_address, "Naval Hill, Bloemfontein, South Africa");
        assertTrue(add().startsWith("Please include the province in the address."));
        type(R.id.plak_address, "Naval Hill, Bloemfontein, Free State");
        assertEquals("Please include the country in the address.", add());
        type(R.id.plak_address, "Naval Hill, Bloemfontein, Free State, South Africa");
        // Dashes are refused; the same digits split by spaces pass.
        type(R.id.plak_phone, "051-555-0800");
        assertTrue(add().startsWith("The correct phone number format is 099 999 9999"));
        type(R.id.plak_phone, "051 555 0800");
        type(R.id.plak_fax, "+27 51 555 0801");
        assertTrue(add().startsWith("The correct fax number format is 099 999 9999"));
        // An empty fax passes, so the field is optional.
        type(R.id.plak_fax, "");
        type(R.id.plak_website, "www.navalhill.example");
        assertTrue(add().startsWith("Sorry, but the website URL seems to be invalid."));
        type(R.id.plak_website, "http://navalhill.example/");
        // A .bmp over http is refused for its file type, a .jpg over https for its scheme, and a
        // .jpg over http passes.
        type(R.id.plak_image, "http://navalhill.example/deli.bmp");
        assertTrue(add().startsWith("Sorry, but the image URL seems to be invalid. It must point at"));
        type(R.id.plak_image, "https://navalhill.example/deli.jpg");
        assertTrue(add().startsWith("Sorry, but the image URL seems to be invalid. It must start with"));
        type(R.id.plak_image, "http://navalhill.example/deli.jpg");
        // With every field valid, the network check is the last rule left.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertEquals("An active Internet connection is required to add your current location to Plak.", add());
    }

    @Test
    public void validFormIsAddedAndShowsOnTheMap() throws Exception {
        ((Spinner) activity.findViewById(R.id.plak_type)).setSelection(6);
        type(R.id.plak_name, "Naval Hill Deli & Bakery");
        type(R.id.plak_description, "Sandwiches & coffee");
        assertEquals("Your Plak was added successfully.", post());
        // Success clears the form and resets the type spinner.
        assertEquals("", text(R.id.plak_name));
        assertEquals(0, ((Spinner) activity.findViewById(R.id.plak_type)).getSelectedItemPosition());
        // Fetches markers in a box around the form's coordinates, filtered by naval; the regex
        // wants the new place first, as a row of a digit id, the coordinates, the name and code 6,
        // the spinner position chosen above.
        String markers = new UrlFetchTask(activity, 1).fetch("http://places.example/AJAXService.php?method=getNewMarkers"
                + "&lat1=-29.12&lat2=-29.11&lng1=26.21&lng2=26.22&flag=000001000000&num=0&filter=naval");
        assertTrue(markers.matches("\\[\\[\"\\d+\",\"-29.1184\",\"26.2141\",\"Naval Hill Deli & Bakery\",\"6\"\\].*"));
    }

    @Test
    public void refusedAccountIsToldAsTheServerSays() throws Exception {
        type(R.id.password, "wrong");
        ((Spinner) activity.findViewById(R.id.plak_type)).setSelection(2);
        type(R.id.plak_name, "Naval Hill Deli");
        type(R.id.plak_description, "Sandwiches");
        assertEquals("Unknown email address or wrong password.", post());
        // A refused post keeps what the user typed.
        assertEquals("Naval Hill Deli", text(R.id.plak_name));
    }
}
