package appset;

import android.os.Parcel;
import android.os.Parcelable;

import i1.a_2;
import i1.c_2;

/**
 * Parcelable status carrying a name and an integer code.
 */
public final class ApiStatus extends a_2 {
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
        // Fields are written under ids 1 (name) and 2 (code); readers depend on these ids.
        int start = c_2.a(dest);
        c_2.m(dest, 1, name, false);
        c_2.h(dest, 2, code);
        c_2.b(dest, start);
    }
}
