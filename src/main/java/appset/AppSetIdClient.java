package appset;

/**
 * Client for the app set ID; the result arrives asynchronously through the returned task.
 */
public interface AppSetIdClient {

    /** Returns a task that resolves to the app set ID. */
    y1.h_2<AppSetIdInfo> getAppSetIdTask();

}
