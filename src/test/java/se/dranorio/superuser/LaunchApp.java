package se.dranorio.superuser;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import org.robolectric.shadows.ShadowDialog;

import se.dranorio.superuser.ui.MainActivity;
import se.dranorio.superuser.ui.SettingsActivity;

/**
 * Starts the app in its host, Robolectric, against the backend stand-in, and prints what each screen
 * shows: the launcher activity, then the screen it opens. With -Dapi.key=KEY it logs in with that key
 * on the login screen and prints the screen that follows (the main screen, or the login-failed dialog). Run by the README's start command only.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {

    @Test
    public void start() throws ClassNotFoundException {
        TestApp.backend();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        print(main);
        Intent next = shadowOf(main).getNextStartedActivity();
        if (next == null) {
            return;
        }
        Activity screen = Robolectric.buildActivity(
                Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        print(screen);
        String apiKey = System.getProperty("api.key", "");
        if (screen instanceof SettingsActivity && !apiKey.isEmpty()) {
            TestApp.submitKey(screen, apiKey);
            TestApp.await(() -> screen.isFinishing() || ShadowDialog.getLatestDialog() != null);
            if (screen.isFinishing()) {
                print(Robolectric.buildActivity(MainActivity.class).setup().get());
            } else {
                print(ShadowDialog.getLatestDialog().getWindow().getDecorView());
            }
        }
    }

    private static void print(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName() + ": " + activity.getTitle());
        print(activity.getWindow().getDecorView());
    }

    private static void print(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof EditText) {
            System.out.println("[" + ((EditText) view).getHint() + ": " + ((EditText) view).getText() + "]");
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println((view.isClickable() ? "(" : "") + ((TextView) view).getText() + (view.isClickable() ? ")" : ""));
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
