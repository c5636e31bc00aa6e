/*
 * Creates mobile-device beacon ids whose minor comes from one clock-seeded random generator shared
 * by all calls.
 */
package se.dranorio.superuser.domain.beacon;

import java.util.Date;
import java.util.Random;

public class BeaconIdFactory {

    private static final Random RANDOM = new Random(new Date().getTime());


    private BeaconIdFactory() {
        // prevent class instantiation
    }


    public static BeaconId createForMobileDevice() {
        return new BeaconId(BeaconType.MOBILE_DEVICE, RANDOM.nextInt());
    }
}
