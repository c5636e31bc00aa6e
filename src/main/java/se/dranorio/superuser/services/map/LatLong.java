package se.dranorio.superuser.services.map;

import com.google.gson.annotations.SerializedName;

/**
 * A point of a map layout, as the locations endpoint sends it.
 */
public class LatLong {

	@SerializedName("Latitude")
	private double latitude;

	@SerializedName("Longitude")
	private double longitude;

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}
}
