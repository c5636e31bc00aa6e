/*
 * Gson-mapped holder for one location entry. Each field is filled from the JSON property named in
 * its annotation, and the getters return values exactly as deserialized, with no checks or
 * defaults of their own. A property missing from the response leaves its field at the Java
 * default: 0 for numbers and null for objects.
 */
package se.dranorio.superuser.services.map;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Location entry as returned by the locations endpoint.
 */

public class LocationResponse {

	@SerializedName("Bearing")
	private double mBearing;

	/**
	 * The element type is Object, so Gson fills the list with its own generic values (maps, lists,
	 * strings or doubles), and callers must cast them.
	 */
	@SerializedName("Boundary")
	private List<Object> mBoundary;

	@SerializedName("BuildingId")
	private int mBuildingId;

	@SerializedName("Description")
	private String mDescription;

	@SerializedName("Floor")
	private String mFloor;

	@SerializedName("Id")
	private int mId;

	@SerializedName("Name")
	private String mName;

	@SerializedName("Origo")
	private LatLong mOrigo;

	@SerializedName("Tiles")
	private String mTiles;

	@SerializedName("YAxis")
	private LatLong mYAxis;

	public double getBearing() {
		return mBearing;
	}

	public List<Object> getBoundary() {
		return mBoundary;
	}

	public int getBuildingId() {
		return mBuildingId;
	}

	public String getDescription() {
		return mDescription;
	}

	public String getFloor() {
		return mFloor;
	}

	public int getId() {
		return mId;
	}

	public String getName() {
		return mName;
	}

	public LatLong getOrigoLatLong() {
		return mOrigo;
	}

	public String getTiles() {
		return mTiles;
	}

	public LatLong getYAxis() {
		return mYAxis;
	}
}
