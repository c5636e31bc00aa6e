/*
 * Resolves a beacon to its user's objects and their positions. getObjects goes from beacon to user
 * id, then to object ids, then to each object's properties, which are turned into ObjectData.
 * getObjectPosition then adds a position to each entry of such a list. Per-object failures are
 * absorbed, so each object keeps an entry, but a failed user or object-list lookup fails the whole
 * Single. flatMap merges results as they finish, so list order can differ from input order.
 */
package se.dranorio.superuser.services.position;

import android.support.annotation.Nullable;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.functions.Function;

import java.util.List;

import retrofit2.http.GET;
import retrofit2.http.Path;

import se.dranorio.superuser.services.notification.RetrofitConfigInJava;

public class PositionService {

	private final PositionClient mApiService;

	public PositionService(String baseUrl, String privateKey) {
		mApiService = RetrofitConfigInJava.getClient(baseUrl, privateKey).create(PositionClient.class);
	}

	/**
	 * Null (a failed request) or an empty list yields the name "Parent". Otherwise only the
	 * "/name" and "/age" keys are read, and a later duplicate overrides an earlier one. For
	 * example, [("/name","Box 7"), ("/color","red")] gives the name "Box 7" and a null age, and a
	 * list without "/name" leaves the name null.
	 */
	private ObjectData getObjectData(String objectId, @Nullable List<KeyValue> keyValue) {
		ObjectData objectData = new ObjectData();
		objectData.setObjectId(objectId);
		if (keyValue == null) {
			objectData.setName("Parent");
		} else if (keyValue.size() > 0) {
			for (KeyValue key : keyValue) {
				if (key.getKey().equals("/name")) {
					objectData.setName(key.getValue());
				} else if (key.getKey().equals("/age")) {
					objectData.setAge(key.getValue());
				}
			}
		} else {
			objectData.setName("Parent");
		}
		return objectData;
	}

	/**
	 * Updates the given ObjectData instances in place, so the caller's list sees the positions
	 * too. A failed request returns the item unchanged, keeping its earlier position. An empty
	 * input list yields an empty list.
	 */
	public Single<List<ObjectData>> getObjectPosition(List<ObjectData> objects) {
		return Observable.fromIterable(objects)
				.flatMap(new Function<ObjectData, ObservableSource<ObjectData>>() {
					@Override
					public ObservableSource<ObjectData> apply(final ObjectData objectData) {
						return mApiService.getObjectPosition(objectData.getObjectId())
								.map(new Function<ObjectPosition, ObjectData>() {
									@Override
									public ObjectData apply(ObjectPosition objectPosition) {
										objectData.setObjectPosition(objectPosition);
										return objectData;
									}
								})
								.onErrorReturnItem(objectData);
					}
				})
				.toList();
	}

	public Single<List<ObjectData>> getObjects(String beaconId) {
		return mApiService.getUser(beaconId)
				.flatMap(new Function<String, SingleSource<List<String>>>() {
					@Override
					public SingleSource<List<String>> apply(String userId) {
						return mApiService.getUserObjects(userId);
					}
				})
				.flatMap(new Function<List<String>, SingleSource<List<ObjectData>>>() {
					@Override
					public SingleSource<List<ObjectData>> apply(List<String> objects) {
						// Property requests for all objects run concurrently, and toList emits
						// only after every one has finished.
						return Observable.fromIterable(objects)
								.flatMap(new Function<String, ObservableSource<ObjectData>>() {
									@Override
									public ObservableSource<ObjectData> apply(final String objectId) {
										// The fallback item is built eagerly, when this chain is
										// assembled, and not only when the request fails.
										return mApiService.getObjectProperties(objectId)
												.map(new Function<List<KeyValue>, ObjectData>() {
													@Override
													public ObjectData apply(List<KeyValue> keyValue) {
														return getObjectData(objectId, keyValue);
													}
												})
												.onErrorReturnItem(getObjectData(objectId, null));
									}
								})
								.toList();
					}
				});
	}

	interface PositionClient {

		@GET("beacons/{beaconId}/user")
		Single<String> getUser(@Path("beaconId") String beaconId);

		@GET("users/{name}/objects")
		Single<List<String>> getUserObjects(@Path("name") String name);

		@GET("objects/{objectId}/pos")
		Observable<ObjectPosition> getObjectPosition(@Path("objectId") String objectId);

		@GET("objects/{objectId}/properties/name")
		Single<String> getObjectName(@Path("objectId") String objectId);

		@GET("objects/{objectId}/properties")
		Observable<List<KeyValue>> getObjectProperties(@Path("objectId") String objectId);
	}

}
