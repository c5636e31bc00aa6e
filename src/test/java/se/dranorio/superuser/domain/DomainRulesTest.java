package se.dranorio.superuser.domain;

import static java.util.Arrays.asList;
import static java.util.Collections.emptyList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import se.dranorio.superuser.backend.VirtualParam;
import se.dranorio.superuser.domain.beacon.BeaconId;
import se.dranorio.superuser.domain.wristbands.VirtualParamService;
import se.dranorio.superuser.domain.wristbands.Wristband;

/** The rules the wristband jobs rest on: beacon ids, child ids and virtual params, tokens. */
public class DomainRulesTest {

    @Test
    public void beaconIdsCarryTheirMajorAndMinorAsHex() {
        BeaconId wristband = new BeaconId(2, 0x1f05);
        assertEquals("1200000000021f05", wristband.toString());
        assertEquals(2, wristband.major());
        assertEquals(0x1f05, wristband.minor());
        assertTrue(wristband.isActiveWristband());

        BeaconId device = new BeaconId(3, 0xfffe);
        assertEquals("130000000003fffe", device.toString());
        assertEquals(0xfffe, device.minor());
        assertTrue(device.isMobileDevice());

        BeaconId returned = BeaconId.forInactive("1100a1b2c3d4e5f6");
        assertTrue(returned.isInactiveWristband());
        assertEquals(-1, returned.major());
        assertEquals("1100a1b2c3d4e5f6", returned.value());
    }

    @Test
    public void nextChildIdFollowsTheLargestNamedOne() {
        assertEquals("0", VirtualParamService.INSTANCE.getNextId(emptyList()));
        assertEquals("5", VirtualParamService.INSTANCE.getNextId(asList(
                new VirtualParam("/children/0/name", "Anna"),
                new VirtualParam("/children/4/name", "Olle"),
                new VirtualParam("/children/9/age", "3"),
                new VirtualParam("/children/x/name", "Eva"))));
    }

    @Test
    public void wristbandsAreReadFromTheirParams() {
        assertEquals(asList(new Wristband("1", "Olle", 4, null)), VirtualParamService.INSTANCE.inactiveWristbands(asList(
                new VirtualParam("/children/1/name", "Olle"),
                new VirtualParam("/children/1/age", "4"),
                new VirtualParam("/children/2/age", "7"))));

        Wristband active = VirtualParamService.INSTANCE.activeWristband("1100c1c2c3c4c5c6", asList(
                new VirtualParam("/name", "Olle"), new VirtualParam("/childId", "1"), new VirtualParam("/age", "x")));
        assertEquals(new Wristband("1", "Olle", 0, "1100c1c2c3c4c5c6"), active);
        assertTrue(active.getAssigned());
        assertNull(VirtualParamService.INSTANCE.activeWristband("1100c1c2c3c4c5c6", asList(new VirtualParam("/name", "Olle"))));
    }

    @Test
    public void anAuthTokenNamesItsAccount() {
        assertEquals("staff@kids.example", AuthToken.Companion.from("staff@kids.example:17:9f3a").getUserName());
        assertNull(AuthToken.Companion.from("staff@kids.example:seventeen:9f3a"));
        assertFalse(AuthToken.Companion.from("a:b:1:s") == null);
    }
}
