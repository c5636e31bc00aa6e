/*
 * Mutable holder for one object: getObjects fills in its id, name and age, and getObjectPosition
 * later attaches a position to the same instance.
 */
package se.dranorio.superuser.services.position;

public class ObjectData {

	/**
	 * Stays null unless an "/age" property was found.
	 */
	private String mAge = null;
	private String mName;
	private String mObjectId;
	/**
	 * Stays null until a position request succeeds.
	 */
	private ObjectPosition mObjectPosition = null;

	public ObjectData() {}

	public String getAge() {
		return mAge;
	}

	public String getName() {
		return mName;
	}

	public String getObjectId() {
		return mObjectId;
	}

	public ObjectPosition getObjectPosition() {
		return mObjectPosition;
	}

	public void setAge(String age) {
		this.mAge = age;
	}

	public void setName(String name) {
		this.mName = name;
	}

	public void setObjectId(String objectId) {
		this.mObjectId = objectId;
	}

	public void setObjectPosition(ObjectPosition objectPosition) {
		this.mObjectPosition = objectPosition;
	}
}
