/*
 * Wraps a Retrofit client for map data that is built through the shared factory with the private
 * key. getCenterLatLong fetches two global configuration values and combines them into one LatLng.
 * getMapLocation passes the locations request straight through. Both return Singles, so no request
 * is sent until something subscribes.
 */
package se.dranorio.superuser.services.map;

import com.google.android.gms.maps.model.LatLng;

import io.reactivex.Single;
import io.reactivex.functions.BiFunction;

import java.util.List;

import retrofit2.http.GET;
import retrofit2.http.Path;

import se.dranorio.superuser.services.notification.RetrofitConfigInJava;

public class MapServices {

	private final MapClient mApiService;

	public MapServices(String baseUrl, String privateKey) {
		mApiService = RetrofitConfigInJava.getClient(baseUrl, privateKey).create(MapClient.class);
	}

	public Single<LatLng> getCenterLatLong() {
		// zip subscribes to both lookups and waits for both values; if either request fails, the
		// combined Single fails with that error.
		return Single.zip(mApiService.getGlobalConfiguration("maps/center/latitude"),
				mApiService.getGlobalConfiguration("maps/center/longitude"),
				new BiFunction<String, String, LatLng>() {
			@Override
			public LatLng apply(String latString, String longString) {
				// If either string is not a number, latLng stays null, and RxJava 2 signals a null
				// result from the zipper as an error instead of emitting it.
				LatLng latLng = null;
				try {
					double lat = Double.parseDouble(latString);
					double lng = Double.parseDouble(longString);
					latLng = new LatLng(lat, lng);
				} catch (NumberFormatException ignored) {}
				return latLng;
			}
		});

	}

	public Single<List<LocationResponse>> getMapLocation() {
		return mApiService.getMapLocation();
	}

	interface MapClient {

		@GET("configuration/global/{key}")
		Single<String> getGlobalConfiguration(@Path("key") String key);

		@GET("locations/maps")
		Single<List<LocationResponse>> getMapLocation();

	}

}
