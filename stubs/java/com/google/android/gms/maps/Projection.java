// Stand-in for the Google Maps SDK (not served here): what part of the world the map view shows,
// in the web-Mercator projection, where the world is 256 dp wide at zoom 0 and doubles with each
// zoom level.
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public class Projection {
    private final CameraPosition camera;
    private final View view;

    Projection(CameraPosition camera, View view) {
        this.camera = camera;
        this.view = view;
    }

    public VisibleRegion getVisibleRegion() {
        double world = 256 * Math.pow(2, camera.zoom) * view.getResources().getDisplayMetrics().density;
        double x = (camera.target.longitude + 180) / 360 * world;
        double sin = Math.sin(Math.toRadians(camera.target.latitude));
        double y = (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * world;
        double halfWidth = view.getWidth() / 2.0, halfHeight = view.getHeight() / 2.0;
        return new VisibleRegion(new LatLngBounds(toLatLng(x - halfWidth, y + halfHeight, world),
                toLatLng(x + halfWidth, y - halfHeight, world)));
    }

    private static LatLng toLatLng(double x, double y, double world) {
        double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / world))));
        return new LatLng(lat, x / world * 360 - 180);
    }
}
