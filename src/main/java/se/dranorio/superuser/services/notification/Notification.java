/*
 * Body for a user's notification POST; Gson writes the alert text, sound flag and badge count
 * under lowercase names.
 */
package se.dranorio.superuser.services.notification;

import com.google.gson.annotations.SerializedName;

public class Notification {

	@SerializedName("alert")
	private String alert;
	@SerializedName("sound")
	private boolean sound;
	@SerializedName("badge")
	private int badge;

	public Notification(String alert, boolean sound, int badge) {
		this.alert = alert;
		this.sound = sound;
		this.badge = badge;
	}
}
