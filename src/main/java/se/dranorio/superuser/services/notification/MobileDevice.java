/*
 * Request body for device registration: Gson writes the fixed application and platform values
 * together with the given id.
 */
package se.dranorio.superuser.services.notification;

import com.google.gson.annotations.SerializedName;

public class MobileDevice {

	@SerializedName("Application")
	private final String application;
	@SerializedName("Platform")
	private final String platform;
	@SerializedName("Id")
	private String deviceId;

	public MobileDevice(String deviceId) {
		this.application = "exploria_staff";
		this.platform = "android";
		this.deviceId = deviceId;
	}

}
