/*
 * An immutable camera target, made of a position and a zoom level, that converts to a map
 * CameraUpdate and can be written to and read back from a Parcel.
 */
package se.dranorio.superuser.ui.map;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;

public final class CameraView implements Parcelable {
    /**
     * Shared preset at zoom level 10; the instance is immutable, so it can be reused freely.
     */
    public static final CameraView STOCKHOLM = new CameraView(59.3264167, 17.9556123, 10);

    private final LatLng position;
    private final float zoom;

    public CameraView(double latitude, double longitude, float zoom) {
        this(new LatLng(latitude, longitude), zoom);
    }

    public CameraView(LatLng position, float zoom) {
        this.position = position;
        this.zoom = zoom;
    }

    /**
     * Reads the fields in the same order writeToParcel writes them, position then zoom; changing
     * one order without the other breaks restored views.
     */
    protected CameraView(Parcel in) {
        position = in.readParcelable(LatLng.class.getClassLoader());
        zoom = in.readFloat();
    }

    public final CameraUpdate cameraUpdate() {
        return CameraUpdateFactory.newLatLngZoom(position, zoom);
    }

    @Override
    public final int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(position, flags);
        dest.writeFloat(zoom);
    }

    /**
     * Required by the Parcelable contract to rebuild instances, and arrays of them, from a Parcel.
     */
    public static final Creator<CameraView> CREATOR = new Creator<CameraView>() {
        @Override
        public final CameraView createFromParcel(Parcel in) {
            return new CameraView(in);
        }

        @Override
        public final CameraView[] newArray(int size) {
            return new CameraView[size];
        }
    };
}
