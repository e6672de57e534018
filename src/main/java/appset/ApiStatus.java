/*
 * Holds an immutable name and integer code and writes them as a safe parcel: the name as field 1
 * and the code as field 2, inside one object header; CREATOR is what Parcelable readers use to
 * rebuild it.
 */
package appset;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

public final class ApiStatus extends AbstractSafeParcelable {
    public static final Parcelable.Creator<ApiStatus> CREATOR = new ApiStatusCreator();
    private final String name;
    private final int code;

    public ApiStatus(String name, int code) {
        this.name = name;
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The position returned here must be passed to finishObjectHeader once the fields are
        // written.
        int start = SafeParcelWriter.beginObjectHeader(dest);
        SafeParcelWriter.writeString(dest, 1, name, false);
        SafeParcelWriter.writeInt(dest, 2, code);
        SafeParcelWriter.finishObjectHeader(dest, start);
    }
}
