/*
 * Stands in for WristbandsClient with fixed data. getBeacons returns three hard-coded ids, and
 * getBeaconVirtualParams gives a name param only for the two child beacons. Every other method
 * throws NotImplementedError as soon as it is called, before any subscription.
 */
package se.dranorio.superuser.backend

import io.reactivex.Completable
import io.reactivex.Single
import retrofit2.Call

class WristbandsClientMock : WristbandsClient {
    /**
     * These ids are matched by string equality in getBeaconVirtualParams.
     */
    val parentBeaconId = "130000000003409f"
    val child1BeaconId = "12000000000200ff"
    val child2BeaconId = "12000000000200ee"

    var counter = 0

    override fun getBeacons(): Single<List<String>> {
        return Single.just(listOf(parentBeaconId, child1BeaconId, child2BeaconId))
    }

    override fun getBeaconSingle(beaconId: String): Single<Beacon> {
        TODO("not implemented")
    }

    override fun getBeaconCall(beaconId: String): Call<Beacon?> {
        TODO("not implemented")
    }

    override fun createBeacon(beaconId: String): Completable {
        TODO("not implemented")
    }

    override fun getBeaconVirtualParams(beaconId: String): Single<List<VirtualParam>> {
        return Single.just(
                when (beaconId) {
                    // These keys start with "/", unlike companion keys such as "name".
                    child1BeaconId -> listOf(VirtualParam("/name", "anna"))
                    child2BeaconId -> listOf(VirtualParam("/name", "olaf"))
                    else -> emptyList()
                }
        )
    }

    override fun updateBeaconVirtualParam(beaconId: String, key: String, value: String): Completable {
        TODO("not implemented")
    }

    override fun deleteBeacon(beaconId: String): Completable {
        TODO("not implemented")
    }

    override fun getMobileDevices(): Single<List<String>> {
        TODO("not implemented")
    }

    override fun sendNotification(mobileDeviceId: String, value: String): Completable {
        TODO("not implemented")
    }

    override fun getUserVirtualParams(name: String): Single<List<VirtualParam>> {
        TODO("not implemented")
    }

    override fun updateUserVirtualParam(name: String, key: String, value: String): Completable {
        TODO("not implemented")
    }

    override fun deleteUserVirtualParam(name: String, key: String): Completable {
        TODO("not implemented")
    }
}
