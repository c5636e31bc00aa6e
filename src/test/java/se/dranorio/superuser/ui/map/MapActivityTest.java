/*
 * Exercises the wristband scan on MainActivity and the MapActivity it opens, with a logged-in
 * Backend, NFC switched on, and Robolectric shadows for media players, dialogs and toasts. setUp
 * records every media player that is created and builds the main screen. scan() holds a tag to the
 * main screen and builds the map screen from the intent it started, keeping each controller in
 * maps so that tearDown can destroy it. mapOf() and tile() wait for the asynchronous map and tile
 * results. Most assertions wait on Backend state, markers, overlays or toasts.
 */
package se.dranorio.superuser.ui.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Tile;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileProvider;
import com.google.gson.JsonArray;
import com.google.gson.JsonPrimitive;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import se.dranorio.superuser.R;
import se.dranorio.superuser.TestApp;
import se.dranorio.superuser.ui.MainActivity;
import se.dranorio.superuser.ui.SettingsActivity;
import stub.Backend;
import stub.WristbandTag;

@RunWith(RobolectricTestRunner.class)
public class MapActivityTest {

    /**
     * Tag id of the wristband the Backend knows; its beacon id is "1100" followed by these twelve
     * characters.
     */
    private static final String ANNA = "a1b2c3d4e5f6";
    private final List<ShadowMediaPlayer> players = new ArrayList<>();
    private final List<ActivityController<MapActivity>> maps = new ArrayList<>();
    private ActivityController<MainActivity> main;

