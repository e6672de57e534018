package appset;

import android.os.Parcel;
import android.os.Parcelable;

import i1.a_2;
import i1.c_2;

/**
 * Parcelable holder pairing an app set ID with its scope.
 */
public final class AppSetIdInfo extends a_2 {
    public static final Parcelable.Creator<AppSetIdInfo> CREATOR = new AppSetIdInfoCreator();

    private final String appSetId;
    private final String scope;

    public AppSetIdInfo(String appSetId, String scope) {
        this.appSetId = appSetId;
        this.scope = scope;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field ids 1 and 2 are the wire layout; a reader must use the same ids, so renumbering
        // breaks unparcelling.
        int start = c_2.a(dest);
        c_2.m(dest, 1, appSetId, false);
        c_2.m(dest, 2, scope, false);
        c_2.b(dest, start);
    }

}
