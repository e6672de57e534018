package appset;

import android.os.Parcel;
import android.os.Parcelable;

import i1.b_2;

/**
 * Reads back an AppSetIdInfo as its writeToParcel wrote it: the app set ID under field id 1, the
 * scope under 2.
 */
final class AppSetIdInfoCreator implements Parcelable.Creator<AppSetIdInfo> {

    @Override
    public AppSetIdInfo createFromParcel(Parcel source) {
        int end = b_2.a(source);
        String appSetId = null;
        String scope = null;
        while (source.dataPosition() < end) {
            switch (b_2.b(source)) {
                case 1: appSetId = b_2.c(source); break;
                case 2: scope = b_2.c(source); break;
                default: b_2.e(source);
            }
        }
        return new AppSetIdInfo(appSetId, scope);
    }

    @Override
    public AppSetIdInfo[] newArray(int size) {
        return new AppSetIdInfo[size];
    }
}
