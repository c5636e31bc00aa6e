/*
 * Declares Retrofit endpoints for map tiles stored under a floor path. One reads the floor's tile
 * bounds as a FloorTileRange, and the other downloads one raw tile file.
 */
package se.dranorio.superuser.backend

import io.reactivex.Single
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Path
import se.dranorio.superuser.ui.map.FloorTileRange

interface MapTileClient {
    /**
     * encoded = true keeps slashes in floorPath, so "a/b" requests "/a/b/bounds.json". The leading
     * "/" resolves the path against the host root.
     */
    @GET("/{floor-path}/bounds.json")
    fun fetchTileBounds(@Path(value = "floor-path", encoded = true) floorPath: String): Single<FloorTileRange>

    @GET("/{floor-path}/{file-name}")
    fun fetchTile(@Path(value = "floor-path", encoded = true) floorPath: String,
                  @Path(value = "file-name", encoded = true) fileName: String): Call<ResponseBody>
}
