package appset;

import e1.d_2;

/**
 * Feature descriptors for the app set ID API; FEATURES lists every one of them.
 */
public final class AppSetIdFeatures {
    /** Feature descriptor for the app set ID API. */
    public static final d_2 APP_SET_ID_FEATURE =
            new d_2("app_set_id", 1L);
    public static final d_2[] FEATURES = {
            APP_SET_ID_FEATURE
    };
}
