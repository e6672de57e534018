package i1;

import android.os.Parcelable;

/**
 * Stand-in for the outside library's Parcelable base class: its objects describe no special
 * contents.
 */
public abstract class a_2 implements Parcelable {

    @Override
    public final int describeContents() {
        return 0;
    }
}
