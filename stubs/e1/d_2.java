package e1;

/**
 * Stand-in for the outside library's API feature descriptor: a feature name and its version.
 */
public final class d_2 {
    final String name;
    final long version;

    public d_2(String name, long version) {
        this.name = name;
        this.version = version;
    }
}
