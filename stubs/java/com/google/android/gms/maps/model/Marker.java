/*
 * Stand-in for Google Play services maps (com.google.android.gms.maps.model.Marker), written for
 * this project; the map service is not rebuilt. A marker on a GoogleMap: it keeps its position
 * and title, and redraws the map when they change.
 */
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

public final class Marker {

    private final GoogleMap map;
    private LatLng position;
    private String title;

    public Marker(GoogleMap map, MarkerOptions options) {
        this.map = map;
        position = options.getPosition();
        title = options.getTitle();
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
        map.redraw();
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
        map.redraw();
    }
}
