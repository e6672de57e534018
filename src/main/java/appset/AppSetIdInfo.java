/*
 * Carries an app set ID string and its scope string and writes both as a safe parcel, the ID as
 * field 1 and the scope as field 2; CREATOR rebuilds it on the reading side.
 */
package appset;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

public final class AppSetIdInfo extends AbstractSafeParcelable {
    public static final Parcelable.Creator<AppSetIdInfo> CREATOR = new AppSetIdInfoCreator();

    private final String appSetId;
    private final String scope;

    public AppSetIdInfo(String appSetId, String scope) {
        this.appSetId = appSetId;
        this.scope = scope;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        int start = SafeParcelWriter.beginObjectHeader(dest);
        // Readers match fields by these numbers, so they must stay in step with the reading side.
        SafeParcelWriter.writeString(dest, 1, appSetId, false);
        SafeParcelWriter.writeString(dest, 2, scope, false);
        SafeParcelWriter.finishObjectHeader(dest, start);
    }

}
