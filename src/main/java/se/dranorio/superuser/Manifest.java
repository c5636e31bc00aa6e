/*
 * Holds the app's custom permission name as a string constant.
 */
package se.dranorio.superuser;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "se.dranorio.superuser.permission.C2D_MESSAGE";
    }
}
