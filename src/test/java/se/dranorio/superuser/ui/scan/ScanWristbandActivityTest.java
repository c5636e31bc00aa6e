/*
 * Checks ScanWristbandActivity as a picker. With NFC on, a held wristband ends the activity with
 * RESULT_OK and the beacon id in the result. An intent carrying an action makes it finish during
 * create.
 */
package se.dranorio.superuser.ui.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import se.dranorio.superuser.TestApp;

@RunWith(RobolectricTestRunner.class)
public class ScanWristbandActivityTest {

    @Test
    public void aScannedWristbandIsHandedBackToTheCaller() {
        TestApp.nfcEnabled(true);
        // The intent is explicit and has no action, unlike the one in the second test.
        ActivityController<ScanWristbandActivity> scan = Robolectric.buildActivity(ScanWristbandActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ScanWristbandActivity.class)).setup();

        TestApp.hold(scan, TestApp.wristband("a1b2c3d4e5f6").tag());

        assertTrue(scan.get().isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(scan.get()).getResultCode());
        // The returned beacon id is the tag id with "1100" in front.
        assertEquals("1100a1b2c3d4e5f6", shadowOf(scan.get()).getResultIntent()
                .getStringExtra(ScanWristbandActivity.Companion.getEXTRA_WRISTBAND_BEACON_ID()));
    }

    @Test
    public void startedWithAnActionItClosesAtOnce() {
        ScanWristbandActivity scan = Robolectric.buildActivity(ScanWristbandActivity.class,
                new Intent(Intent.ACTION_VIEW)).create().get();

        assertTrue(scan.isFinishing());
    }
}
