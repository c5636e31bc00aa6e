/*
 * Drives the API-key login screen through TestApp helpers against the Backend, whose JSON state
 * the tests read back to see what was sent. Each test builds a new SettingsActivity in setUp and
 * then submits a key or presses back. It then waits for the activity to finish or for a dialog, or
 * asserts at once where the screen rejects the input before any request.
 */
package se.dranorio.superuser.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import se.dranorio.superuser.R;
import se.dranorio.superuser.TestApp;
import se.dranorio.superuser.domain.AuthToken;
import stub.Backend;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    private SettingsActivity settings;

    @Before
    public void setUp() {
        // The Backend is prepared first, because setup() on the next line already takes the
        // activity through create, start and resume.
        TestApp.backend();
        settings = Robolectric.buildActivity(SettingsActivity.class, new Intent()).setup().get();
    }

    @Test
    public void validKeyLogsInRegistersTheDeviceAndGoesBack() {
        TestApp.submitKey(settings, TestApp.API_KEY);
        TestApp.await(settings::isFinishing);

        // The stored authentication token is parsed back to check that the login was for
        // TestApp.ACCOUNT. The device must also appear under this device's Firebase token in the
        // Backend's mobiledevices.
        AuthToken token = AuthToken.Companion.from(new se.dranorio.superuser.login.StaffUserPersistence(settings).getAuthenticationToken());
        assertEquals(TestApp.ACCOUNT, token.getUserName());
        JsonObject device = Backend.state().getAsJsonObject("mobiledevices")
                .getAsJsonObject(FirebaseInstanceId.getInstance().getToken());
        assertEquals(TestApp.ACCOUNT, device.get("owner").getAsString());
        assertEquals("android", device.get("Platform").getAsString());
        assertEquals(TestApp.API_KEY, TestApp.storedApiKey());
    }

    @Test
    public void aDeviceRegistrationLostOnTheNetworkStillLogsIn() {
        // The device registration request is made to fail, yet the key must still be stored and
        // the screen must still close.
        Backend.fail("mobiledevices", 0);

        TestApp.submitKey(settings, TestApp.API_KEY);
        TestApp.await(settings::isFinishing);

        assertEquals(TestApp.API_KEY, TestApp.storedApiKey());
    }

    @Test
    public void wrongKeyShowsTheLoginFailedDialog() {
        TestApp.submitKey(settings, "not-a-key");
        TestApp.await(() -> ShadowDialog.getLatestDialog() != null);

        assertEquals(settings.getString(R.string.dialog_login_failed_title),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_title)).getText().toString());
        assertFalse(settings.isFinishing());
        // A refused key leaves the stored API key empty.
        assertEquals("", TestApp.storedApiKey());
    }

    @Test
    public void emptyKeyIsRequired() {
        // No wait follows, because the required-field error is set during the submit itself. An
        // empty tokens object shows that no login request went out.
        TestApp.submitKey(settings, "");

        assertEquals(settings.getString(R.string.error_field_required),
                ((EditText) settings.findViewById(R.id.apiKey)).getError().toString());
        assertEquals(0, Backend.state().getAsJsonObject("tokens").size());
    }

    @Test
    public void withoutNetworkNothingIsSent() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info the screen reports a network issue in a toast and, again
        // without any wait, sends no login.
        shadowOf(connectivity).setActiveNetworkInfo(null);

        TestApp.submitKey(settings, TestApp.API_KEY);

        assertEquals(settings.getString(R.string.network_issue_error), ShadowToast.getTextOfLatestToast());
        assertEquals(0, Backend.state().getAsJsonObject("tokens").size());
    }

    @Test
    public void backIsRefusedWhileLoggedOut() {
        // Back is ignored while no key is stored, so the activity keeps running with the key field
        // shown.
        settings.onBackPressed();

        assertFalse(settings.isFinishing());
        assertTrue(settings.findViewById(R.id.apiKey).isShown());
    }
}
