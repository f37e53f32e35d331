package com.normenia.util;

/* Naziv i adresa parking mesta za info prozor markera. */
public class GoogleMarkerDetails {

    private String name;
    private String address;

    /**
     * Both values are stored as given; nothing is trimmed or checked.
     */
    public GoogleMarkerDetails(String name, String address) {
        this.name = name;
        this.address = address;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }
}
