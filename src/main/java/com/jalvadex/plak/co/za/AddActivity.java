/*
 * Collects details for a new listing at the coordinates given by the starting intent, checks them
 * locally, and hands them to the AddPlak service. onResume either shows the waiting text for an
 * upload still in progress or starts an AddressLookupTask when the address field is empty. addPlak
 * validates the form and starts the service, and ResponseReceiver picks up the PLAK_ADDED
 * broadcast and brings the form back. The email and the adding flag are saved to SharedPreferences
 * in onPause and read back in onResume, so a pending upload is still shown after a pause.
 */
package com.jalvadex.plak.co.za;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.jalvadex.ads.AdBannerManager;
import com.jalvadex.ads.AppUtils;

public class AddActivity extends AppCompatActivity {

    /**
     * Read from the "LAT" and "LNG" extras in onCreate, shown as they are, and passed to the
     * service without parsing.
     */
    private String latitude;
    private String longitude;
    private AdBannerManager adBanner;
    /**
     * Name of the preferences file that holds the saved email and the adding flag.
     */
    final String prefsName = "AddSettings";
    private TextView emailField;
    private TextView passwordField;
    private TextView nameField;
    private TextView descriptionField;
    private TextView addressField;
    private TextView phoneField;
    private TextView fax;
    private TextView website;
    private TextView image;
    private Spinner typeSpinner;
    private ToggleButton wifi;
    private Spinner wifiType;
    private LinearLayout waitLayout;
    private LinearLayout inputForm;
    private TextView waitText;
    /**
     * True from the moment the service is started until a reply arrives; onPause saves it and
     * onResume reads it back.
     */
    private boolean adding = false;
    /**
     * Registered in onCreate and unregistered in onDestroy, so it only hears replies while this
     * activity exists.
     */
    private AddActivity.ResponseReceiver receiver;

    //Additional Fields Check
    private boolean isAllCaps(String txt) {
        // Characters without case pass through unchanged, so "ABC 123" counts as all caps and so
        // does a name with no letters, such as "123"; "Abc" does not.
        return txt.toUpperCase().equals(txt);
    }

    private boolean isValidUrl(String str) {
        return str.matches("^(http)://[-a-zA-Z0-9+&@#/%?=~_|!:,.;]*[-a-zA-Z0-9+&@#/%=~_|]");
    }

    private boolean isImageFile(String str) {
        // The extension check is case-sensitive: "pic1.jpg" passes and "pic1.JPG" fails, as does
        // anything with whitespace.
        return str.matches("^\\S+(\\.jpg|\\.jpeg|\\.png|\\.gif)$");
    }

    private boolean isValidPhoneNumber(String str) {
        // Accepts exactly twelve characters: for example "012 345 6789" passes, while "0123456789"
        // and "+27 12 345 6789" fail.
        return str.matches("^(0\\d{2})\\ \\d{3}\\ \\d{4}$");
    }

    private boolean isSouthAfrica(String s) {
        // Case-insensitive substring check, so the country can appear anywhere in the address.
        return s.toLowerCase().contains("south africa");
    }

    private boolean isInProvince(String s) {
        String a = s.toLowerCase();
        // Substring matches on the lowercased text, so "KwaZulu-Natal" passes but "KwaZulu Natal"
        // without the hyphen does not.
        return (a.contains("gauteng") ||
                a.contains("western cape") ||
                a.contains("eastern cape") ||
                a.contains("northern cape") ||
                a.contains("free state") ||
                a.contains("mpumalanga") ||
                a.contains("limpopo") ||
                a.contains("kwazulu-natal") ||
                a.contains("north west"));
    }

    public void showAddress(String address) {
        // Change <br/>'s to new lines
        String a = address.replaceAll("<br/>", "\n");
        // Literal "<br/>" tags become line breaks before the text is shown; the form then replaces
        // the waiting view.
        addressField.setText(a);
        waitLayout.setVisibility(View.GONE);
        inputForm.setVisibility(View.VISIBLE);
    }

