/*
 * Lists places of one category near a given point and returns the one the user picks. onCreate
 * reads the extras set by MoreInfoActivity, shows the two titles and starts a getNearbyByType
 * request with the coordinates, type and current id. loadNearbyList turns the reply into the list.
 * A tap sends the entry's note back as "plakid" with RESULT_OK and finishes, and
 * MoreInfoActivity's onActivityResult then reloads with that id.
 */
package com.jalvadex.plak.co.za;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvadex.ads.AdBannerManager;

import java.util.ArrayList;

import org.json.JSONArray;

public class NearbyActivity extends AppCompatActivity {
    private AdBannerManager adView;
    /**
     * Type code from the category button. It is sent in the query and also parsed as an int for
     * each row's code.
     */
    private String nearbyType;

    /**
     * The reply is an array of entries whose first two values are the label and the note. If the
     * first entry's first value is "none", the list is empty. An empty reply array, bad JSON or a
     * bad number throws before the adapter is set, and the error is swallowed, so no list appears.
     */
    public void loadNearbyList(String result) {
        int i = 0;
        ArrayList<ResponseItem> listData = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(result);
            if (!jsonArray.getJSONArray(0).getString(0).equals("none")) {
                while (i < jsonArray.length()) {
                    JSONArray entry = jsonArray.getJSONArray(i);
                    ResponseItem item = new ResponseItem();
                    item.setLabel(entry.getString(0));
                    item.setNote(entry.getString(1));
                    // If the type is not a number, parseInt throws on the first row and no rows
                    // are shown.
                    item.setCode(Integer.parseInt(this.nearbyType));
                    listData.add(item);
                    i++;
                }
            }
            NearbyAdapter adapter = new NearbyAdapter(this, listData);
            final ListView listView = (ListView) findViewById(R.id.nearbylist);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    ResponseItem responseItem = (ResponseItem) listView.getItemAtPosition(position);
                    Intent result = new Intent();
                    // The note holds the place id that MoreInfoActivity reads back as "plakid".
                    result.putExtra("plakid", responseItem.getNote());
                    NearbyActivity.this.setResult(RESULT_OK, result);
                    NearbyActivity.this.finish();
                }
            });
        } catch (Exception e) {
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nearby);
        LinearLayout adsview = (LinearLayout) findViewById(R.id.adsview);
        this.adView = new AdBannerManager(this, adsview, PlakActivity.adTag, false, true, false, "Google", getString(R.string.adid), getString(R.string.mopubbanner), 9, false, "");
        this.adView.loadAd();
        Intent i = getIntent();
        String plakId = i.getStringExtra("plakid");
        String title1 = i.getStringExtra("title1");
        String title2 = i.getStringExtra("title2");
        String latitude = i.getStringExtra("lat");
        String longitude = i.getStringExtra("lng");
        this.nearbyType = i.getStringExtra("type");
        TextView titleView1 = (TextView) findViewById(R.id.title1);
        TextView titleView2 = (TextView) findViewById(R.id.title2);
        titleView1.setText(title1);
        titleView2.setText(title2);
        // The extras are appended to the query exactly as received, including the current place
        // id.
        new UrlFetchTask(this, 3).execute(new String[]{"http://places.example/AJAXService.php?method=getNearbyByType&lat=" + latitude + "&lng=" + longitude + "&type=" + this.nearbyType + "&id=" + plakId});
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
    public void onResume() {
        super.onResume();
        this.adView.resume();
    }
}
