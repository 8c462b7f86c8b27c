// Stand-in for the Google Maps SDK (not served here): the part of the map in view.
package com.google.android.gms.maps.model;

public class VisibleRegion {
    public final LatLngBounds latLngBounds;

    public VisibleRegion(LatLngBounds latLngBounds) {
        this.latLngBounds = latLngBounds;
    }
}
