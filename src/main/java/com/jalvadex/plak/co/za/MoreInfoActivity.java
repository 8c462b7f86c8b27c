/*
 * Shows details for one place: a title, a sliding drawer of actions and a WebView filled with HTML
 * built from a server reply. onCreate takes the place id and coordinates from intent extras or
 * from a link URI. With an id it calls loadDetails, which shows a status page and starts a
 * background request; showMarkerDetails and showAddress turn a reply into the page. Without an id
 * the link itself is loaded as a web page and the drawer is hidden. The category buttons start
 * NearbyActivity for a result, and the id it returns replaces plakId and reloads the details.
 */
package com.jalvadex.plak.co.za;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelSlideListener;
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState;
import com.jalvadex.ads.AdBannerManager;

import org.json.JSONArray;

public class MoreInfoActivity extends AppCompatActivity {
    private AdBannerManager adView;
    /**
     * Kept as text exactly as received and passed unchanged into the HTML, the navigation URIs and
     * the extras for NearbyActivity; showMarkerDetails overwrites it with the reply's value.
     */
    private String latitude;
    private LinearLayout menuLayout;
    /**
     * Id of the shown place: null means there is nothing to look up, and "0" selects the
     * current-location path in loadDetails instead of a marker request.
     */
    private String plakId;
    private SlidingUpPanelLayout slidingPanel;
    private TextView titleView;
    private Button websiteButton;
    private WebView webView;
    /**
     * Set from the marker reply, or to empty on the current-location path, and opened by the
     * website menu item.
     */
    private String websiteUrl;
    private String longitude;

    private String formatLatitude(String lat) {
        return escapeHtml(lat) + "&deg;";
    }

    private String formatLongitude(String lng) {
        return escapeHtml(lng) + "&deg;";
    }

    /**
     * Encodes HTML special characters. A null input becomes the literal text "null", so a missing
     * coordinate is shown as "null°" rather than throwing.
     */
    private static String escapeHtml(String text) {
        return text == null ? "null" : TextUtils.htmlEncode(text);
    }

    /**
     * Shared by every category button. It hides the menu and copies the id, current title and
     * coordinates that NearbyActivity reads; the caller then adds the heading and type code.
     */
    private Intent createNearbyIntent() {
        this.menuLayout.setVisibility(View.GONE);
        Intent intent = new Intent(this, NearbyActivity.class);
        intent.putExtra("plakid", this.plakId);
        intent.putExtra("title2", this.titleView.getText().toString());
        intent.putExtra("lat", this.latitude);
        intent.putExtra("lng", this.longitude);
        return intent;
    }

