/*
 * Stand-in for the RongCloud IM SDK's parcel helper (io.rong.common.ParcelUtils), which no registry
 * here serves: writes and reads nullable strings in a Parcel, in order.
 */
package io.rong.common;

import android.os.Parcel;

public class ParcelUtils {

    /** A marker int (1 present, 0 null) precedes each value so null comes back as null. */
    public static void writeToParcel(Parcel out, String value) {
        if (value == null) {
            out.writeInt(0);
        } else {
            out.writeInt(1);
            out.writeString(value);
        }
    }

    public static String readFromParcel(Parcel in) {
        return in.readInt() == 1 ? in.readString() : null;
    }
}