    @Before
    public void setUp() {
        TestApp.backend();
        TestApp.logIn(TestApp.API_KEY);
        TestApp.nfcEnabled(true);
        // Every sound source gets media info with a duration of 150 and no preparation delay, so
        // that shadow players can be prepared and started.
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(150, 0));
        // Every player created from here on is added to players in creation order, so
        // players.get(0) is the first sound played.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        main = Robolectric.buildActivity(MainActivity.class).setup();
    }

    @After
    public void tearDown() {
        ShadowMediaPlayer.resetStaticState();
        // a map left open polls on into the next test
        for (ActivityController<MapActivity> map : maps) {
            map.pause().stop().destroy();
        }
    }

    /** Holds the wristband to the main screen and opens the map screen that it starts. */
    private MapActivity scan(String wristband) {
        TestApp.hold(main, TestApp.wristband(wristband).tag());
        // getNextStartedActivity takes the intent off the queue, so each scan consumes the intent
        // its own hold produced.
        Intent map = shadowOf(main.get()).getNextStartedActivity();
        maps.add(Robolectric.buildActivity(MapActivity.class, map).setup());
        return maps.get(maps.size() - 1).get();
    }

    private static GoogleMap mapOf(MapActivity activity) {
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        TestApp.await(() -> map[0] != null);
        return map[0];
    }

    private static Tile tile(TileProvider provider, int x, int y, int zoom) throws InterruptedException {
        Tile[] tile = new Tile[1];
        // getTile is called off the main thread, as the map calls tile providers from background
        // threads. join() makes the result visible before it is read.
        Thread mapThread = new Thread(() -> tile[0] = provider.getTile(x, y, zoom));
        mapThread.start();
        mapThread.join();
        return tile[0];
    }

    @Test
    public void scanningAWristbandBeepsAndOpensTheMapWithItsBeacon() {
        TestApp.hold(main, TestApp.wristband(ANNA).tag());

        Intent map = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(MapActivity.class.getName(), map.getComponent().getClassName());
        assertEquals("1100" + ANNA, map.getStringExtra(MapActivity.Companion.getEXTRA_WRISTBAND_BEACON_ID()));
        // Both checks run right after the hold with no wait, so the success sound is started
        // during the tag handling itself.
        assertEquals(R.raw.nfc_success, players.get(0).getSourceResId());
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
    }

    @Test
    public void aTagWithAShortUidIsNoWristband() {
        // A four-byte id is too short for a wristband: no map screen starts and not even a player
        // is created, so no sound is played.
        TestApp.hold(main, new WristbandTag(new byte[] {4, 1, 2, 3}).tag());

        assertNull(shadowOf(main.get()).getNextStartedActivity());
        assertTrue(players.isEmpty());
    }

    @Test
    public void theMapNotifiesTheParentAndShowsTheirPosition() {
        MapActivity activity = scan(ANNA);
        GoogleMap map = mapOf(activity);

        JsonArray notifications = Backend.state().getAsJsonObject("users").getAsJsonObject("parent-lisa").getAsJsonArray("notifications");
        // Exactly one push notification must reach the parent, with Anna's name in its text, and
        // the success toast must follow.
        TestApp.await(() -> notifications.size() == 1);
        assertEquals("Anna is waiting for you at the staff desk.",
                notifications.get(0).getAsJsonObject().get("alert").getAsString());
        TestApp.await(() -> activity.getString(R.string.activity_map_push_notification_success_msg).equals(ShadowToast.getTextOfLatestToast()));

        TestApp.await(() -> map.getMarkers().size() == 2);
        // This relies on the parent's marker being the first of the two markers.
        Marker parent = map.getMarkers().get(0);
        assertEquals(59.3266, parent.getPosition().latitude, 1e-9);
        assertEquals(17.9559, parent.getPosition().longitude, 1e-9);
        assertEquals(R.drawable.ic_marker_position, parent.getIcon().getResourceId());
        assertTrue(parent.isVisible());

        // The camera target is awaited separately and does not sit on the parent marker: 59.3264
        // against 59.3266.
        TestApp.await(() -> map.getCameraPosition().target.latitude == 59.3264);
        assertEquals(17.9556, map.getCameraPosition().target.longitude, 1e-9);
    }

    @Test
    public void positionsArePolledEverySecond() {
        MapActivity activity = scan(ANNA);
        GoogleMap map = mapOf(activity);
        TestApp.await(() -> map.getMarkers().size() == 2);

        // The position of the parent's phone object is changed in the Backend after the first
        // poll, so only a new poll can move the marker.
        Backend.state().getAsJsonObject("objects").getAsJsonObject("obj-lisa-phone").getAsJsonObject("pos")
                .add("Latitude", new JsonPrimitive(59.32662));

        // moved 2 m: within the 5 m a marker may move an update
        TestApp.await(() -> Math.abs(map.getMarkers().get(0).getPosition().latitude - 59.32662) < 1e-7);
    }

    @Test
    public void aMapClosedBeforeItsObjectsArriveNeverPolls() {
        TestApp.hold(main, TestApp.wristband(ANNA).tag());
        // The map screen is destroyed at once, before any reply with its objects arrives.
        Robolectric.buildActivity(MapActivity.class, shadowOf(main.get()).getNextStartedActivity()).setup()
                .pause().stop().destroy();

        // The count is taken after 1000 of settling and checked again after 1500 more. Polling
        // every second would add at least one objects request in that window.
        TestApp.settle(1000);
        int requests = Backend.requests("objects");
        TestApp.settle(1500);
        assertEquals(requests, Backend.requests("objects"));
    }

    @Test
    public void aHiddenCategoryHidesItsLocationsAlsoThoseAddedLater() {
        MapActivity activity = scan(ANNA);
        GoogleMap map = mapOf(activity);
        LocationsManager locations = new LocationsManager(activity, map);
        locations.onFloorChange(Floor.FLOOR_BOTH);
        locations.add(Location.Builder.empty().withId("kiosk").withType(LocationType.FOOD).withPosition(new LatLng(59.3, 17.9)).build());

        // The filter is switched off after the first location and before the second, so it must
        // hide a marker already on the map and one added while its category is hidden.
        locations.filter(LocationCategory.FOOD, false);
        locations.add(Location.Builder.empty().withId("cafe").withType(LocationType.FOOD).withPosition(new LatLng(59.4, 17.9)).build());
        assertEquals("[false, false]", foodMarkersVisible(map));

        locations.filter(LocationCategory.FOOD, true);
        assertEquals("[true, true]", foodMarkersVisible(map));
    }

    /**
     * Lists the visibility of markers that have the food icon, in map order, e.g. "[false, false]"
     * for the kiosk and cafe while food is filtered out.
     */
    private static String foodMarkersVisible(GoogleMap map) {
        List<Boolean> visible = new ArrayList<>();
        for (Marker marker : map.getMarkers()) {
            if (marker.getIcon().getResourceId() == R.drawable.ic_marker_food) {
                visible.add(marker.isVisible());
            }
        }
        return visible.toString();
    }

    @Test
    public void eachFloorGetsItsTileOverlayFromItsBounds() throws InterruptedException {
        GoogleMap map = mapOf(scan(ANNA));
        // primary server: every layout but the hd-wireless one
        TestApp.await(() -> map.getTileOverlays().size() == 2);

        for (TileOverlay overlay : map.getTileOverlays()) {
            // Tile 72073/38565 at zoom 17 lies within both overlays' bounds and yields a 256-wide
            // tile. x 72075, two tiles east, yields NO_TILE.
            Tile tile = tile(overlay.getTileProvider(), 72073, 38565, 17);
            assertNotNull(tile);
            assertEquals(256, tile.width);
            assertEquals((byte) 0x89, tile.data[0]);
            assertSame(TileProvider.NO_TILE, tile(overlay.getTileProvider(), 72075, 38565, 17));
            assertTrue(overlay.isVisible());
        }
        // the playground's bounds (wrapped in bounderies_callback) stop at zoom 17
        int[] zoom18 = new int[2];
        for (TileOverlay overlay : map.getTileOverlays()) {
            // 144146 and 77130 are 72073 and 38565 doubled, so this is the top-left zoom-18 child
            // of the tile above. Index 0 counts overlays that return NO_TILE for it, and index 1
            // counts those that return a tile.
            zoom18[tile(overlay.getTileProvider(), 144146, 77130, 18) == TileProvider.NO_TILE ? 0 : 1]++;
        }
        // One of each: the overlay whose bounds stop at zoom 17 refuses the tile, and the other
        // serves it.
        assertEquals(1, zoom18[0]);
        assertEquals(1, zoom18[1]);
    }

    @Test
    public void anUnassignedWristbandShowsTheNotAssignedDialogWhoseOkClosesTheMap() {
        // This tag belongs to no assigned wristband, so the map screen shows the not-assigned
        // dialog instead of a map.
        MapActivity activity = scan("112233445566");

        TestApp.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.wristband_not_assigned_msg),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.await(activity::isFinishing);
    }

    @Test
    public void aRefusedTokenLogsOutThroughTheMainScreen() {
        TestApp.hold(main, TestApp.wristband(ANNA).tag());
        Intent mapIntent = shadowOf(main.get()).getNextStartedActivity();
        // Tokens are expired after the scan but before the map screen is built, so it is the map's
        // own requests that are refused.
        Backend.expireTokens();
        MapActivity map = Robolectric.buildActivity(MapActivity.class, mapIntent).setup().get();

        TestApp.await(map::isFinishing);
        assertEquals(MainActivity.Companion.getRESPONSE_TOKEN_EXPIRE(), shadowOf(map).getResultCode());

        // The map's result is delivered to the main screen by hand, because the two activities
        // were built separately.
        shadowOf(main.get()).receiveResult(mapIntent, MainActivity.Companion.getRESPONSE_TOKEN_EXPIRE(), null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(main.get().getString(R.string.logged_out),
                ((TextView) dialog.findViewById(R.id.alertTitle)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.await(() -> TestApp.storedApiKey().isEmpty());
        assertEquals(SettingsActivity.class.getName(),
                shadowOf(main.get()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void otherFailuresShowTheirToasts() {
        // Two Backend entries are broken: the parent's objects is not a list, and the beacon
        // points at a missing object. The test expects both the position failure toast and the
        // notification failure toast.
        Backend.state().getAsJsonObject("users").getAsJsonObject("parent-lisa").addProperty("objects", "not a list");
        Backend.state().getAsJsonObject("beacons").getAsJsonObject("1100" + ANNA).addProperty("object", "no-such-object");
        MapActivity activity = scan(ANNA);

        // Formatting with an empty argument gives the fixed text that comes before the error
        // detail, which is then matched as a prefix.
        String positions = activity.getString(R.string.activity_map_get_parent_position_failed_msg, "");
        String notification = activity.getString(R.string.activity_map_push_notification_failed_msg, "");
        TestApp.await(() -> toastStartingWith(positions) && toastStartingWith(notification));
    }

    private static boolean toastStartingWith(String text) {
        try {
            // ShadowToast keeps each toast's text in a private field. Reading it for every shown
            // toast finds both failures, where getTextOfLatestToast would see only the last one.
            Field toastText = ShadowToast.class.getDeclaredField("text");
            toastText.setAccessible(true);
            for (Toast toast : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
                if (String.valueOf(toastText.get(Shadow.extract(toast))).startsWith(text)) {
                    return true;
                }
            }
            return false;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
