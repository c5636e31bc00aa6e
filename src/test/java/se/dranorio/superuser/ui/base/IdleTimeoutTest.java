/*
 * Checks the idle timeout of ScanWristbandActivity, which sends the app back to MainActivity after
 * five minutes without interaction. The Rx computation scheduler is replaced by a TestScheduler so
 * that the test moves time forward by hand. tearDown resets the Rx plugins so that later tests get
 * the normal schedulers again.
 */
package se.dranorio.superuser.ui.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import se.dranorio.superuser.TestApp;
import se.dranorio.superuser.ui.MainActivity;
import se.dranorio.superuser.ui.scan.ScanWristbandActivity;

@RunWith(RobolectricTestRunner.class)
public class IdleTimeoutTest {

    @After
    public void tearDown() {
        RxJavaPlugins.reset();
    }

    @Test
    public void fiveMinutesWithoutInteractionBringTheMainScreenBack() {
        TestScheduler clock = new TestScheduler();
        // The clock must be installed before the activity is built, so that the timer the activity
        // starts runs on this clock.
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> clock);
        ScanWristbandActivity screen = Robolectric.buildActivity(ScanWristbandActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ScanWristbandActivity.class)).setup().get();

        clock.advanceTimeBy(4, TimeUnit.MINUTES);
        TestApp.await(() -> true);
        // At four minutes nothing may have been started yet.
        assertNull(shadowOf(screen).getNextStartedActivity());

        clock.advanceTimeBy(1, TimeUnit.MINUTES);
        // peekNextStartedActivity leaves the intent in place, so getNextStartedActivity on the
        // next line still returns it.
        TestApp.await(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent main = shadowOf(screen).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // The check is exact equality, so the intent carries these two flags and no others, and
        // MainActivity starts in a new, cleared task.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK, main.getFlags());
    }
}
