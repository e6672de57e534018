/*
 * Rebuilds an AppSetIdInfo by reading field headers until the object's end position and keeping
 * fields 1 and 2, so a write followed by a read gives back the same two strings.
 */
package appset;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

/**
 * Reads back an AppSetIdInfo as its writeToParcel wrote it: the app set ID under field id 1, the
 * scope under 2.
 */
final class AppSetIdInfoCreator implements Parcelable.Creator<AppSetIdInfo> {

    @Override
    public AppSetIdInfo createFromParcel(Parcel source) {
        int end = SafeParcelReader.validateObjectHeader(source);
        String appSetId = null;
        // Either string stays null when its field is missing from the parcel.
        String scope = null;
        while (source.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(source);
            switch (SafeParcelReader.getFieldId(header)) {
                case 1: appSetId = SafeParcelReader.createString(source, header); break;
                case 2: scope = SafeParcelReader.createString(source, header); break;
                // Any other id is skipped by its header's size rather than failing the read.
                default: SafeParcelReader.skipUnknownField(source, header);
            }
        }
        return new AppSetIdInfo(appSetId, scope);
    }

    @Override
    public AppSetIdInfo[] newArray(int size) {
        return new AppSetIdInfo[size];
    }
}
