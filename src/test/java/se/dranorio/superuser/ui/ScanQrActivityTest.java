package se.dranorio.superuser.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.support.v7.widget.Toolbar;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.client.android.Intents;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.BarcodeView;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import se.dranorio.superuser.R;
import se.dranorio.superuser.TestApp;

@RunWith(RobolectricTestRunner.class)
public class ScanQrActivityTest {

    /**
     * The host's camera delivers no preview frame, so the decoder's result is handed to the scanner's
     * callback here, as the decoder thread would hand it.
     */
    @Test
    public void aDecodedCodeIsHandedBackToTheCaller() throws ReflectiveOperationException {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Camera.CameraInfo backCamera = new Camera.CameraInfo();
        backCamera.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, backCamera);
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(100, 0));
        ActivityController<ScanQrActivity> scan = Robolectric.buildActivity(ScanQrActivity.class,
                new Intent(Intents.Scan.ACTION)).setup();
        Toolbar toolbar = scan.get().findViewById(R.id.toolbar);
        assertTrue(scan.get().getSupportActionBar() != null && toolbar.getNavigationIcon() != null);
        BarcodeView barcodeView = ((DecoratedBarcodeView) scan.get().findViewById(R.id.zxing_barcode_scanner)).getBarcodeView();
        // resumed: the scanner opened the camera
        assertNotNull(barcodeView.getCameraInstance());
        scan.pause();
        assertNull(barcodeView.getCameraInstance());
        scan.resume();

        Field callback = BarcodeView.class.getDeclaredField("callback");
        callback.setAccessible(true);
        ((BarcodeCallback) callback.get(barcodeView)).barcodeResult(
                new BarcodeResult(new Result("ticket-4711", null, null, BarcodeFormat.QR_CODE), null));

        TestApp.await(scan.get()::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(scan.get()).getResultCode());
        assertEquals("ticket-4711", shadowOf(scan.get()).getResultIntent().getStringExtra(Intents.Scan.RESULT));
        assertEquals("QR_CODE", shadowOf(scan.get()).getResultIntent().getStringExtra(Intents.Scan.RESULT_FORMAT));
    }
}
