/*
 * Maps the beacon kinds to the major numbers encoded in beacon ids.
 */
package se.dranorio.superuser.domain.beacon;

public enum BeaconType {

    INACTIVE_WRISTBAND(-1),

    ACTIVE_WRISTBAND(2),

    MOBILE_DEVICE(3);


    private final int major;


    BeaconType(int major) {
        this.major = major;
    }


    /**
     * Searches the constants in order. Any unmatched major, such as 7, falls back to
     * ACTIVE_WRISTBAND, so this never returns null.
     */
    public static BeaconType valueOf(int major) {

        for (BeaconType type : values()) {
            if (type.getMajor() == major) {
                return type;
            }
        }
        // default type if no major matched
        return ACTIVE_WRISTBAND;
    }


    public final int getMajor() {
        return major;
    }
}
