package appset;

import com.google.android.gms.common.Feature;

/**
 * Feature descriptors for the app set ID API; FEATURES lists every one of them.
 */
public final class AppSetIdFeatures {
    /** Feature descriptor for the app set ID API. */
    public static final Feature APP_SET_ID_FEATURE =
            new Feature("app_set_id", 1L);
    public static final Feature[] FEATURES = {
            APP_SET_ID_FEATURE
    };
}
