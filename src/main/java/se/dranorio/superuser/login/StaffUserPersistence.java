/*
 * Stores the login auth token in private shared preferences so it survives app restarts.
 */
package se.dranorio.superuser.login;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;

public class StaffUserPersistence {

    private static final String AUTH_TOKEN = "auth_token";

    private final SharedPreferences sharedPref;

    public StaffUserPersistence(Context context) {
        // The file is named after this class.
        this.sharedPref = context.getSharedPreferences(StaffUserPersistence.class.getSimpleName(), Context.MODE_PRIVATE);
    }

    /**
     * Removes any key by name, not just the token; apply writes to disk in the background.
     */
    public void clear(String key) {
        sharedPref.edit().remove(key).apply();
    }

    @NonNull
    public String getAuthenticationToken() {
        // Returns an empty string, not null, when no token is saved, so callers test for
        // emptiness.
        return sharedPref.getString(AUTH_TOKEN, "");
    }

    public void saveAuthenticationToken(String token) {
        // apply updates memory at once, so a read right after sees the new token before the disk
        // write finishes.
        sharedPref.edit().putString(AUTH_TOKEN, token).apply();
    }
}
