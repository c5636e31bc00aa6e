/*
 * Builds Retrofit instances whose OkHttp clients stamp fixed client-identification headers on
 * every request. Each instance uses Gson conversion and an RxJava 2 adapter that subscribes on the
 * io scheduler. The keyless variant logs full bodies; the keyed variant also sends the
 * authentication token and logs only basic request lines. Each getClient call builds a new
 * OkHttpClient and Retrofit, and nothing is cached.
 */
package se.dranorio.superuser.services.notification;

import android.support.annotation.NonNull;

import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

import io.reactivex.schedulers.Schedulers;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitConfigInJava {

	/**
	 * Keyless client: BODY-level logging prints headers and bodies for every request and response.
	 */
	private static OkHttpClient client() {
		HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
		// set your desired log level
		logging.setLevel(HttpLoggingInterceptor.Level.BODY);

		Interceptor headerInterceptor = new Interceptor() {
			@Override
			public Response intercept(Chain chain) throws IOException {
				Request originalRequest = chain.request();
				// header() replaces any existing value with the same name, so the fixed values
				// always win over headers set on the request.
				Request.Builder builder = originalRequest.newBuilder()
						.header("X-Client", "exploria-staff-android")
						.header("X-Client-Version", "1.2.3")
						.header("X-Api-Version", "3")
						.method(originalRequest.method(), originalRequest.body());
				Request newRequest = builder.build();
				return chain.proceed(newRequest);
			}
		};

		// Application interceptors run in the order they are added, so the logger sees the request
		// after the headers have been applied.
		return new OkHttpClient.Builder()
				.addInterceptor(headerInterceptor)
				.addInterceptor(logging)
				.build();
	}

	private static OkHttpClient client(@NonNull final String privateKey) {
		HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
		// headers are not logged so the authentication token stays out of the log
		logging.setLevel(HttpLoggingInterceptor.Level.BASIC);

		Interceptor headerInterceptor = new Interceptor() {
			@Override
			public Response intercept(@NonNull Chain chain) throws IOException {
				Request originalRequest = chain.request();
				// privateKey is captured once and attached to every request made by this client.
				Request.Builder builder = originalRequest.newBuilder()
						.header("X-Client", "exploria-staff-android")
						.header("X-Client-Version", "1.2.3")
						.header("X-Authenticate-Token", privateKey)
						.header("X-Api-Version", "3")
						.method(originalRequest.method(), originalRequest.body());
				Request newRequest = builder.build();
				return chain.proceed(newRequest);
			}
		};

		return new OkHttpClient.Builder()
				.addInterceptor(headerInterceptor)
				.addInterceptor(logging)
				.build();
	}

	/**
	 * Retrofit requires the base URL to end with "/", otherwise the builder throws
	 * IllegalArgumentException. The io scheduler makes subscriptions run off the caller's thread,
	 * and results arrive there unless the caller adds observeOn.
	 */
	public static Retrofit getClient(String baseUrl) {
		return new Retrofit.Builder()
				.baseUrl(baseUrl)
				.client(client())
				.addConverterFactory(GsonConverterFactory.create())
				.addCallAdapterFactory(RxJava2CallAdapterFactory.createWithScheduler(Schedulers.io()))
				.build();
	}

	public static Retrofit getClient(@NonNull String baseUrl, @NonNull final String privateKey) {
		return new Retrofit.Builder()
				.baseUrl(baseUrl)
				.client(client(privateKey))
				.addConverterFactory(GsonConverterFactory.create())
				.addCallAdapterFactory(RxJava2CallAdapterFactory.createWithScheduler(Schedulers.io()))
				.build();
	}
}
