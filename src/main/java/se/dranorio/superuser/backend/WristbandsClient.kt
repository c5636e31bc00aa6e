/*
 * Declares the Retrofit API for beacons, mobile devices and users. It lists, reads, creates and
 * deletes beacons, reads and sets virtual params on beacons and users, and posts device
 * notifications. Rx return types go through the RxJava2 adapter, while getBeaconCall returns a
 * plain Call for synchronous or callback use.
 */
package se.dranorio.superuser.backend

import io.reactivex.Completable
import io.reactivex.Single
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path

interface WristbandsClient {
    @GET("beacons")
    fun getBeacons(): Single<List<String>>

    @GET("beacons/{beaconId}")
    fun getBeaconSingle(@Path("beaconId") beaconId: String): Single<Beacon>

    /**
     * Same endpoint as getBeaconSingle. Here a non-2xx reply gives a Response with a null body
     * instead of an error.
     */
    @GET("beacons/{beaconId}")
    fun getBeaconCall(@Path("beaconId") beaconId: String): Call<Beacon?>

    @POST("beacons/{beaconId}")
    fun createBeacon(@Path("beaconId") beaconId: String): Completable

    @GET("beacons/{beaconId}/virtual")
    fun getBeaconVirtualParams(@Path("beaconId") beaconId: String): Single<List<VirtualParam>>

    /**
     * key is not encoded here, unlike the user variant, so a "/" in it is escaped to %2F. The
     * String body passes through the Gson converter.
     */
    @PUT("beacons/{beaconId}/virtual/{key}")
    fun updateBeaconVirtualParam(@Path("beaconId") beaconId: String, @Path("key") key: String, @Body value: String): Completable

    @DELETE("beacons/{beaconId}")
    fun deleteBeacon(@Path("beaconId") beaconId: String): Completable

    // Device handling
    @GET("mobiledevices")
    fun getMobileDevices(): Single<List<String>>

    @POST("mobiledevices/{mobileDeviceId}/notifications")
    fun sendNotification(@Path("mobileDeviceId") mobileDeviceId: String, @Body value: String): Completable

    // User handling
    @GET("users/{name}/virtual")
    fun getUserVirtualParams(@Path("name") name: String): Single<List<VirtualParam>>

    /**
     * encoded = true keeps slashes, so a key such as "children/3/name" stays a multi-segment path.
     */
    @PUT("users/{name}/virtual/{key}")
    fun updateUserVirtualParam(@Path("name") name: String, @Path(value = "key", encoded = true) key: String, @Body value: String): Completable

    @DELETE("users/{name}/virtual/{key}")
    fun deleteUserVirtualParam(@Path("name") name: String, @Path(value = "key", encoded = true) key: String): Completable
}
