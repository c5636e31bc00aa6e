package se.dranorio.superuser.services.position;

import com.google.gson.annotations.SerializedName;

/**
 * Position of an object, as objects/{id}/pos sends it. The floor is a map id (see Floor).
 */
public class ObjectPosition {

	@SerializedName("Latitude")
	private double latitude;

	@SerializedName("Longitude")
	private double longitude;

	@SerializedName("Floor")
	private int floor;

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public int getFloor() {
		return floor;
	}
}
