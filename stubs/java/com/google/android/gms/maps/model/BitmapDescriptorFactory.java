/*
 * Stand-in for Google Maps, a renderer that no registry here serves: it draws nothing and keeps
 * what the app hands it, so that the app runs.
 */
package com.google.android.gms.maps.model;

public class BitmapDescriptorFactory {

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId);
    }
}
