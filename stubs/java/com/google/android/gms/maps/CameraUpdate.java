/*
 * Stand-in for Google Play services maps (com.google.android.gms.maps.CameraUpdate), written for
 * this project; the map service is not rebuilt. Where GoogleMap.moveCamera puts the view.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {

    final LatLng target;
    final float zoom;

    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