    /**
     * Expects an outer JSON array whose first element is an array: 0 latitude, 1 longitude, 2
     * title, 3 address, 4 phone, 5 fax, 6 website, 7 image URL, 8 description HTML, then the
     * comments.
     */
    public void showMarkerDetails(String result) {
        try {
            JSONArray jsonArray = new JSONArray(result).getJSONArray(0);
            // A first value of "none" means no match and falls through to the no-data page below.
            if (!jsonArray.getString(0).equals("none")) {
                this.titleView.setText(jsonArray.getString(2));
                this.websiteUrl = jsonArray.getString(6);
                // An empty website value disables the button and greys its text, so the website
                // action can only be tapped when a link exists.
                if (this.websiteUrl.length() > 0) {
                    this.websiteButton.setEnabled(true);
                    this.websiteButton.setTextColor(Color.WHITE);
                } else {
                    this.websiteButton.setEnabled(false);
                    this.websiteButton.setTextColor(-8355712);
                }
                this.latitude = jsonArray.getString(0);
                this.longitude = jsonArray.getString(1);
                // The description at index 8, and later the address at index 3, go into the page
                // as given, while the other reply values pass through escapeHtml.
                String data = "<html><head></head><body style='background-color: #000000; color: #ffffff;'><div style='text-align: center;'>" + jsonArray.getString(8) + "</div>";
                // The image block is added only when index 7 is not empty.
                if (!jsonArray.getString(7).equals("")) {
                    data = data + "<div style='padding-top: 10px; text-align: center;'><img style='background-color: #ffffff; max-width: 100%;' src='" + escapeHtml(jsonArray.getString(7)) + "' /></div>";
                }
                data = (data + "<div style='padding-top: 30px;'><span style='color: #ffff00; font-weight: bold; font-size: 20px;'>Location</span><br/><br/>") + "<table style='width: 100%'>";
                data = data + "<tr>";
                data = data + "<td>Latitude: </td>";
                data = data + "<td>" + formatLatitude(this.latitude) + "</td>";
                data = data + "</tr>";
                data = data + "<tr>";
                data = data + "<td>Longitude: </td>";
                data = data + "<td>" + formatLongitude(this.longitude) + "</td>";
                data = data + "</tr>";
                data = data + "</table></div>";
                data = data + "<div style='padding-top: 30px;'><span style='color: #ffff00; font-weight: bold; font-size: 20px;'>Address</span><br/><br/>" + jsonArray.getString(3) + "</div>";
                if (!jsonArray.getString(4).equals("")) {
                    // The international form drops the first character and prefixes +27; for
                    // example "0123456789" is shown as "+27 123456789". The non-empty check above
                    // means substring cannot throw here.
                    data = data + "<div style='padding-top: 30px;'><span style='color: #ffff00; font-weight: bold; font-size: 20px;'>Phone No.</span><br/><br/>" + escapeHtml(jsonArray.getString(4)) + "<br/><br/>If calling from outside South Africa<br/>+27 " + escapeHtml(jsonArray.getString(4).substring(1)) + "</div>";
                }
                if (!jsonArray.getString(5).equals("")) {
                    data = data + "<div style='padding-top: 30px;'><span style='color: #ffff00; font-weight: bold; font-size: 20px;'>Fax No.</span><br/><br/>" + escapeHtml(jsonArray.getString(5)) + "<br/><br/>If calling from outside South Africa<br/>+27 " + escapeHtml(jsonArray.getString(5).substring(1)) + "</div>";
                }
                // Entries after index 8 are comments, three values each: author, date, text
                if (jsonArray.length() > 9) {
                    data = data + "<div style='padding-top: 30px;'><span style='color: #ffff00; font-weight: bold; font-size: 20px;'>Comments</span><br/>";
                    // Steps three at a time: with length 15 the loop reads 9–11 and then 12–14,
                    // giving two comments. If the tail is not a multiple of three, for example
                    // with length 10, getString(i + 2) throws and the whole page falls back to the
                    // no-data message.
                    for (int i = 9; i < jsonArray.length(); i += 3) {
                        data = ((data + "<br/><span style='color: #ffff00;'>") + "On " + escapeHtml(jsonArray.getString(i + 1)) + "<br/>") + escapeHtml(jsonArray.getString(i)) + " said:-</span>" + "<br/><div style='background-color: #404040; padding: 10px;'>" + escapeHtml(jsonArray.getString(i + 2)) + "</div>";
                    }
                    data = data + "</div>";
                }
                // A successful build returns here, so the no-data page below is reached only for a
                // "none" reply or a parse failure.
                webView.loadDataWithBaseURL("same://blah", data + "<br/><br/></body></html>", "text/html", "UTF-8", null);
                return;
            }
        } catch (Exception e) {
            // An empty or malformed reply is told as no data too
        }
        // Shared fallback for a "none" reply, malformed JSON or a missing index.
        webView.loadDataWithBaseURL("same://blah", "<html><head></head><body style='background-color: #000000; color: #ffffff;'><div style='width: 100%; text-align: center; margin-top: 50px;'>No data was found.</div></body></html>", "text/html", "UTF-8", null);
    }

    /**
     * Builds a page from the stored coordinates and the given address only. Unlike
     * showMarkerDetails it changes no fields, so the title and website set earlier stay as they
     * are.
     */
    public void showAddress(String address) {
        String data = ("<html><head></head><body " + "style='background-color: #000000; color: #ffffff;'>") + "<div style='padding-top: 0px;'><span style='color: #ffff00; font-weight: bold; font-size: 20px;'>Location</span><br/><br/>";
        data = data + "<table style='width: 100%'>";
        data = data + "<tr>";
        data = data + "<td>Latitude: </td>";
        data = data + "<td>" + formatLatitude(this.latitude) + "</td>";
        data = data + "</tr>";
        data = data + "<tr>";
        data = data + "<td>Longitude: </td>";
        data = data + "<td>" + formatLongitude(this.longitude) + "</td>";
        data = data + "</tr>";
        data = data + "</table></div>";
        data = data + "<div style='padding-top: 30px;'><span style='color: #ffff00; font-weight: bold; font-size: 20px;'>Address</span><br/><br/>" + address + "</div>";
        this.webView.loadDataWithBaseURL("same://blah", data + "<br/><br/></body></html>", "text/html", "UTF-8", null);
    }

