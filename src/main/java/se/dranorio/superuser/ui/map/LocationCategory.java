/*
 * The five marker categories that can be filtered; valueAt maps an index to a category by
 * declaration order.
 */
package se.dranorio.superuser.ui.map;

import android.support.annotation.CheckResult;
import android.support.annotation.NonNull;

public enum LocationCategory {
    POSITIONS,
    SERVICES,
    FOOD,
    ACTIVITIES,
    WC;

    private int bitMask() {
        return 1 << ordinal();
    }

    @NonNull @CheckResult
    public static LocationCategory valueAt(int index) {
        // Valid indexes run from 0 to 4; any other index throws ArrayIndexOutOfBoundsException.
        return LocationCategory.values()[index];
    }
}
