/*
 * Request body for the login call; Gson writes its fields under the keys Id, Password and
 * ExpirationTime.
 */
package se.dranorio.superuser.login;

import com.google.gson.annotations.SerializedName;

import se.dranorio.superuser.utils.TimeUtils;

public class Login {
    @SerializedName("Id")
    private final String id;

    @SerializedName("Password")
    private String password;

    @SerializedName("ExpirationTime")
    private long expirationTime;

    /**
     * The expiry is taken from TimeUtils once, at construction, so an object built early keeps
     * that earlier expiry.
     */
    public Login(String password){
        this.id = "account@service.example";
        this.password = password;
        this.expirationTime = TimeUtils.getLoginExpirationTimeInSec();
    }
}
