/*
 * Stand-in for the ads SDK's AdRequest (no ad network here): an empty request.
 */
package com.google.android.gms.ads;

public class AdRequest {
    /**
     * Error code given to onAdFailedToLoad when a request has no ad unit id.
     */
    public static final int ERROR_CODE_INVALID_REQUEST = 1;

    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
