/*
 * Declares the Retrofit endpoint that POSTs a Login body to the path login, relative to the base
 * URL.
 */
package se.dranorio.superuser.login;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface LoginClient {

    @POST("login")
    Call<LoginResponse> login(@Body Login params);

}
