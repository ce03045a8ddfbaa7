/*
 * Stand-in for Google Play services maps (com.google.android.gms.maps.SupportMapFragment),
 * written for this project; the map service is not rebuilt. A support Fragment (a layout may
 * declare it with <fragment class=...>) holding one GoogleMap. Its view is a plain View that
 * draws the markers as dots around the camera target (a flat degrees grid, 256 px per 360
 * degrees at zoom 0) and turns a tap into GoogleMap.click at the tapped point.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

public class SupportMapFragment extends Fragment {

    private final GoogleMap map = new GoogleMap();

    /**
     * Gives the map even before onCreateView; Play services' getMap gives null until the view
     * exists.
     */
    public GoogleMap getMap() {
        return map;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        map.view = new MapView(inflater.getContext(), map);
        return map.view;
    }

    private static class MapView extends View {
        private final GoogleMap map;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        MapView(Context context, GoogleMap map) {
            super(context);
            this.map = map;
            setBackgroundColor(Color.rgb(0xE0, 0xEC, 0xD8));
            paint.setColor(Color.rgb(0xD3, 0x2F, 0x2F));
        }

        private float pixelsPerDegree() {
            return (float) (256 * Math.pow(2, map.zoom) / 360 * getResources().getDisplayMetrics().density);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            float scale = pixelsPerDegree();
            float radius = 6 * getResources().getDisplayMetrics().density;
            for (Marker marker : map.markers) {
                LatLng p = marker.getPosition();
                float x = getWidth() / 2f + (float) (p.longitude - map.target.longitude) * scale;
                float y = getHeight() / 2f - (float) (p.latitude - map.target.latitude) * scale;
                canvas.drawCircle(x, y, radius, paint);
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                float scale = pixelsPerDegree();
                map.click(new LatLng(
                        map.target.latitude - (event.getY() - getHeight() / 2f) / scale,
                        map.target.longitude + (event.getX() - getWidth() / 2f) / scale));
            }
            return true;
        }
    }
}
