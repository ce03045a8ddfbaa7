/*
 * Stand-in for Google Play services maps (com.google.android.gms.maps.model.Marker), written for
 * this project; the map service is not rebuilt. A marker on a GoogleMap: it keeps its position
 * and redraws the map when it moves. This map shows no titles.
 */
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

public final class Marker {

    private final GoogleMap map;
    private LatLng position;

    public Marker(GoogleMap map, MarkerOptions options) {
        this.map = map;
        position = options.position;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
        map.redraw();
    }

    /**
     * Title ignored, unlike Play services.
     */
    public void setTitle(String title) {
    }
}
