/*
 * Checks both creators against real parcels: a write-then-read round trip, a byte-for-byte
 * rewrite, and a hand-built parcel with an unknown field and a missing one. The written helper
 * rewinds each parcel so the creator reads from the start.
 */
package appset;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Parcel;

import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ParcelablesTest {

    private static Parcel written(android.os.Parcelable parcelable) {
        Parcel parcel = Parcel.obtain();
        parcelable.writeToParcel(parcel, 0);
        // Without rewinding, the read would start at the end of what was just written.
        parcel.setDataPosition(0);
        return parcel;
    }

    @Test
    public void apiStatusReadsBackItsNameAndCode() {
        ApiStatus status = ApiStatus.CREATOR.createFromParcel(written(new ApiStatus("TIMEOUT", 15)));
        assertEquals("TIMEOUT", status.getName());
        assertEquals(15, status.getCode());
    }

    @Test
    public void appSetIdInfoReadBackWritesTheSameBytes() {
        Parcel first = written(new AppSetIdInfo("0f3c-77aa", "developer"));
        Parcel second = written(AppSetIdInfo.CREATOR.createFromParcel(first));
        // Equal bytes show that the read kept both strings in the fields they were written to.
        assertArrayEquals(first.marshall(), second.marshall());
    }

    @Test
    public void readerSkipsUnknownFieldsAndLeavesAbsentOnesEmpty() {
        Parcel parcel = Parcel.obtain();
        int start = SafeParcelWriter.beginObjectHeader(parcel);
        // Field id 7 is unknown to ApiStatusCreator, so it must be skipped.
        SafeParcelWriter.writeInt(parcel, 7, 99);
        SafeParcelWriter.writeInt(parcel, 2, 3);
        SafeParcelWriter.finishObjectHeader(parcel, start);
        // A plain int after the object shows that the reader stops exactly at the object's end and
        // leaves the rest for the caller.
        parcel.writeInt(1234);
        parcel.setDataPosition(0);
        ApiStatus status = ApiStatus.CREATOR.createFromParcel(parcel);
        assertNull(status.getName());
        assertEquals(3, status.getCode());
        assertEquals(1234, parcel.readInt());

        ApiStatus unnamed = ApiStatus.CREATOR.createFromParcel(written(new ApiStatus(null, 8)));
        assertNull(unnamed.getName());
        assertEquals(8, unnamed.getCode());
        assertEquals(2, ApiStatus.CREATOR.newArray(2).length);
    }
}
