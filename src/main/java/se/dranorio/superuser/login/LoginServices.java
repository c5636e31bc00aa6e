/*
 * Builds the Retrofit login client once for a given base URL, then sends login requests through
 * it.
 */
package se.dranorio.superuser.login;

import retrofit2.Callback;

import se.dranorio.superuser.services.notification.RetrofitConfigInJava;

public class LoginServices {

    private final LoginClient mApiService;

    public LoginServices(String baseUrl) {
        this.mApiService = RetrofitConfigInJava.getClient(baseUrl).create(LoginClient.class);
    }

    public void login (Login params, Callback<LoginResponse> callback){
        // enqueue sends the request on a background thread and reports the response or failure to
        // the callback instead of returning it.
        mApiService.login(params).enqueue(callback);
    }
}
