package com.bradetec.drossrun;

import android.os.SystemClock;
import android.util.Log;

/**
 * Full-screen callbacks for a loaded interstitial; reaches the activity through the load callback
 * that created it.
 */
class FullScreenCallback extends k0.l_2 {

    final InterstitialLoadCallback loadCallback;

    FullScreenCallback(InterstitialLoadCallback inter) {
        loadCallback = inter;
    }

    @Override
    public void b() {
        // Load the next interstitial once this one is closed.
        Log.i("ANUNCIOS","The ad was dismissed.");
        // Reuses the original request so each dismissal queues the following interstitial.
        loadCallback.activity.loadInterstitialAd(loadCallback.request);
    }

    @Override
    public void c(k0.a_2 adError) {
        // Called when ad fails to show.
        Log.i("ANUNCIOS","The ad failed to show.");
        // Clears the reference so the failed ad is not shown again.
        loadCallback.activity.interstitialAd = null;
    }

    @Override
    public void e() {
        // Called when the ad is shown.
        loadCallback.activity.interstitialAd = null;
        // Elapsed realtime is monotonic, so the interval since the last ad is unaffected by
        // wall-clock changes.
        MainActivity.lastInterstitialTime = SystemClock.elapsedRealtime();
        Log.i("ANUNCIOS","The ad was shown.");
    }
}
