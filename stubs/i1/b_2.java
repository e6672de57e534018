package i1;

import android.os.Parcel;

/**
 * Stand-in for the outside library's Parcel field reader: reads back what {@link c_2} wrote.
 */
public final class b_2 {

    /** Begins reading an object; returns the position where its fields end. */
    public static int a(Parcel parcel) {
        int length = parcel.readInt();
        return parcel.dataPosition() + length;
    }

    /** Reads the next field's id; its length and value follow. */
    public static int b(Parcel parcel) {
        return parcel.readInt();
    }

    /** Reads a string field's value; an empty field is null. */
    public static String c(Parcel parcel) {
        return a(parcel) == parcel.dataPosition() ? null : parcel.readString();
    }

    /** Reads an int field's value. */
    public static int d(Parcel parcel) {
        parcel.readInt();
        return parcel.readInt();
    }

    /** Skips a field this reader does not know. */
    public static void e(Parcel parcel) {
        parcel.setDataPosition(a(parcel));
    }
}
