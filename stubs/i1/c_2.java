package i1;

import android.os.Parcel;

/**
 * Stand-in for the outside library's Parcel field writer. An object is an int holding the byte
 * length of its fields, then the fields; each field is its int id, the int byte length of its
 * value, then the value. {@link b_2} reads it back.
 */
public final class c_2 {

    /** Begins an object; returns its start, to be handed to {@link #b}. */
    public static int a(Parcel parcel) {
        parcel.writeInt(0);
        return parcel.dataPosition();
    }

    /** Closes the object begun at start by recording its length. */
    public static void b(Parcel parcel, int start) {
        int end = parcel.dataPosition();
        parcel.setDataPosition(start - 4);
        parcel.writeInt(end - start);
        parcel.setDataPosition(end);
    }

    /** Writes a string field; a null value writes an empty field only when writeNull is set. */
    public static void m(Parcel parcel, int id, String value, boolean writeNull) {
        if (value == null && !writeNull) {
            return;
        }
        int start = beginField(parcel, id);
        if (value != null) {
            parcel.writeString(value);
        }
        b(parcel, start);
    }

    /** Writes an int field. */
    public static void h(Parcel parcel, int id, int value) {
        int start = beginField(parcel, id);
        parcel.writeInt(value);
        b(parcel, start);
    }

    private static int beginField(Parcel parcel, int id) {
        parcel.writeInt(id);
        return a(parcel);
    }
}
