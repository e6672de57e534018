package k0;

/**
 * Stand-in for the ad service's load error: an ad error raised while loading an ad.
 */
public final class m_2 extends a_2 {

    public m_2(String message) {
        super(message);
    }
}
