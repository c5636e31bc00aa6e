package se.dranorio.superuser;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNfcAdapter;

import se.dranorio.superuser.login.StaffUserPersistence;
import se.dranorio.superuser.ui.SettingsActivity;
import se.dranorio.superuser.utils.Hex;
import stub.Backend;
import stub.WristbandTag;

/** What the tests share: the backend stand-in, waiting on the main looper, logging in, wristbands. */
public final class TestApp {

    public static final String API_KEY = "staff-demo-key";
    public static final String ACCOUNT = "staff@kids.example";

    private TestApp() {
    }

    /** Starts the backend stand-in (once) with its seeded state. */
    public static void backend() {
        try {
            Backend.start();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper until the condition holds; fails after 15 s. */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Runs the main looper for the given time, for replies that should not come. */
    public static void settle(long millis) {
        long until = System.currentTimeMillis() + millis;
        await(() -> System.currentTimeMillis() > until);
    }

    /** Types the key on the login screen and presses its login button. */
    public static void submitKey(Activity settings, String apiKey) {
        ((EditText) settings.findViewById(R.id.apiKey)).setText(apiKey);
        settings.findViewById(R.id.button_save).performClick();
    }

    /** Logs in with the key on the settings screen, as a user would; returns the stored token. */
    public static String logIn(String apiKey) {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, new Intent()).setup().get();
        submitKey(settings, apiKey);
        await(settings::isFinishing);
        return new StaffUserPersistence(RuntimeEnvironment.getApplication()).getAuthenticationToken();
    }

    /** A wristband whose beacon id is "1100" + the given 12 hex digits (its UID's last 6 bytes). */
    public static WristbandTag wristband(String lastSixBytes) {
        byte[] uid = new byte[7];
        uid[0] = 0x04;
        System.arraycopy(Hex.decodeHex(lastSixBytes), 0, uid, 1, 6);
        return new WristbandTag(uid);
    }

    /** Holds the tag to the phone: the foreground dispatch that the activity enabled delivers it. */
    public static void hold(ActivityController<? extends Activity> controller, Tag tag) {
        ShadowNfcAdapter nfc = shadowOf(NfcAdapter.getDefaultAdapter(RuntimeEnvironment.getApplication()));
        assertSame(controller.get(), nfc.getEnabledActivity());
        Intent intent = new Intent(shadowOf(nfc.getIntent()).getSavedIntent())
                .setAction(NfcAdapter.ACTION_TAG_DISCOVERED)
                .putExtra(NfcAdapter.EXTRA_TAG, tag);
        controller.newIntent(intent);
    }

    /** The phone has NFC, switched on or off. */
    public static void nfcEnabled(boolean enabled) {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        shadowOf(NfcAdapter.getDefaultAdapter(RuntimeEnvironment.getApplication())).setEnabled(enabled);
    }

    public static String storedApiKey() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getString("API_KEY_KEY", "");
    }
}
