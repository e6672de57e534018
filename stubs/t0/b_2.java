package t0;

/**
 * Stand-in for the ad service's interstitial load callback.
 */
public abstract class b_2 {

    /** The ad failed to load. */
    public void a(k0.m_2 loadAdError) {
    }

    /** The ad is loaded. */
    public void b(a_2 ad) {
    }
}
