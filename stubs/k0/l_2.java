package k0;

/**
 * Stand-in for the ad service's full-screen content callback.
 */
public abstract class l_2 {

    /** The player closed the ad. */
    public void b() {
    }

    /** The ad could not be shown. */
    public void c(a_2 adError) {
    }

    /** The ad is shown. */
    public void e() {
    }
}
