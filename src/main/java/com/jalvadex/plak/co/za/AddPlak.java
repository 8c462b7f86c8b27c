/*
 * Background worker that sends the form values from AddActivity as a URL-encoded POST and
 * broadcasts the server's reply. IntentService handles each intent on its worker thread, one at a
 * time. The reply text goes back as the "response" extra of a PLAK_ADDED broadcast with the
 * default category, which is what AddActivity's receiver listens for.
 */
package com.jalvadex.plak.co.za;

import android.app.IntentService;
import android.content.Intent;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class AddPlak extends IntentService {

    public AddPlak() {
        super("AddPlak");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String e = intent.getStringExtra("email");
        String p = intent.getStringExtra("password");
        String lt = intent.getStringExtra("lat");
        String lg = intent.getStringExtra("lng");
        String t = intent.getStringExtra("type");
        String n = intent.getStringExtra("name");
        String d = intent.getStringExtra("description");
        String a = intent.getStringExtra("address");
        String ph = intent.getStringExtra("phone");
        String fx = intent.getStringExtra("fax");
        String sit = intent.getStringExtra("website");
        String img = intent.getStringExtra("image");
        String w = intent.getStringExtra("wifi");
        String wt = intent.getStringExtra("wifiType");
        // Construct data
        String data = "";
        try {
            // Each value is percent-encoded as UTF-8, so an & or = inside a description cannot
            // split the form fields. Some server field names differ from the extra names: desc,
            // wtype and site.
            data = "email=" + URLEncoder.encode(e, "UTF-8")
                    + "&password=" + URLEncoder.encode(p, "UTF-8")
                    + "&type=" + URLEncoder.encode(t, "UTF-8")
                    + "&lat=" + URLEncoder.encode(lt, "UTF-8")
                    + "&lng=" + URLEncoder.encode(lg, "UTF-8")
                    + "&name=" + URLEncoder.encode(n, "UTF-8")
                    + "&desc=" + URLEncoder.encode(d, "UTF-8")
                    + "&address=" + URLEncoder.encode(a, "UTF-8")
                    + "&phone=" + URLEncoder.encode(ph, "UTF-8")
                    + "&fax=" + URLEncoder.encode(fx, "UTF-8")
                    + "&wifi=" + URLEncoder.encode(w, "UTF-8")
                    + "&wtype=" + URLEncoder.encode(wt, "UTF-8")
                    + "&site=" + URLEncoder.encode(sit, "UTF-8")
                    + "&image=" + URLEncoder.encode(img, "UTF-8");
        } catch (Exception e1) {
        }
        // Stays empty if any network step throws; the broadcast below is sent either way, so
        // AddActivity leaves its waiting state.
        String response = "";
        HttpURLConnection urlConnection = null;
        try {
            URL url = new URL("https://listings.example/AddMobilePlak.php");
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty(
                    "Content-Type", "application/x-www-form-urlencoded");
            urlConnection.setRequestProperty(
                    "Content-Length", Integer.toString(data.getBytes().length));
            urlConnection.setRequestProperty("Content-Language", "en-US");
            urlConnection.setUseCaches(false);
            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(true);
            // Send request
            DataOutputStream wr = new DataOutputStream(
                    urlConnection.getOutputStream());
            // writeBytes writes one byte per character, which matches the ASCII-only encoded data.
            wr.writeBytes(data);
            wr.flush();
            wr.close();
            // Get response
            InputStream is = urlConnection.getInputStream();
            BufferedReader rd = new BufferedReader(new InputStreamReader(is));
            StringBuffer buffer = new StringBuffer();
            String line;
            // Lines are joined with '\r', so a one-line reply "OK" arrives as "OK\r" and the
            // receiver trims it.
            while ((line = rd.readLine()) != null) {
                buffer.append(line);
                buffer.append('\r');
            }
            rd.close();
            response = buffer.toString();
        } catch (Exception e2) {
        } finally {
            // Releases the connection whether the exchange succeeded or threw.
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        Intent i = new Intent();
        i.setAction("com.jalvadex.plak.co.za.PLAK_ADDED");
        i.addCategory(Intent.CATEGORY_DEFAULT);
        i.putExtra("response", response);
        sendBroadcast(i);
    }

}
