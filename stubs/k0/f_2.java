package k0;

/**
 * Stand-in for the ad service's ad request; the stand-in service needs nothing from it.
 */
public final class f_2 {
}
