/*
 * Pulls a versioned parcelable back out of a Bundle, where it sits as a ParcelImpl under key "a"
 * of a nested Bundle; an absent or unreadable entry gives null instead of an exception.
 */
package app.parcel;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.versionedparcelable.ParcelImpl;

public class ParcelableUtils {
	public static <T extends Category> T unwrap(final Parcelable parcelable) {
		if (parcelable instanceof ParcelImpl) {
			return ((ParcelImpl)parcelable).getVersionedParcelable();
		}

		throw new IllegalArgumentException("Invalid parcel");
	}

	public static <T extends Category> T fromBundle(final Bundle bundle, final String fieldName) {
		try {
			final Bundle bearing = (Bundle)bundle.getParcelable(fieldName);
			if (bearing == null) {
				return null;
			}

			bearing.setClassLoader(ParcelableUtils.class.getClassLoader());
			return unwrap(bearing.getParcelable("a"));
		} catch (final RuntimeException ex) {
			// This also catches the IllegalArgumentException from unwrap and any failed cast.
			return null;
		}
	}

	private ParcelableUtils() {
	}
}
