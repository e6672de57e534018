package appset;

import android.os.Parcel;
import android.os.Parcelable;

import i1.b_2;

/**
 * Reads back an ApiStatus as its writeToParcel wrote it: the name under field id 1, the code
 * under 2.
 */
final class ApiStatusCreator implements Parcelable.Creator<ApiStatus> {

    @Override
    public ApiStatus createFromParcel(Parcel source) {
        int end = b_2.a(source);
        String name = null;
        int code = 0;
        while (source.dataPosition() < end) {
            switch (b_2.b(source)) {
                case 1: name = b_2.c(source); break;
                case 2: code = b_2.d(source); break;
                default: b_2.e(source);
            }
        }
        return new ApiStatus(name, code);
    }

    @Override
    public ApiStatus[] newArray(int size) {
        return new ApiStatus[size];
    }
}