    public void addPlak(View v) {
        // Only the first failing check shows a Toast, so the order of this chain sets which
        // message the user sees. Optional fields are checked only when they are not empty.
        if (emailField.getText().toString().length() == 0) {
            Toast.makeText(this, "Please supply the email address you use to log into Plak.", Toast.LENGTH_LONG).show();
        }else if (passwordField.getText().toString().length() == 0) {
            Toast.makeText(this, "Please supply the password you use to log into Plak.", Toast.LENGTH_LONG).show();
        }
        else if (typeSpinner.getSelectedItemPosition() == 0) {
            Toast.makeText(this, "Please select a type.", Toast.LENGTH_LONG).show();
        }
        else if (nameField.getText().toString().length() == 0) {
            Toast.makeText(this, "Please supply a name.", Toast.LENGTH_LONG).show();
        }
        else if (isAllCaps(nameField.getText().toString()) == true) {
            Toast.makeText(this, "Sorry, but the name may not be supplied using only CAPS.", Toast.LENGTH_LONG).show();
        }
        else if (nameField.getText().toString().length() > 40) {
            Toast.makeText(this, "Sorry, but the Plak name is limited to 40 characters.", Toast.LENGTH_LONG).show();
        }
        else if (descriptionField.getText().toString().length() == 0) {
            Toast.makeText(this, "Please supply a description.", Toast.LENGTH_LONG).show();
        }
        else if (addressField.getText().toString().length() > 300) {
            Toast.makeText(this, "Sorry, but the address is limited to 300 characters.", Toast.LENGTH_LONG).show();
        }
        else if ((addressField.getText().toString().length() > 0)  && (isInProvince(addressField.getText().toString()) == false)) {
            Toast.makeText(this, "Please include the province in the address. Valid province names are: -\r\n\r\nEastern Cape\r\nFree State\r\nGauteng\r\nKwaZulu-Natal\r\nLimpopo\r\nMpumalanga\r\nNorth West\r\nNorthern Cape\r\nWestern Cape", Toast.LENGTH_LONG).show();
        }
        else if ((addressField.getText().toString().length() > 0) && (isSouthAfrica(addressField.getText().toString()) == false)) {
            Toast.makeText(this, "Please include the country in the address.", Toast.LENGTH_LONG).show();
        }
        else if (phoneField.getText().toString().length() > 20) {
            Toast.makeText(this, "Sorry, but the phone number is limited to 20 characters.", Toast.LENGTH_LONG).show();
        }
        else if (phoneField.getText().toString().length() > 0 && isValidPhoneNumber(phoneField.getText().toString()) == false) {
            Toast.makeText(this, "The correct phone number format is 099 999 9999\r\nThe phone number MUST start with a zero\r\nDO NOT include 027 or +27 for international callers\r\nPlak will automatically add the +27", Toast.LENGTH_LONG).show();
        }
        else if (fax.getText().toString().length() > 20) {
            Toast.makeText(this, "Sorry, but the fax number is limited to 20 characters.", Toast.LENGTH_LONG).show();
        }
        else if (fax.getText().toString().length() > 0 && isValidPhoneNumber(fax.getText().toString()) == false) {
            Toast.makeText(this, "The correct fax number format is 099 999 9999\r\nThe fax number MUST start with a zero\r\nDO NOT include 027 or +27 for international callers\r\nPlak will automatically add the +27", Toast.LENGTH_LONG).show();
        }
        else if (website.getText().toString().length() > 0 && isValidUrl(website.getText().toString()) == false) {
            Toast.makeText(this, "Sorry, but the website URL seems to be invalid. It must start with http:// and may not include spaces.\r\nExample of correct website URL - http://www.mywebsite.com", Toast.LENGTH_LONG).show();
        }
        else if (image.getText().toString().length() > 0 && isValidUrl(image.getText().toString()) == false) {
            Toast.makeText(this, "Sorry, but the image URL seems to be invalid. It must start with http:// and may not include spaces.\r\nExample of correct image URL - http://www.mywebsite.com/pic1.jpg", Toast.LENGTH_LONG).show();
        }
        else if (image.getText().toString().length() > 0 && isImageFile(image.getText().toString()) == false) {
            Toast.makeText(this, "Sorry, but the image URL seems to be invalid. It must point at either a jpeg, a gif or a png image.\r\nExample of correct image URL - http://www.mywebsite.com/pic1.jpg", Toast.LENGTH_LONG).show();
        }
        else if (!AppUtils.isConnected(this)) {
            Toast.makeText(this, "An active Internet connection is required to add your current location to Plak.", Toast.LENGTH_LONG).show();
        }
        else {
            // Everything ok - now add plak via the AddPlak service
            adding = true;
            waitText.setText("Please wait... Adding Plak");
            inputForm.setVisibility(View.GONE);
            waitLayout.setVisibility(View.VISIBLE);
            Intent i = new Intent(this, AddPlak.class);
            i.putExtra("email", emailField.getText().toString());
            i.putExtra("password", passwordField.getText().toString());
            i.putExtra("lat",latitude);
            i.putExtra("lng",longitude);
            i.putExtra("type",Integer.toString(typeSpinner.getSelectedItemPosition()));
            i.putExtra("name",nameField.getText().toString());
            i.putExtra("description",descriptionField.getText().toString());
            i.putExtra("address",addressField.getText().toString());
            i.putExtra("phone",phoneField.getText().toString());
            i.putExtra("fax",fax.getText().toString());
            i.putExtra("website",website.getText().toString());
            i.putExtra("image",image.getText().toString());
            // The toggle is sent as the string "1" or "0".
            if (wifi.isChecked()) {
                i.putExtra("wifi","1");
            } else {
                i.putExtra("wifi","0");
            }
            // The wifi type position is sent even when the spinner is hidden or the toggle is off.
            i.putExtra("wifiType",Integer.toString(wifiType.getSelectedItemPosition()));
            startService(i);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add);
        LinearLayout al = (LinearLayout) findViewById(R.id.adsview);
        adBanner = new AdBannerManager(this, al, PlakActivity.adTag, false, true, false, "Google", getString(R.string.adid), getString(R.string.mopubbanner), 9, false, "");
        adBanner.loadAd();
        Intent i = getIntent();
        latitude = i.getStringExtra("LAT");
        longitude = i.getStringExtra("LNG");
        TextView notice = (TextView) findViewById(R.id.notice);
        notice.setMovementMethod(LinkMovementMethod.getInstance());
        TextView lat = (TextView) findViewById(R.id.latitude);
        lat.setText(latitude);
        TextView lng = (TextView) findViewById(R.id.longitude);
        lng.setText(longitude);
        inputForm = (LinearLayout) findViewById(R.id.input_form);
        waitLayout = (LinearLayout) findViewById(R.id.please_wait);
        waitText = (TextView) findViewById(R.id.please_wait_text);
        emailField = (TextView) findViewById(R.id.email);
        passwordField = (TextView) findViewById(R.id.password);
        typeSpinner = (Spinner) findViewById(R.id.plak_type);
        nameField = (TextView) findViewById(R.id.plak_name);
        descriptionField = (TextView) findViewById(R.id.plak_description);
        addressField = (TextView) findViewById(R.id.plak_address);
        phoneField = (TextView) findViewById(R.id.plak_phone);
        fax = (TextView) findViewById(R.id.plak_fax);
        website = (TextView) findViewById(R.id.plak_website);
        image = (TextView) findViewById(R.id.plak_image);
        wifi = (ToggleButton) findViewById(R.id.plak_wifi);
        wifiType = (Spinner) findViewById(R.id.wifi_type);

        // The action and default category match the broadcast that AddPlak sends when it finishes.
        IntentFilter filter = new IntentFilter("com.jalvadex.plak.co.za.PLAK_ADDED");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        receiver = new AddActivity.ResponseReceiver();
        registerReceiver(receiver, filter);
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(receiver);
        adBanner.destroy();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        adBanner.pause();
        SharedPreferences settings = getSharedPreferences(prefsName, 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("email", emailField.getText().toString());
        // The password stays in the form only; one stored before is removed
        editor.remove("password");
        // When the activity is finishing, the flag is saved as false so a later launch does not
        // open on a stale waiting screen.
        if (isFinishing() == true) {
            // We are exiting so reset adding variable to false
            editor.putBoolean("adding",false);
        } else {
            editor.putBoolean("adding",adding);
        }
        // apply writes the preferences in the background without blocking the pause.
        editor.apply();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        adBanner.resume();
        // Load saved settings values
        SharedPreferences settings = getSharedPreferences(prefsName, 0);
        emailField.setText(settings.getString("email", ""));
        // This replaces the in-memory flag with the value onPause just saved, so an upload started
        // before a pause is still seen as pending.
        adding = settings.getBoolean("adding", false);
        if (adding == true) {
            // Show please wait to upload Plak
            waitText.setText("Please wait... Adding Plak");
        } else {
            // Lookup address - if empty
            if (addressField.getText().toString().length() == 0) {
                // Runs only when the address is empty, so an address the user has typed or one
                // already looked up is kept across resumes.
                AddressLookupTask t = new AddressLookupTask(this, latitude, longitude, 2);
                t.execute();
            } else {
                // Show the address
                waitLayout.setVisibility(View.GONE);
                inputForm.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Layout click handler that shows or hides the wifi type spinner.
     */
    public void toggleTypes(View v) {
        if (wifiType.getVisibility() == View.GONE) {
            wifiType.setVisibility(View.VISIBLE);
        } else {
            wifiType.setVisibility(View.GONE);
        }
    }

    public class ResponseReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // AddPlak ends each reply line with '\r', so trim turns a reply of "OK\r" into "OK".
            String strReceived = intent.getStringExtra("response").trim();
            if (strReceived.equals("OK")) {
                // Reset inputs
                typeSpinner.setSelection(0);
                nameField.setText("");
                descriptionField.setText("");
                phoneField.setText("");
                fax.setText("");
                website.setText("");
                image.setText("");
                wifi.setChecked(false);
                wifiType.setVisibility(View.GONE);
            }
            // Both outcomes bring back the form and clear adding, so the user can try again after
            // an error.
            waitLayout.setVisibility(View.GONE);
            inputForm.setVisibility(View.VISIBLE);
            adding = false;
            if (!strReceived.equals("OK")) {
                // Any reply other than "OK" is shown to the user as the server's own message.
                Toast.makeText(AddActivity.this, strReceived, Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(AddActivity.this, "Your Plak was added successfully.", Toast.LENGTH_LONG).show();
            }
        }
    }
}
