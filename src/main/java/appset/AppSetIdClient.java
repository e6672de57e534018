package appset;

import com.google.android.gms.tasks.Task;

/**
 * Client for the app set ID; the result arrives asynchronously through the returned task.
 */
public interface AppSetIdClient {

    /** Returns a task that resolves to the app set ID. */
    Task<AppSetIdInfo> getAppSetIdTask();

}
