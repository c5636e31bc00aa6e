package se.dranorio.superuser.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import se.dranorio.superuser.R;
import se.dranorio.superuser.TestApp;
import stub.Backend;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startWithoutApiKeyOpensLogin() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertEquals(SettingsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void nfcSwitchedOffShowsThePromptToSwitchItOn() {
        TestApp.nfcEnabled(false);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.nfc_disabled_msg),
                ((TextView) prompt.findViewById(android.R.id.message)).getText().toString());
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.await(() -> shadowOf(activity).peekNextStartedActivity() != null
                && Settings.ACTION_NFC_SETTINGS.equals(shadowOf(activity).getNextStartedActivity().getAction()));
    }

    @Test
    public void logoutUnregistersTheDeviceClearsTheKeyAndShowsLogin() {
        TestApp.backend();
        TestApp.logIn(TestApp.API_KEY);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNull(shadowOf(activity).getNextStartedActivity());

        shadowOf(activity).clickMenuItem(MainActivity.Companion.getMENU_ITEM_LOGOUT());

        TestApp.await(() -> TestApp.storedApiKey().isEmpty());
        assertFalse(Backend.state().getAsJsonObject("mobiledevices").has(FirebaseInstanceId.getInstance().getToken()));
        assertEquals(SettingsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aLogoutLostOnTheNetworkKeepsTheKeyAndSaysSo() {
        TestApp.backend();
        TestApp.logIn(TestApp.API_KEY);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Backend.fail("mobiledevices", 0);

        shadowOf(activity).clickMenuItem(MainActivity.Companion.getMENU_ITEM_LOGOUT());

        TestApp.await(() -> activity.getString(R.string.network_issue_error).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(TestApp.API_KEY, TestApp.storedApiKey());
    }
}
