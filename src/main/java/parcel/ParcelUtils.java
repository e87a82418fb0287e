/*
 * Reads VersionedParcelable objects back out of Android parcels. readParcelable takes a nested
 * Bundle from the given key, sets this class's class loader on it, and unwraps the ParcelImpl
 * stored in it under "a".
 */
package parcel;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.versionedparcelable.ParcelImpl;
import androidx.versionedparcelable.VersionedParcelable;

/**
 * Utility class for handling parcelable operations.
 */

public class ParcelUtils {

    private ParcelUtils() { }

    public static <T extends VersionedParcelable> T unwrapParcel(Parcelable wrapper) {
        // Only a ParcelImpl wrapper carries a VersionedParcelable; anything else, including null,
        // throws.
        if (wrapper instanceof ParcelImpl) {
            return ((ParcelImpl) wrapper).getVersionedParcel();
        } else {
            throw new IllegalArgumentException("Invalid parcel");
        }
    }

    public static <T extends VersionedParcelable> T readParcelable(Bundle bundle,
            String key) {
        try {
            Bundle data = bundle.getParcelable(key);

            if (data == null) {
                return null;
            }
            data.setClassLoader(ParcelUtils.class.getClassLoader());
            return ParcelUtils.unwrapParcel(data.getParcelable("a"));
        } catch (RuntimeException e) {
            return null;
        }
    }
}
