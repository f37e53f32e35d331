/*
 * Stand-in for Google Maps, a renderer that no registry here serves: it draws nothing and keeps
 * what the app hands it, so that the app runs.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

/* Where the camera goes: a target (null when only the zoom changes) and a zoom (NaN when kept). */
public class CameraUpdate {

    public final LatLng target;
    public final float zoom;

    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
