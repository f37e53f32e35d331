/*
 * Builds the checklist submission URL from a fixed unsigned prefix set in the constructor and a
 * dynamic part. The dynamic part is made of name and value path segments, one for each non-null
 * field, in a fixed order, with each value URL-encoded first.
 */
package com.normenia.url;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class VehicleChecklist extends UrlAbstract {

    private String exterior_interior;
    private String equipment;
    private String message;
    private String vehicle;
    private String id_reservation;

    public VehicleChecklist(String exterior_interior, String equipment, String message, String vehicle,
                            String id_reservation) {
        this.exterior_interior = exterior_interior;
        this.equipment = equipment;
        this.message = message;
        this.vehicle = vehicle;
        this.id_reservation = id_reservation;
        this.setStringUnsignedPart("/api/folder/carsharing/model/vehicle/method/send-checklist/ts/");
    }

    @Override
    protected String createDynamicPart() {
        // Segments follow the order exterior_interior, equipment, message, vehicle,
        // id_reservation, and null fields are skipped, so with only message "a b" and vehicle 7
        // set the result is /message/a+b/vehicle/7.
        String response = "";
        if (exterior_interior != null) {
            // Values are URL-encoded, so a space or a slash inside a value stays in its segment.
            response += "/exterior_interior/" + encode(exterior_interior);
        }
        if (equipment != null) {
            response += "/equipment/" + encode(equipment);
        }
        if (message != null) {
            response += "/message/" + encode(message);
        }
        if (vehicle != null) {
            response += "/vehicle/" + encode(vehicle);
        }
        if (id_reservation != null) {
            response += "/id_reservation/" + encode(id_reservation);
        }
        return response;
    }

    /**
     * URLEncoder turns a space into + and a slash into %2F; an empty value encodes to empty, so
     * message "" and vehicle 7 give /message//vehicle/7.
     */
    private String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform supports UTF-8, so this fallback to the raw value is not
            // expected to run.
            e.printStackTrace();
            return value;
        }
    }

}
