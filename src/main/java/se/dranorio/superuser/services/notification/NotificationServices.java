/*
 * Client for device registration and beacon-triggered notifications, built on the
 * key-authenticated Retrofit client. Registering and deleting devices use Calls that are enqueued
 * with the caller's Callback. sendNotification runs four dependent requests in order: beacon to
 * user, beacon to object, object to its name, then a POST to the user. A failure at any step ends
 * the returned Single with that error, and the later steps are skipped.
 */
package se.dranorio.superuser.services.notification;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.functions.Function;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

public class NotificationServices {

	private final NotificationClient mApiService;

	public NotificationServices(String baseUrl, String privateKey) {
		mApiService = RetrofitConfigInJava.getClient(baseUrl, privateKey).create(NotificationClient.class);
	}

	/**
	 * enqueue sends the request asynchronously; Retrofit hands HTTP error statuses to onResponse
	 * and passes only transport or conversion failures to onFailure.
	 */
	public void deleteMobileDevice(String mobileDeviceId, Callback<ResponseBody> callback) {
		mApiService.deleteMobileDevice(mobileDeviceId).enqueue(callback);
	}

	public void registerMobileDevice(MobileDevice mobileDevice, Callback<ResponseBody> callback) {
		mApiService.registerMobileDevice(mobileDevice).enqueue(callback);
	}

	/**
	 * For example, a message of "Time for %s" and an object named "Group A" posts "Time for Group
	 * A". The Single emits "success" once the POST completes.
	 */
	public Single<String> sendNotification(final String message, final String beaconId) {
		return mApiService.getUser(beaconId)
				.flatMap(new Function<String, SingleSource<String>>() {
					@Override
					public SingleSource<String> apply(final String userId) {
						return mApiService.getObjectIdFromBeaconId(beaconId)
								.flatMap(new Function<String, SingleSource<String>>() {
									@Override
									public SingleSource<String> apply(final String objectId) {
										return mApiService.getObjectProperty(objectId, "/name");
									}
								})
								.flatMap(new Function<String, SingleSource<String>>() {
									@Override
									public SingleSource<String> apply(String child) {
										// String.replace swaps every literal "%s" occurrence and
										// is not a format call; a message without "%s" is sent
										// unchanged.
										final String msg = message.replace("%s", child);
										// The Completable becomes a Single that emits "success" on
										// completion. Every notification is sent with sound
										// enabled and a badge of 1.
										return mApiService.sendNotification(userId,
												new Notification(msg, true, 1))
												.toSingleDefault("success");
									}
								});
					}
				});
	}

	interface NotificationClient {

		@POST("mobiledevices")
		Call<ResponseBody> registerMobileDevice(@Body MobileDevice mobileDevice);

		@DELETE("mobiledevices/{mobileDeviceId}")
		Call<ResponseBody> deleteMobileDevice(@Path("mobileDeviceId") String mobileDeviceId);

		@GET("beacons/{beaconId}/user")
		Single<String> getUser(@Path("beaconId") String beaconId);

		@GET("beacons/{beaconId}/object")
		Single<String> getObjectIdFromBeaconId(@Path("beaconId") String beaconId);

		@GET("objects/{objectId}/properties/{name}")
		Single<String> getObjectProperty(@Path("objectId") String objectId,
										 @Path("name") String key);

		@POST("users/{name}/notifications")
		Completable sendNotification(@Path("name") String name,
									 @Body  Notification msg);
	}
}
