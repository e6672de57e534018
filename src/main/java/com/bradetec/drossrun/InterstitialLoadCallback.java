/*
 * Callback holding the activity and request: a logs and clears activity.interstitialAd; b stores
 * the given object there and gives it a FullScreenCallback, which uses this object's activity and
 * request to load again.
 */
package com.bradetec.drossrun;

import android.util.Log;

class InterstitialLoadCallback extends t0.b_2 {

    final MainActivity activity;
    final k0.f_2 request;

    InterstitialLoadCallback(MainActivity mainActivity, k0.f_2 adRequest) {
        super();
        activity = mainActivity;
        request = adRequest;
    }

    @Override
    public void a(k0.m_2 loadAdError) {
        // Handle the error
        Log.i("ANUNCIOS", "inter "+loadAdError.c());
        activity.interstitialAd = null;
    }

    @Override
    public void b(t0.a_2 ad) {
        activity.interstitialAd = ad;
        Log.i("ANUNCIOS", "inter onAdLoaded");
        ad.b(new FullScreenCallback(this));
    }
}
