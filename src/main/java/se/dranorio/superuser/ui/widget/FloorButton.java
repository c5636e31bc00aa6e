package se.dranorio.superuser.ui.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Tile;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.google.android.gms.maps.model.TileProvider;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import okhttp3.HttpUrl;
import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Response;
import retrofit2.Retrofit;
import se.dranorio.superuser.backend.MapTileClient;
import se.dranorio.superuser.backend.RetrofitConfig;
import se.dranorio.superuser.services.map.LocationResponse;
import se.dranorio.superuser.ui.map.Floor;
import se.dranorio.superuser.ui.map.FloorRangesDeserializer;
import se.dranorio.superuser.ui.map.FloorTileRange;

/**
 * Chooses the floor shown on the map, each click the next one, and owns the floors' tile overlays:
 * an overlay shows when its floor is chosen or FLOOR_BOTH is.
 */
public class FloorButton extends AppCompatButton {

    private static final String LOG_TAG = FloorButton.class.getSimpleName();
    private static final int TILE_SIZE = 256;

    public interface OnFloorChangeListener {
        void onFloorChange(Floor floor);
    }

    private final List<FloorOverlay> overlays = new ArrayList<>();
    private OnFloorChangeListener onFloorChangeListener;
    private Floor floor = Floor.FLOOR_BOTH;
    private boolean alwaysHidden;

    public FloorButton(Context context) {
        this(context, null);
    }

    public FloorButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Floor[] floors = Floor.values();
                setFloor(floors[(floor.ordinal() + 1) % floors.length]);
            }
        });
        updateView();
    }

    public Floor getFloor() {
        return floor;
    }

    public void setFloor(Floor floor) {
        this.floor = floor;
        for (FloorOverlay overlay : overlays) {
            overlay.tileOverlay.setVisible(isShown(overlay.floor));
        }
        updateView();
        if (onFloorChangeListener != null) {
            onFloorChangeListener.onFloorChange(floor);
        }
    }

    public void setOnFloorChangeListener(OnFloorChangeListener listener) {
        onFloorChangeListener = listener;
    }

    public void setAlwaysHidden(boolean alwaysHidden) {
        this.alwaysHidden = alwaysHidden;
        updateView();
    }

    /**
     * Replaces the overlays with one a layout: its floor is the Floor whose name is the layout's floor
     * (FLOOR_BOTH, shown on every floor, when none is), its tiles lie under the layout's Tiles URL.
     */
    public void applyFloorOverlays(final GoogleMap map, List<LocationResponse> locationResponses) {
        for (FloorOverlay overlay : overlays) {
            overlay.tileOverlay.remove();
        }
        overlays.clear();
        for (LocationResponse response : locationResponses) {
            final HttpUrl tilesUrl = response.getTiles() == null ? null : HttpUrl.parse(response.getTiles());
            if (tilesUrl == null) {
                continue;
            }
            final Floor layoutFloor = floorOf(response.getFloor());
            final MapTileClient client = tileClient(tilesUrl.resolve("/"));
            final String floorPath = tilesUrl.encodedPath().replaceAll("^/+|/+$", "");
            client.fetchTileBounds(floorPath)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<FloorTileRange>() {
                        @Override
                        public void accept(FloorTileRange range) {
                            range.setFloor(layoutFloor);
                            TileOverlay tileOverlay = map.addTileOverlay(new TileOverlayOptions()
                                    .tileProvider(new FloorTileProvider(client, floorPath, range))
                                    .visible(isShown(layoutFloor)));
                            overlays.add(new FloorOverlay(layoutFloor, tileOverlay));
                            updateView();
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable error) {
                            Log.w(LOG_TAG, "No tile bounds under " + tilesUrl, error);
                        }
                    });
        }
    }

    private boolean isShown(Floor overlayFloor) {
        return floor == Floor.FLOOR_BOTH || overlayFloor == Floor.FLOOR_BOTH || overlayFloor == floor;
    }

    private static Floor floorOf(String name) {
        for (Floor floor : Floor.values()) {
            if (floor.getName().equals(name)) {
                return floor;
            }
        }
        return Floor.FLOOR_BOTH;
    }

    private void updateView() {
        setText(floor == Floor.FLOOR_BOTH ? "*" : floor.getName());
        // With fewer than two floors there is nothing to choose between.
        setVisibility(alwaysHidden || overlays.size() < 2 ? GONE : VISIBLE);
    }

    private static MapTileClient tileClient(HttpUrl baseUrl) {
        final Gson gson = new GsonBuilder()
                .registerTypeAdapter(FloorTileRange.class, new FloorRangesDeserializer())
                .create();
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(new Converter.Factory() {
                    @Override
                    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations,
                                                                            Retrofit retrofit) {
                        return type == FloorTileRange.class ? new RetrofitConfig.CustomConverter(gson) : null;
                    }
                })
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(MapTileClient.class);
    }

    private static final class FloorOverlay {
        final Floor floor;
        final TileOverlay tileOverlay;

        FloorOverlay(Floor floor, TileOverlay tileOverlay) {
            this.floor = floor;
            this.tileOverlay = tileOverlay;
        }
    }

    /**
     * Fetches the tiles that the floor's range holds, as zoom/x/y.png under the floor's path.
     */
    private static final class FloorTileProvider implements TileProvider {
        private final MapTileClient client;
        private final String floorPath;
        private final FloorTileRange range;

        FloorTileProvider(MapTileClient client, String floorPath, FloorTileRange range) {
            this.client = client;
            this.floorPath = floorPath;
            this.range = range;
        }

        @Override
        public Tile getTile(int x, int y, int zoom) {
            if (!range.hasTile(x, y, zoom)) {
                return NO_TILE;
            }
            try {
                Response<ResponseBody> response = client.fetchTile(floorPath, zoom + "/" + x + "/" + y + ".png").execute();
                if (response.code() == 404) {
                    return NO_TILE;
                }
                return response.isSuccessful() ? new Tile(TILE_SIZE, TILE_SIZE, response.body().bytes()) : null;
            } catch (IOException e) {
                Log.w(LOG_TAG, "Tile " + zoom + "/" + x + "/" + y + " of " + range.getFloor() + " failed", e);
                return null;
            }
        }
    }
}
