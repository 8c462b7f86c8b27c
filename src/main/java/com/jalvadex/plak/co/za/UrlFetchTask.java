/*
 * Downloads text from a URL on a background thread and, back on the UI thread, passes it to one of
 * three activities chosen by the target code. doInBackground runs fetch, and onPostExecute hands
 * that result to deliver.
 */
package com.jalvadex.plak.co.za;

import android.content.Context;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class UrlFetchTask extends AsyncTask {
	private Context context;
	//1: Plak Activity; 2: MoreInfo Activity; other: Nearby Activity
	private int target;
	
	public UrlFetchTask(Context context, int target) {
		this.context = context;
		this.target = target;
	}
	
	/**
	 * Reads only url[0], and lines are joined without separators, so line breaks in the body are
	 * dropped.
	 */
	protected String fetch(String... url) {
	    HttpURLConnection urlConnection = null;
	    String data = "";
	    
	    try {
		    URL url1 = new URL(url[0]);
		    urlConnection = (HttpURLConnection) url1.openConnection();
		    urlConnection.setRequestMethod("GET");
		    BufferedReader in = new BufferedReader
		    				(new InputStreamReader(urlConnection.getInputStream()));
		    String line;
		    StringBuilder dataBuilder = new StringBuilder();
		    while ((line = in.readLine()) != null) { dataBuilder.append(line); }
		    in.close();
		    data = dataBuilder.toString();
	    } catch (Exception e) { 
	    	data = ""; 
	    } finally {
	    	if (urlConnection != null) { urlConnection.disconnect(); }
	    }
	    
	    return data;
	}
	
	protected void deliver(String json) {
		// The context given to the constructor must match the target, since it is cast to that
		// activity's type.
		if (target == 1) {
			((PlakActivity)context).addMarkers(json);	
		} else if (target == 2) {
			((MoreInfoActivity)context).showMarkerDetails(json);
		} else {
			((NearbyActivity)context).loadNearbyList(json);
		}
	}

	@Override
	protected Object doInBackground(Object... params) {
		return fetch((String[])params);
	}
	
	@Override
	protected void onPostExecute(Object data) {
		deliver((String)data);
	}
}
