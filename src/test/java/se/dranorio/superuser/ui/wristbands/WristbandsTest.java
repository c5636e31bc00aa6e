/*
 * Walks through the wristband list reached from MainActivity's menu: listing, refreshing, adding,
 * editing and deleting entries. It also covers assigning or returning a wristband by holding its
 * tag after the matching dialog opens. The Backend keeps the children under the account's virtual
 * entry as "/children/N/name" and "/children/N/age", and keeps beacons under "1100" plus the tag
 * id; tests change that state and read it back. Child screens are built from the intent the list
 * started, and returnToList hands their result code back to the list. rows() renders the
 * RecyclerView as one line of text, which most assertions compare.
 */
package se.dranorio.superuser.ui.wristbands;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonObject;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import se.dranorio.superuser.R;
import se.dranorio.superuser.TestApp;
import se.dranorio.superuser.ui.MainActivity;
import stub.Backend;
import stub.WristbandTag;

@RunWith(RobolectricTestRunner.class)
public class WristbandsTest {

    private static final String ANNA_TAG = "a1b2c3d4e5f6";
    /**
     * Token returned by the login, compared later with the token written to an assigned tag.
     */
    private String token;
    /**
     * Controller of the list screen opened by openList; rows(), row() and every tag hold use it.
     */
    private ActivityController<WristbandsListActivity> list;

    @Before
    public void setUp() {
        TestApp.backend();
        token = TestApp.logIn(TestApp.API_KEY);
        TestApp.nfcEnabled(true);
    }

    /** Opens the list from the main screen's menu, as a user would, and waits for it. */
    private WristbandsListActivity openList() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(MainActivity.Companion.getMENU_ITEM_WRISTBANDS());
        list = Robolectric.buildActivity(WristbandsListActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        // The wait ends once the swipe layout is visible, which also happens after a failed fetch.
        TestApp.await(() -> list.get().findViewById(R.id.swipeRefreshLayout).getVisibility() == View.VISIBLE);
        return list.get();
    }

