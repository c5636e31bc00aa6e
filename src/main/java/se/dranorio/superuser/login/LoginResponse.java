/*
 * Holds the login reply as filled in by Gson, which sets the fields from the JSON keys, so no
 * setters are needed. A missing key leaves its field null, and IsAdmin is kept as a string.
 */
package se.dranorio.superuser.login;

import com.google.gson.annotations.SerializedName;

public class LoginResponse {

    @SerializedName("AuthenticateToken")
    private String authenticateToken;

    @SerializedName("Id")
    private String id;

    @SerializedName("IsAdmin")
    private String isAdmin;

    public String getAuthenticateToken() {
        return authenticateToken;
    }

    public String getId() {
        return id;
    }

    public String getIsAdmin() {
        return isAdmin;
    }
}
