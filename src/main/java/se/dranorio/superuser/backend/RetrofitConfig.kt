/*
 * Builds the Retrofit client for the wristbands API. The OkHttpClient first stamps client,
 * version, token and API-version headers on every request, then logs full traffic. Retrofit adds
 * Gson conversion and RxJava2 adapters that subscribe on the io scheduler. CustomConverter
 * separately parses tile-bounds JSON and first removes a callback wrapper.
 */
package se.dranorio.superuser.backend

import com.google.gson.Gson
import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import io.reactivex.schedulers.Schedulers
import kotlin.io.readText
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.ResponseBody
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Converter
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import se.dranorio.superuser.ui.map.FloorTileRange

object RetrofitConfig {
    private fun client(xAuthenticateToken: String): OkHttpClient {
        val logging = HttpLoggingInterceptor()
        // BODY level logs request and response lines, headers and full bodies.
        logging.level = HttpLoggingInterceptor.Level.BODY

        val addHeaderInterceptor = Interceptor { chain ->
            val request = chain.request()

            // header() replaces any existing value with the same name, so these four values
            // override headers set on the call. The method and body are copied unchanged.
            val newRequest = request.newBuilder()
                    .header("X-Client", "exploria-staff-android")
                    .header("X-Client-Version", "1.2.3")
                    .header("X-Authenticate-Token", xAuthenticateToken)
                    .header("X-Api-Version", "3")
                    .method(request.method(), request.body())
                    .build()

            chain.proceed(newRequest)
        }

        // The header interceptor runs first, so the logging interceptor sees the request with the
        // added headers.
        return OkHttpClient.Builder().addInterceptor(addHeaderInterceptor).addInterceptor(logging).build()
    }

    /**
     * If baseUrl has path segments it must end in "/", or Retrofit.Builder throws. Rx calls
     * subscribe on Schedulers.io() by default.
     */
    private fun retrofit(baseUrl: String, xAuthenticateToken: String): Retrofit = Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(client(xAuthenticateToken))
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.createWithScheduler(Schedulers.io()))
            .build()

    /**
     * Each call builds a new OkHttpClient and Retrofit, so the returned client sends this
     * authToken for its whole life.
     */
    fun wristbandsClient(serverUrl: String, authToken: String): WristbandsClient {
        return retrofit(serverUrl, authToken).create(WristbandsClient::class.java)
    }

    class CustomConverter(private val gson: Gson): Converter<ResponseBody, FloorTileRange> {
        private val STAGING_WRAPPER = "bounderies_callback("

        override fun convert(value: ResponseBody): FloorTileRange {
            // Reads the whole body into one string, decoded with the body's charset.
            var json = value.charStream().readText()
            // Strip the JSONP-style callback wrapper if present
            if (json.startsWith(STAGING_WRAPPER)) {
                // Drops the prefix and the final character, the closing parenthesis. For example,
                // "bounderies_callback({...})" becomes "{...}".
                json = json.substring(STAGING_WRAPPER.length, json.length - 1)
            }
            return gson.fromJson(json, FloorTileRange::class.java)
        }

    }
}
