/*
 * Two no-argument callbacks, showIntent and showAds, for implementers to handle.
 */
package com.quadetra.howtodrawtattoos.adapter;

public interface AdsEventListener {
    public void showIntent();
    public void showAds();
}
