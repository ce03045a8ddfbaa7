/*
 * Stand-in for Google Play services maps (com.google.android.gms.maps.model.MarkerOptions),
 * written for this project; the map service is not rebuilt. What GoogleMap.addMarker builds a
 * Marker from; this map shows no titles.
 */
package com.google.android.gms.maps.model;

public final class MarkerOptions {

    LatLng position;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    /**
     * Ignored, unlike Play services.
     */
    public MarkerOptions title(String title) {
        return this;
    }
}
