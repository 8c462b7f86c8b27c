// Stand-in for the Google Maps SDK (not served here): a marker's image, kept as its resource.
package com.google.android.gms.maps.model;

public class BitmapDescriptor {
    final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
