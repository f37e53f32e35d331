/*
 * Builds the token refresh URL from a fixed unsigned prefix and an optional gcmToken segment that
 * createDynamicPart supplies.
 */
package com.normenia.url;

/**
 * /api/folder/carsharing/model/token/method/refresh
 */
public class TokenRefreshUrl extends UrlAbstract {

    private String token;

    public TokenRefreshUrl(String token) {
        this.token = token;
        this.setStringUnsignedPart("/api/folder/carsharing/model/token/method/refresh/ts/");
    }


    @Override
    protected String createDynamicPart() {
        String response = "";
        // A null token yields an empty dynamic part; token abc yields /gcmToken/abc.
        if(token != null) {
            response += "/gcmToken/" + token;
        }
        return response;
    }


}