    /** The rows the list shows, as "name" or "name (assigned)". */
    private String rows() {
        RecyclerView recycler = list.get().findViewById(R.id.wristbandsList);
        // Measuring and laying out at a fixed 1080 by 1920 makes the RecyclerView create its child
        // rows. Only rows that fit in that size are counted.
        recycler.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 1080, 1920);
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < recycler.getChildCount(); i++) {
            View row = recycler.getChildAt(i);
            TextView name = row.findViewById(R.id.name);
            if (name != null) {
                // A row counts as assigned when its assign button is not visible, giving e.g.
                // "Olle, Anna (assigned)".
                boolean assigned = row.findViewById(R.id.assignButton).getVisibility() != View.VISIBLE;
                rows.append(rows.length() == 0 ? "" : ", ").append(name.getText()).append(assigned ? " (assigned)" : "");
            }
        }
        return rows.toString();
    }

    private View row(String name) {
        // rows() is called here for its layout pass, so that the children searched below exist.
        rows();
        RecyclerView recycler = list.get().findViewById(R.id.wristbandsList);
        for (int i = 0; i < recycler.getChildCount(); i++) {
            TextView text = recycler.getChildAt(i).findViewById(R.id.name);
            if (text.getText().toString().equals(name)) {
                return recycler.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + name);
    }

    private static JsonObject virtual() {
        // The account's flat map of virtual parameters, with keys such as "/children/0/name".
        return Backend.state().getAsJsonObject("virtual").getAsJsonObject(TestApp.ACCOUNT);
    }

    /** Starts the screen the list started, and returns to the list with its result. */
    private <T extends Activity> ActivityController<T> child(Class<T> type) {
        Intent intent = shadowOf(list.get()).getNextStartedActivity();
        // Fails the test when the list started some other screen.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** Waits for the dialog that the last click opens, and returns it. */
    private static AlertDialog dialog() {
        TestApp.await(() -> ShadowDialog.getLatestDialog() != null);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private void returnToList(Activity child) {
        TestApp.await(child::isFinishing);
        // The child's own intent stands in for the request, and the result carries no data; only
        // the result code reaches the list.
        shadowOf(list.get()).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), null);
    }

    @Test
    public void theListShowsActiveAndInactiveWristbands() {
        WristbandsListActivity activity = openList();

        // Two children are listed: Olle, unassigned, and Anna, assigned and listed last.
        assertEquals("Olle, Anna (assigned)", rows());
        assertEquals(R.drawable.ic_active_wristband,
                shadowOf(((ImageView) row("Anna").findViewById(R.id.icon)).getDrawable()).getCreatedFromResId());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.returnWristbandButton).getVisibility());
    }

    @Test
    public void pullToRefreshFetchesTheListAgain() throws ReflectiveOperationException {
        openList();
        // A child at index 5 is added in the Backend only, so only a new fetch can show it.
        virtual().addProperty("/children/5/name", "Maja");

        SwipeRefreshLayout swipe = list.get().findViewById(R.id.swipeRefreshLayout);
        // The refresh listener sits in the layout's private mListener field, so it is read by
        // reflection and called as a pull would call it, with refreshing already set to true.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();

        TestApp.await(() -> !swipe.isRefreshing());
        assertEquals("Maja, Olle, Anna (assigned)", rows());
    }

    @Test
    public void aFailedFetchShowsItsToast() {
        // Expiring the tokens before the list opens makes the list's first fetch fail, so the list
        // stays empty.
        Backend.expireTokens();
        WristbandsListActivity activity = openList();

        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(
                activity.getString(R.string.activity_wristbands_failed_to_connect_msg, "")));
        assertEquals("", rows());
    }

    @Test
    public void addAWristbandWithNameAndAge() {
        openList();
        list.get().findViewById(R.id.addWristbandButton).performClick();
        AddWristbandActivity add = child(AddWristbandActivity.class).get();

        ((EditText) add.findViewById(R.id.nameInput)).setText("Ida");
        ((Spinner) add.findViewById(R.id.ageSpinner)).setSelection(5);
        add.findViewById(R.id.saveButton).performClick();
        returnToList(add);

        // The new child takes index 2, after Anna at 0 and Olle at 1.
        assertEquals("Ida", virtual().get("/children/2/name").getAsString());
        assertEquals("5", virtual().get("/children/2/age").getAsString());
        TestApp.await(() -> rows().equals("Ida, Olle, Anna (assigned)"));
    }

    @Test
    public void anEmptyNameIsRequired() {
        openList();
        list.get().findViewById(R.id.addWristbandButton).performClick();
        AddWristbandActivity add = child(AddWristbandActivity.class).get();

        // No wait follows: the empty name is rejected during the click, and the screen stays open.
        add.findViewById(R.id.saveButton).performClick();

        assertEquals(add.getString(R.string.error_field_required),
                ((EditText) add.findViewById(R.id.nameInput)).getError().toString());
        assertFalse(add.isFinishing());
    }

    @Test
    public void editAnAssignedWristbandWritesItsBeaconToo() {
        openList();
        row("Anna").performClick();
        ActivityController<EditWristbandActivity> edit = child(EditWristbandActivity.class);
        Spinner age = edit.get().findViewById(R.id.ageSpinner);
        // Anna's stored age shows as spinner position 6, and an assigned wristband offers no
        // delete action.
        assertEquals(6, age.getSelectedItemPosition());
        assertNull(shadowOf(edit.get()).getOptionsMenu().findItem(R.id.action_delete));

        ((EditText) edit.get().findViewById(R.id.nameInput)).setText("Annie");
        age.setSelection(7);
        edit.get().findViewById(R.id.saveButton).performClick();
        returnToList(edit.get());

        assertEquals("Annie", virtual().get("/children/0/name").getAsString());
        assertEquals("7", virtual().get("/children/0/age").getAsString());
        // Editing an assigned child also rewrites the name and age in the virtual parameters of
        // its beacon.
        JsonObject beacon = Backend.state().getAsJsonObject("beacons").getAsJsonObject("1100" + ANNA_TAG).getAsJsonObject("virtual");
        assertEquals("Annie", beacon.get("/name").getAsString());
        assertEquals("7", beacon.get("/age").getAsString());
        TestApp.await(() -> rows().equals("Olle, Annie (assigned)"));
    }

    @Test
    public void deleteAnUnassignedWristbandThroughItsConfirmDialog() {
        openList();
        row("Olle").performClick();
        ActivityController<EditWristbandActivity> edit = child(EditWristbandActivity.class);

        // Olle has no beacon, so delete is offered; confirming it removes both of his keys.
        shadowOf(edit.get()).clickMenuItem(R.id.action_delete);
        AlertDialog confirm = dialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        returnToList(edit.get());

        assertFalse(virtual().has("/children/1/name"));
        assertFalse(virtual().has("/children/1/age"));
        TestApp.await(() -> rows().equals("Anna (assigned)"));
    }

    @Test
    public void saveWorksAfterTheDeleteDialogWasCancelled() {
        openList();
        row("Olle").performClick();
        ActivityController<EditWristbandActivity> edit = child(EditWristbandActivity.class);
        shadowOf(edit.get()).clickMenuItem(R.id.action_delete);
        dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Running the main looper lets the cancelled dialog's pending work finish before the save
        // is clicked.
        shadowOf(Looper.getMainLooper()).idle();

        ((EditText) edit.get().findViewById(R.id.nameInput)).setText("Olof");
        edit.get().findViewById(R.id.saveButton).performClick();

        returnToList(edit.get());
        assertEquals("Olof", virtual().get("/children/1/name").getAsString());
    }

    /**
     * After an assign or return has failed or been cancelled, a new tag must again get the toast
     * that asks for a button press first. This shows that no assignment or return is still waiting
     * for a tag.
     */
    private void assertNextTagIsUnhandled() {
        TestApp.hold(list, TestApp.wristband("e1e2e3e4e5e6").tag());
        assertEquals(list.get().getString(R.string.activity_wristbands_press_before_approaching_msg),
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void assignAWristbandWithItsTag() {
        openList();
        row("Olle").findViewById(R.id.assignButton).performClick();
        // The click opens a dialog, and from then on the list takes the next held tag for Olle.
        dialog();
        WristbandTag tag = TestApp.wristband("c1c2c3c4c5c6");

        TestApp.hold(list, tag.tag());

        TestApp.await(() -> rows().equals("Anna (assigned), Olle (assigned)"));
        // The login token is written to the tag, and the beacon is created for the account with
        // Olle's name, his age and his child index 1.
        assertEquals(token, tag.stored.get("/cloud/token"));
        JsonObject beacon = Backend.state().getAsJsonObject("beacons").getAsJsonObject("1100c1c2c3c4c5c6");
        assertEquals(TestApp.ACCOUNT, beacon.get("owner").getAsString());
        JsonObject params = beacon.getAsJsonObject("virtual");
        assertEquals("Olle", params.get("/name").getAsString());
        assertEquals("4", params.get("/age").getAsString());
        assertEquals("1", params.get("/childId").getAsString());
    }

    @Test
    public void aWristbandOfAnotherAccountIsNotAssigned() {
        WristbandsListActivity activity = openList();
        row("Olle").findViewById(R.id.assignButton).performClick();
        dialog();
        WristbandTag tag = TestApp.wristband("d1d2d3d4d5d6");

        TestApp.hold(list, tag.tag());

        TestApp.await(() -> ShadowToast.getTextOfLatestToast() != null);
        // The message is formatted with Olle's name and an empty detail, so its fixed part is
        // matched as a prefix.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(
                activity.getString(R.string.activity_wristbands_failed_to_assign_msg, "Olle", "")));
        // Nothing is written to the tag, and the list is unchanged.
        assertTrue(tag.db.isEmpty());
        assertEquals("Olle, Anna (assigned)", rows());
    }

    @Test
    public void aFailedBeaconLookupEndsTheAssignment() {
        WristbandsListActivity activity = openList();
        // The failure is set after the list has loaded, so only the beacon requests of the
        // assignment fail.
        Backend.fail("beacons", 500);
        row("Olle").findViewById(R.id.assignButton).performClick();
        dialog();
        WristbandTag tag = TestApp.wristband("c1c2c3c4c5c6");

        TestApp.hold(list, tag.tag());

        TestApp.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(
                activity.getString(R.string.activity_wristbands_failed_to_assign_msg, "Olle", "")));
        assertTrue(tag.db.isEmpty());
        assertNextTagIsUnhandled();
    }

    @Test
    public void cancelWhileTheBeaconIsLookedUpAssignsNothing() {
        openList();
        row("Olle").findViewById(R.id.assignButton).performClick();
        AlertDialog dialog = dialog();
        WristbandTag tag = TestApp.wristband("c1c2c3c4c5c6");

        TestApp.hold(list, tag.tag());
        // The neutral button is clicked right after the hold, while the beacon lookup is still
        // under way.
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        // Settling for 1000 gives a late reply the chance to write before the checks that neither
        // the tag nor the Backend was changed.
        TestApp.settle(1000);

        assertTrue(tag.db.isEmpty());
        assertFalse(Backend.state().getAsJsonObject("beacons").has("1100c1c2c3c4c5c6"));
        assertNextTagIsUnhandled();
    }

    @Test
    public void returnAWristbandWithItsTag() {
        WristbandTag tag = TestApp.wristband(ANNA_TAG);
        // The tag already carries the login token, as an assigned wristband would.
        tag.db.put("/cloud/token", token);
        openList();
        list.get().findViewById(R.id.returnWristbandButton).performClick();
        dialog();

        TestApp.hold(list, tag.tag());

        // Anna loses the assigned mark and moves before Olle.
        TestApp.await(() -> rows().equals("Anna, Olle"));
        // Returning empties the tag's token, sets its power mode to wake-on-nfc and deletes the
        // beacon.
        assertEquals("", tag.db.get("/cloud/token"));
        assertEquals("wake-on-nfc", tag.db.get("/power/mode"));
        assertFalse(Backend.state().getAsJsonObject("beacons").has("1100" + ANNA_TAG));
    }

    @Test
    public void cancelAfterTheTagWasReadEndsTheReturn() {
        WristbandTag tag = TestApp.wristband(ANNA_TAG);
        tag.db.put("/cloud/token", token);
        openList();
        list.get().findViewById(R.id.returnWristbandButton).performClick();
        AlertDialog dialog = dialog();

        TestApp.hold(list, tag.tag());
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        TestApp.settle(1000);

        assertNextTagIsUnhandled();
    }

    @Test
    public void theReturnDialogStillCancelsAfterRotation() {
        openList();
        list.get().findViewById(R.id.returnWristbandButton).performClick();
        dialog();

        // recreate() replaces the activity inside the controller, so list.get() and the next hold
        // reach the new instance, which must show the return dialog again.
        list.recreate();
        TestApp.await(() -> ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        // Idling the main looper runs the cancel's queued work before the next tag is held.
        shadowOf(Looper.getMainLooper()).idle();

        assertNextTagIsUnhandled();
    }

    @Test
    public void aTagOfNoListedWristbandCannotBeReturned() {
        WristbandsListActivity activity = openList();
        list.get().findViewById(R.id.returnWristbandButton).performClick();
        dialog();

        // This tag id belongs to no wristband in the list, so it is refused with the can't-return
        // toast.
        TestApp.hold(list, TestApp.wristband("c1c2c3c4c5c6").tag());

        assertEquals(activity.getString(R.string.activity_wristbands_cant_return_msg), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aTagHeldBeforeAssignOrReturnIsNotHandled() {
        WristbandsListActivity activity = openList();

        // Without a press on assign or return first, a held tag only brings up the reminder toast.
        TestApp.hold(list, TestApp.wristband(ANNA_TAG).tag());

        assertEquals(activity.getString(R.string.activity_wristbands_press_before_approaching_msg),
                ShadowToast.getTextOfLatestToast());
    }
}
