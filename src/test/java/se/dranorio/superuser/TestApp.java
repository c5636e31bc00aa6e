package se.dranorio.superuser;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import se.dranorio.superuser.login.StaffUserPersistence;
import se.dranorio.superuser.ui.SettingsActivity;
import stub.Backend;

/** What the tests share: the backend stand-in, waiting on the main looper, logging in. */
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

    /** Logs in with the key on the settings screen, as a user would; returns the stored token. */
    public static String logIn(String apiKey) {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, new Intent()).setup().get();
        ((EditText) settings.findViewById(R.id.apiKey)).setText(apiKey);
        settings.findViewById(R.id.button_save).performClick();
        await(settings::isFinishing);
        return new StaffUserPersistence(RuntimeEnvironment.getApplication()).getAuthenticationToken();
    }

    public static String storedApiKey() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getString("API_KEY_KEY", "");
    }
}