    /**
     * Handles three cases. No id shows the no-data page. Id "0" titles the screen as the current
     * location, clears the website and starts an address lookup with the stored coordinates. Any
     * other id clears the title and requests that marker's details from the service. Both lookups
     * show a wait message first, which remains until a later load replaces the page.
     */
    public void loadDetails() {
        if (this.plakId == null) {
            this.webView.loadDataWithBaseURL("same://blah", "<html><head></head><body style='background-color: #000000; color: #ffffff;'><div style='width: 100%; text-align: center; margin-top: 50px;'>No data was found.</div></body></html>", "text/html", "UTF-8", null);
        } else if (this.plakId.equals("0")) {
            this.websiteUrl = "";
            this.titleView.setText("Your current location");
            this.webView.loadDataWithBaseURL("same://blah", "<html><head></head><body style='background-color: #000000; color: #ffffff;'><div style='width: 100%; text-align: center; margin-top: 50px;'>Please wait. Getting data.</div></body></html>", "text/html", "UTF-8", null);
            new AddressLookupTask(this, this.latitude, this.longitude, 1).execute();
        } else {
            this.titleView.setText("");
            this.webView.loadDataWithBaseURL("same://blah", "<html><head></head><body style='background-color: #000000; color: #ffffff;'><div style='width: 100%; text-align: center; margin-top: 50px;'>Please wait. Getting data.</div></body></html>", "text/html", "UTF-8", null);
            new UrlFetchTask(this, 2).execute(new String[]{"http://places.example/AJAXService.php?method=getMarkerDetails&id=" + this.plakId});
        }
    }

