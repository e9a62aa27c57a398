package com.evdenor.util;

/**
 * In-app billing helper. Only the description of billing response codes is kept here.
 */
public class IabHelper {

    /**
     * Returns a human-readable description of a billing response code. Codes 0 to 8 are the
     * billing service's own; any other code reads "Unknown response".
     */
    public static String getResponseDesc(int code) {
        String[] descs = ("0:OK/1:User Canceled/2:Service Unavailable/3:Billing Unavailable/4:Item unavailable/"
                + "5:Developer Error/6:Error/7:Item Already Owned/8:Item not owned").split("/");
        if (code < 0 || code >= descs.length) {
            return code + ":Unknown response";
        }
        return descs[code];
    }
}
