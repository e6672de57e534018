/*
 * Rebuilds an ApiStatus by walking the object's field headers up to the end position that
 * validateObjectHeader reports, setting the name or the code by field id.
 */
package appset;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

/**
 * Reads back an ApiStatus as its writeToParcel wrote it: the name under field id 1, the code
 * under 2.
 */
final class ApiStatusCreator implements Parcelable.Creator<ApiStatus> {

    @Override
    public ApiStatus createFromParcel(Parcel source) {
        int end = SafeParcelReader.validateObjectHeader(source);
        String name = null;
        // A field absent from the parcel keeps these defaults, null and 0.
        int code = 0;
        while (source.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(source);
            switch (SafeParcelReader.getFieldId(header)) {
                case 1: name = SafeParcelReader.createString(source, header); break;
                case 2: code = SafeParcelReader.readInt(source, header); break;
                // Skipping by the header's size keeps later fields aligned, so data under an
                // unknown id is dropped instead of failing the read.
                default: SafeParcelReader.skipUnknownField(source, header);
            }
        }
        return new ApiStatus(name, code);
    }

    @Override
    public ApiStatus[] newArray(int size) {
        return new ApiStatus[size];
    }
}