    /**
     * Dispatches on the clicked view's id. Each category button sends a heading and a type code,
     * for example lodging "1" and police "8". All of them use request code 1, which
     * onActivityResult checks for.
     */
    public void menuHandler(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.close:
                this.menuLayout.setVisibility(View.GONE);
                return;
            case R.id.vs:
                intent = createNearbyIntent();
                intent.putExtra("title1", "Voting Stations Nearby");
                intent.putExtra("type", "12");
                startActivityForResult(intent, 1);
                return;
            case R.id.food:
                intent = createNearbyIntent();
                intent.putExtra("title1", "Food & Drink Nearby");
                intent.putExtra("type", "2");
                startActivityForResult(intent, 1);
                return;
            case R.id.education:
                intent = createNearbyIntent();
                intent.putExtra("title1", "Educational Nearby");
                intent.putExtra("type", "9");
                startActivityForResult(intent, 1);
                return;
            case R.id.auto:
                intent = createNearbyIntent();
                intent.putExtra("title1", "Automotive Nearby");
                intent.putExtra("type", "3");
                startActivityForResult(intent, 1);
                return;
            case R.id.recreation:
                intent = createNearbyIntent();
                intent.putExtra("title1", "Recreation Nearby");
                intent.putExtra("type", "5");
                startActivityForResult(intent, 1);
                return;
            case R.id.entertainment:
                intent = createNearbyIntent();
                intent.putExtra("title1", "Entertainment Nearby");
                intent.putExtra("type", "6");
                startActivityForResult(intent, 1);
                return;
            case R.id.shopping:
                intent = createNearbyIntent();
                intent.putExtra("title1", "Shopping Nearby");
                intent.putExtra("type", "7");
                startActivityForResult(intent, 1);
                return;
            case R.id.menu_nearby:
                this.slidingPanel.setPanelState(PanelState.COLLAPSED);
                this.menuLayout.setVisibility(View.VISIBLE);
                return;
            case R.id.other:
                intent = createNearbyIntent();
                intent.putExtra("title1", "Other Nearby");
                intent.putExtra("type", "11");
                startActivityForResult(intent, 1);
                return;
            case R.id.menu_website:
                this.slidingPanel.setPanelState(PanelState.COLLAPSED);
                // Parses websiteUrl as it stands; showMarkerDetails disables this button when the
                // reply had no website.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(this.websiteUrl)));
                return;
            case R.id.lodging:
                intent = createNearbyIntent();
                intent.putExtra("title1", "Lodgings Nearby");
                intent.putExtra("type", "1");
                startActivityForResult(intent, 1);
                return;
            case R.id.medical:
                intent = createNearbyIntent();
                intent.putExtra("title1", "Medical Nearby");
                intent.putExtra("type", "10");
                startActivityForResult(intent, 1);
                return;
            case R.id.attractions:
                intent = createNearbyIntent();
                intent.putExtra("title1", "Attractions Nearby");
                intent.putExtra("type", "4");
                startActivityForResult(intent, 1);
                return;
            case R.id.police:
                intent = createNearbyIntent();
                intent.putExtra("title1", "Police Nearby");
                intent.putExtra("type", "8");
                startActivityForResult(intent, 1);
                return;
            default:
                return;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a pick from NearbyActivity counts. Leaving it without a choice returns a code other
        // than RESULT_OK, and the shown place stays as it is.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            // The new id is loaded while latitude and longitude keep their old values until the
            // marker reply overwrites them.
            this.plakId = data.getStringExtra("plakid");
            loadDetails();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_info);
        LinearLayout adsview = (LinearLayout) findViewById(R.id.adsview);
        this.adView = new AdBannerManager(this, adsview, PlakActivity.adTag, false, true, false, "Google", getString(R.string.adid), getString(R.string.mopubbanner), 9, false, "");
        this.adView.loadAd();
        this.menuLayout = (LinearLayout) findViewById(R.id.menu);
        this.websiteButton = (Button) findViewById(R.id.menu_website);
        final Button handle = (Button) findViewById(R.id.handle);
        this.slidingPanel = (SlidingUpPanelLayout) findViewById(R.id.drawer);
        this.slidingPanel.addPanelSlideListener(new PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {
            }

            @Override
            public void onPanelStateChanged(View panel, PanelState previousState, PanelState newState) {
                // The handle icon tracks the drawer: down when expanded and up when collapsed.
                // Other states leave the icon unchanged.
                if (newState.equals(PanelState.EXPANDED)) {
                    handle.setBackgroundResource(R.drawable.down);
                } else if (newState.equals(PanelState.COLLAPSED)) {
                    handle.setBackgroundResource(R.drawable.up);
                }
            }
        });
        // mode 1: the link carries no marker id and is shown as a web page
        int mode = 0;
        // Mode 0 loads place details through loadDetails; the url is only used in mode 1.
        String url = "";
        Intent intent = getIntent();
        this.plakId = intent.getStringExtra("plakid");
        this.latitude = intent.getStringExtra("lat");
        this.longitude = intent.getStringExtra("lng");
        // With no extra, the id comes from the intent's data URI, either as a plakid query
        // parameter or from a /moreinfo/ path. Any other link stays in mode 1.
        if (this.plakId == null) {
            mode = 1;
            Uri intentUri = intent.getData();
            url = intentUri.toString();
            if (url.contains("?plakid")) {
                mode = 0;
                this.plakId = intentUri.getQueryParameter("plakid");
            } else if (url.contains("/moreinfo/")) {
                mode = 0;
                this.plakId = url.split("/")[4];
            }
        }
        this.titleView = (TextView) findViewById(R.id.title);
        this.webView = (WebView) findViewById(R.id.webView);
        // These storage and location features are switched off in both modes; only the link mode
        // below turns JavaScript on.
        this.webView.getSettings().setGeolocationEnabled(false);
        this.webView.getSettings().setAppCacheEnabled(false);
        this.webView.getSettings().setDatabaseEnabled(false);
        this.webView.getSettings().setDomStorageEnabled(false);
        if (mode == 0) {
            loadDetails();
            return;
        }
        // A zero panel height hides the drawer in link mode, so its place actions cannot be
        // reached.
        this.slidingPanel.setPanelHeight(0);
        // A plain WebViewClient keeps pages reached from the loaded link inside this WebView
        // instead of handing them to a browser.
        this.webView.setWebViewClient(new WebViewClient());
        this.webView.setVerticalScrollBarEnabled(true);
        this.webView.getSettings().setJavaScriptEnabled(true);
        this.webView.loadUrl(url);
    }

    @Override
    public void onDestroy() {
        this.adView.destroy();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        this.adView.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        this.adView.resume();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Collapses the drawer on every focus change, whether focus is gained or lost.
        this.slidingPanel.setPanelState(PanelState.COLLAPSED);
    }

    public void showDirections(View view) {
        try {
            // Builds a navigation URI from the raw coordinate strings. If no app handles it,
            // startActivity throws and the toast is shown instead.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("google.navigation:q=" + this.latitude + "," + this.longitude));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(this, "Oops! Something went wrong while trying to display directions in Google Navigation.", Toast.LENGTH_LONG).show();
        }
    }

    public void showStreetView(View view) {
        // The coordinates go into the cbll parameter; the rest of the query is passed exactly as
        // written.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("google.streetview:cbll=" + this.latitude + "," + this.longitude + "&cbp=1,0,,0,3&mz=21"));
        try {
            startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(this, "Please install Google Street View on your device.", Toast.LENGTH_LONG).show();
        }
    }

    public void toggleDrawer(View view) {
        if (this.slidingPanel.getPanelState() == PanelState.EXPANDED) {
            this.slidingPanel.setPanelState(PanelState.COLLAPSED);
        } else {
            this.slidingPanel.setPanelState(PanelState.EXPANDED);
        }
    }

    /**
     * An expanded drawer is only collapsed. Otherwise the category menu is hidden if it is
     * showing, and the drawer is set to collapsed anyway.
     */
    public void toggleMenu(View view) {
        if (this.slidingPanel.getPanelState() == PanelState.EXPANDED) {
            this.slidingPanel.setPanelState(PanelState.COLLAPSED);
            return;
        }
        if (this.menuLayout.getVisibility() == View.VISIBLE) {
            this.menuLayout.setVisibility(View.GONE);
        }
        this.slidingPanel.setPanelState(PanelState.COLLAPSED);
    }
}
