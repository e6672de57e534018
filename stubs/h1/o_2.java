package h1;

/**
 * Stand-in for the outside library's precondition checks.
 */
public final class o_2 {

    /** Returns the reference; throws NullPointerException when it is null. */
    public static <T> T h(T reference) {
        if (reference == null) {
            throw new NullPointerException("null reference");
        }
        return reference;
    }
}
