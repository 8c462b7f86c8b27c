/*
 * Turns a latitude and longitude string pair into an HTML address, off the UI thread, and hands it
 * to the screen that started the task. doInBackground calls lookupAddress, which first asks the
 * platform Geocoder for one result and joins its parts with <br/>. If that gives nothing or
 * throws, it queries an HTTP geocoding proxy and reformats that reply's formatted_address.
 * onPostExecute then passes the text to deliverResult, which casts the stored context to the
 * activity chosen by target.
 */
package com.jalvadex.plak.co.za;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class AddressLookupTask
		extends AsyncTask<Void, Void, String> {

	private Context context;
	private String latitude, longitude;
	/**
	 * Picks the receiver in deliverResult: 1 is MoreInfoActivity, 2 is AddActivity, and any other
	 * value delivers nothing.
	 */
	private int target;

	public AddressLookupTask(Context context,
	                         String lat, String lng, int target) {
		this.context = context;
		latitude = lat;
		longitude = lng;
		this.target = target;
	}

	/**
	 * Never returns null: the result is "Address not found" when both sources fail. A malformed
	 * latitude or longitude makes parseDouble throw inside the try, which also leads to the proxy
	 * fallback.
	 */
	protected String lookupAddress(Void... params) {
		String addressText = "Address not found";
		try {
			Geocoder geocoder = new Geocoder(context.getApplicationContext(),
					Locale.getDefault());
			List<Address> addresses = geocoder.getFromLocation(
					Double.parseDouble(latitude), Double.parseDouble(longitude), 1);
			// Each part is HTML-escaped. A null part becomes the text "null<br/>", or "<br/>null"
			// when last, which is stripped below.
			if (addresses.size() > 0) {
				addressText =
						encodeText(addresses.get(0).getAddressLine(0)) + "<br/>" +
								encodeText(addresses.get(0).getSubLocality()) + "<br/>"
								+ encodeText(addresses.get(0).getLocality()) + "<br/>"
								+ encodeText(addresses.get(0).getAdminArea()) + "<br/>"
								+ encodeText(addresses.get(0).getCountryName()) + "<br/>"
								+ encodeText(addresses.get(0).getPostalCode());
			} else {
				addressText = "Address not found";
			}
			addressText = addressText.replaceAll("null<br/>", "").replaceAll("<br/>null$", "");
		} catch (Exception e) {
		}
		// Fall back to the server-side geocoding proxy
		if (addressText.equals("Address not found")) {
			String geocoderLookupResult = "";
			HttpURLConnection geocoderLookUpConnection = null;
			BufferedReader reader = null;
			try {
				String crit = latitude + ",";
				crit += longitude;
				URL proxyUrl = new URL("http://places.example/AJAXProxy1.php?crit=" +
						crit);
				geocoderLookUpConnection =
						(HttpURLConnection) proxyUrl.openConnection();
				geocoderLookUpConnection.setRequestMethod("GET");
				StringBuilder rawResult = new StringBuilder();
				String line = null;
				reader =
						new BufferedReader(new InputStreamReader(
								geocoderLookUpConnection.getInputStream()));
				// Lines are joined without separators, which a JSON parser does not need.
				while ((line = reader.readLine()) != null) {
					rawResult.append(line);
				}
				reader.close();
				geocoderLookupResult = rawResult.toString();
			} catch (Exception e) {
			} finally {
				if (geocoderLookUpConnection != null) {
					geocoderLookUpConnection.disconnect();
				}
			}
			// If the request failed, the result is empty, the JSONObject constructor throws, and
			// the sentinel text is returned.
			try {
				JSONObject mainObj =
						new JSONObject(geocoderLookupResult);
				if (mainObj.get("status").equals("OK")) {
					addressText = TextUtils.htmlEncode(mainObj.getJSONArray("results").getJSONObject(0)
							.get("formatted_address").toString());
					// Encoding runs first, and commas are not escaped, so "1 Main Rd, Town"
					// becomes "1 Main Rd<br/>Town".
					addressText = addressText.replaceAll(", ", "<br/>");
				}
			} catch (Exception e) {
			}

		}
		return addressText;
	}

	/**
	 * Passing null through unchanged makes the concatenation above write the literal "null" that
	 * the regex then strips.
	 */
	private static String encodeText(String text) {
		return text == null ? null : TextUtils.htmlEncode(text);
	}

	/**
	 * Runs on the UI thread via onPostExecute, and the cast needs context to be the activity that
	 * target names, or it throws ClassCastException.
	 */
	protected void deliverResult(String result) {
		if (target == 1) {
			((MoreInfoActivity) context).showAddress(result);
		} else if (target == 2) {
			((AddActivity) context).showAddress(result);
		}
	}

	@Override
	protected String doInBackground(Void[] params) {
		return lookupAddress(params);
	}

	@Override
	protected void onPostExecute(String result) {
		deliverResult(result);
	}
}
