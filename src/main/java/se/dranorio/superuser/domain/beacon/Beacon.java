/*
 * Represents a detected beacon: a fixed BeaconId plus a mutable display name and age, passed
 * between Android components as a Parcelable. The type, wristband and mobile checks all delegate
 * to the id, so they depend only on how the id string was built.
 */
package se.dranorio.superuser.domain.beacon;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

public final class Beacon implements Parcelable {

    public static final Parcelable.Creator<Beacon> CREATOR = new Parcelable.Creator<Beacon>() {

        @Override
        public Beacon createFromParcel(Parcel source) {
            return new Beacon(source);
        }

        @Override
        public Beacon[] newArray(int size) {
            return new Beacon[size];
        }
    };

    private final BeaconId id;
    private String name;
    private int age;


    /**
     * Reads fields in the order writeToParcel writes them (id, name, age); changing one order
     * without the other misreads every later field.
     */
    protected Beacon(Parcel in) {
        this.id = new BeaconId(in);
        this.name = in.readString();
        this.age = in.readInt();
    }

    /**
     * Create Beacon instance directly from already existing BeaconId and other data.
     */
    public Beacon(@NonNull BeaconId id, String name, int age) {
        this.id = id;
        this.name = name;
        this.age = age;
    }


    @Override
    public final int describeContents() {
        return 0;
    }

    public final int getAge() {
        return age;
    }

    /**
     * Unknown majors fall back to ACTIVE_WRISTBAND.
     */
    public final BeaconType getBeaconType() {
        return BeaconType.valueOf(id.major());
    }

    @NonNull
    public final BeaconId getId() {
        return id;
    }

    public final String getName() {
        return name;
    }

    public final String getRawId() {
        return getId().value();
    }

    /**
     * Anything not marked inactive counts as active, including mobile devices and unknown types.
     */
    public final boolean isActive() {
        return !isInactiveWristband();
    }

    public final boolean isActiveWristband() {
        return id.isActiveWristband();
    }

    public final boolean isInactiveWristband() {
        return id.isInactiveWristband();
    }

    public final boolean isMobileDevice() {
        return id.isMobileDevice();
    }

    /**
     * Compares ids only; name and age are ignored, and null gives false.
     */
    public final boolean isSame(Beacon beacon) {
        return beacon != null && this.id.equals(beacon.id);
    }

    public final void setAge(int age) {
        this.age = age;
    }

    public final void setName(String name) {
        this.name = name;
    }

    @Override
    public final String toString() {
        // Falls back to the raw id string when no name has been set.
        return name != null ? name : id.toString();
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        id.writeToParcel(dest);
        dest.writeString(name);
        dest.writeInt(age);
    }
}
