package se.dranorio.superuser.utils;

import java.util.concurrent.TimeUnit;

public final class TimeUtils {

    /**
     * How long a login stays valid: one working day.
     */
    private static final long LOGIN_VALIDITY_IN_SEC = TimeUnit.HOURS.toSeconds(12);

    private TimeUtils() {
    }

    /**
     * The moment, in seconds since the epoch, at which a login made now expires.
     */
    public static long getLoginExpirationTimeInSec() {
        return TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis()) + LOGIN_VALIDITY_IN_SEC;
    }
}
