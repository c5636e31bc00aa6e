/*
 * Stand-in for Google Maps (com.google.android.gms.maps), whose drawing lives in Google Play services:
 * it draws nothing and keeps what the app hands it, so that a test or a run can read it back.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdate {

    private final CameraPosition position;

    CameraUpdate(CameraPosition position) {
        this.position = position;
    }

    CameraPosition apply() {
        return position;
    }
}
