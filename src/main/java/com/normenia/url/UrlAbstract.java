/*
 * Builds signed request URLs. Subclasses set the fixed prefix and supply the dynamic part. getUrl
 * stamps the time, appends the username and signs the whole path with calcHmac, keyed by the
 * stored password.
 */
package com.normenia.url;

import com.normenia.StorageContainer;
import com.normenia.Utils;

/**
 * Potpisani URL: nepotpisani deo (zavrsava se sa "/ts/"), vreme, dinamicki deo i korisnik.
 */
public abstract class UrlAbstract {

    private String stringUnsignedPart;

    protected void setStringUnsignedPart(String stringUnsignedPart) {
        this.stringUnsignedPart = stringUnsignedPart;
    }

    protected abstract String createDynamicPart();

    public String getUrl() {
        // The timestamp is read on every call, so each URL carries the time it was built and its
        // own signature.
        String unsigned = stringUnsignedPart + Utils.getUnixTs() + createDynamicPart() + "/key/" + StorageContainer.getUsername();
        return StorageContainer.host + unsigned + "/signature/" + Utils.calcHmac(unsigned, StorageContainer.getPassword());
    }
}
