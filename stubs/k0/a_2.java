package k0;

/**
 * Stand-in for the ad service's ad error (the ad service is not rebuilt): carries its message.
 */
public class a_2 {
    private final String message;

    public a_2(String message) {
        this.message = message;
    }

    /** The error's message. */
    public String c() {
        return message;
    }
}
