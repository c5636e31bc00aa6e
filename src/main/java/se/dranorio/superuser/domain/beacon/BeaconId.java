/*
 * Wraps a beacon identifier held as one hex string: an eight-character type prefix, then four hex
 * digits of major and four of minor. Major and minor are decoded from fixed offsets on demand, and
 * the type checks pass the decoded major through BeaconType. An inactive wristband id is marked by
 * a leading '-' instead, and every accessor checks that mark first because such ids do not follow
 * the fixed layout.
 */
package se.dranorio.superuser.domain.beacon;

import android.os.Parcel;
import android.support.annotation.NonNull;

import java.util.Locale;

import se.dranorio.superuser.utils.Bytes;
import se.dranorio.superuser.utils.Hex;

public final class BeaconId {

    private static final int    INACTIVE_WRISTBAND_MAJOR = -1;
    private static final int    INACTIVE_WRISTBAND_MINOR = -1;
    /**
     * Offsets into the id string: the prefix is 0-7, the major 8-11 and the minor 12-15.
     */
    private static final int    SHORT_HEX_STRING_LENGTH = 4;
    private static final int    MAJOR_START = 8;
    private static final int    MINOR_START = MAJOR_START + SHORT_HEX_STRING_LENGTH;

    private static final String DEFAULT_PREFIX         = "12000000";

    private static final String MOBILE_DEVICE_PREFIX   = "13000000";

    private final String id;


    public BeaconId(int major, int minor) {

        // Example: major 3 maps to MOBILE_DEVICE and gets prefix 13000000, major 2 gets 12000000,
        // and a negative major gets only '-'. Lowercasing keeps ids built here in one case.
        this((getPrefix(major) + encodeHex(major, SHORT_HEX_STRING_LENGTH) + encodeHex(minor, SHORT_HEX_STRING_LENGTH)).toLowerCase(Locale.US));
    }

    public BeaconId(Parcel input) {
        this(input.readString());
    }

    /**
     * Internal constructor given already composed hex string with no checks.
     * ATTENTION: for internal use for already known valid String value.
     */
    private BeaconId(@NonNull String value) {
        this.id = value;
    }

    BeaconId(BeaconType type, int shortId) { this(type.getMajor(), shortId); }

    /**
     * Halves the character count because each byte is two hex digits.
     */
    private static String encodeHex(int value, int byteBufferSize) { return Hex.encodeHex(Bytes.fromInt(value, byteBufferSize / 2), false); }

    public static BeaconId forInactive(String id) {
        // Prepends the '-' mark, so value() on the result returns the given string.
        return id != null ? from("-" + id) : null;
    }

    /** Returns null if the passed id is null */
    public static BeaconId from(String id) {
        return id != null ? new BeaconId(id) : null;
    }

    private static String getPrefix(int major) {

        if (major < 0) {
            return "-";
        }
        else if (BeaconType.valueOf(major) == BeaconType.MOBILE_DEVICE) {
            return MOBILE_DEVICE_PREFIX;
        }
        else {
            return DEFAULT_PREFIX;
        }
    }

    @Override
    public final boolean equals(Object o) {

        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        BeaconId beaconId = (BeaconId) o;

        return id.equals(beaconId.id);
    }

    @Override
    public final int hashCode() {
        return id.hashCode();
    }

    public final boolean isActiveWristband() { return BeaconType.valueOf(major()) == BeaconType.ACTIVE_WRISTBAND; }

    public final boolean isInactiveWristband() {
        return id.charAt(0) == '-';
    }

    public final boolean isMobileDevice() { return BeaconType.valueOf(major()) == BeaconType.MOBILE_DEVICE; }

    public final int major() {
        // Inactive ids return -1 without parsing, since the '-' shifts every offset.
        return isInactiveWristband() ? INACTIVE_WRISTBAND_MAJOR : Bytes.toInt(Hex.decodeHex(id.substring(MAJOR_START, MAJOR_START + SHORT_HEX_STRING_LENGTH)));
    }

    public final int minor() {
        return isInactiveWristband() ? INACTIVE_WRISTBAND_MINOR : Bytes.toInt(Hex.decodeHex(id.substring(MINOR_START, MINOR_START + SHORT_HEX_STRING_LENGTH)));
    }

    @Override
    public final String toString() {
        return id;
    }

    /**
     * An inactive id decodes to major -1, which is INACTIVE_WRISTBAND, so its '-' is stripped;
     * other ids are returned whole.
     */
    @NonNull
    public final String value() { return BeaconType.valueOf(major()) == BeaconType.INACTIVE_WRISTBAND ? id.substring(1) : id; }

    public final void writeToParcel(Parcel out) {
        out.writeString(id);
    }
}
