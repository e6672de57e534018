package y1;

/**
 * Stand-in for the outside library's task type: a result of type T that arrives later.
 */
public abstract class h_2<T> {
}
