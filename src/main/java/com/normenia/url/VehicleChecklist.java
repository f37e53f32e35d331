package com.normenia.url;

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
        // Each non-null field adds a key/value segment in fixed order; null fields are left out.
        String response = "";
        // For a message "ok" and vehicle "7" only, the result is "/message/ok/vehicle/7".
        if (exterior_interior != null) {
            // Values are appended as given, without encoding, so a slash inside a value adds path
            // segments.
            response += "/exterior_interior/" + exterior_interior;
        }
        if (equipment != null) {
            response += "/equipment/" + equipment;
        }
        if (message != null) {
            response += "/message/" + message;
        }
        if (vehicle != null) {
            response += "/vehicle/" + vehicle;
        }
        if (id_reservation != null) {
            response += "/id_reservation/" + id_reservation;
        }
        return response;
    }

}
