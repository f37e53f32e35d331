/*
 * Stand-in for Google Maps, a renderer that no registry here serves: it draws nothing and keeps
 * what the app hands it, so that the app runs.
 */
package com.google.android.gms.maps.model;

public class BitmapDescriptor {

    final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
