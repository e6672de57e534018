package t0;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the ad service's interstitial ad; the ad service is not rebuilt. A load always
 * succeeds and a shown ad is closed by the player on the main thread's next turn, unless a test
 * has asked for a failure through {@link #loadFailure} or {@link #showFailure}.
 */
public class a_2 {
    /** When a test sets it, every load fails with this message. */
    public static String loadFailure;
    /** When a test sets it, every show fails with this message. */
    public static String showFailure;

    private k0.l_2 callback;

    /** Loads an interstitial for the ad unit and hands it, or the load error, to the callback. */
    public static void a(Context context, String adUnitId, k0.f_2 request, b_2 loadCallback) {
        // This answers synchronously inside the call, unlike the real interstitial load, which
        // answers later.
        if (loadFailure != null) {
            loadCallback.a(new k0.m_2(loadFailure));
        } else {
            loadCallback.b(new a_2());
        }
    }

    /** Sets the callback told of the ad's showing and closing. */
    public void b(k0.l_2 fullScreenCallback) {
        callback = fullScreenCallback;
    }

    /** Shows the ad over the activity. */
    public void c(Activity activity) {
        if (showFailure != null) {
            callback.c(new k0.a_2(showFailure));
            return;
        }
        callback.e();
        new Handler(Looper.getMainLooper()).post(callback::b);
    }
}
