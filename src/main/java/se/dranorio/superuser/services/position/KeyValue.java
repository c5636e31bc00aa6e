package se.dranorio.superuser.services.position;

import com.google.gson.annotations.SerializedName;

/**
 * One property of an object, as objects/{id}/properties sends it.
 */
public class KeyValue {

	@SerializedName("Key")
	private String key;

	@SerializedName("Value")
	private String value;

	public String getKey() {
		return key;
	}

	public String getValue() {
		return value;
	}
}
