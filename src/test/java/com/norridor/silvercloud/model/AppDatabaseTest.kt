/*
 * Checks the Room database and its repositories the way the screens obtain them. Before each test,
 * the cached singletons are reset by reflection, so AppDatabase.getInstance builds a fresh
 * database and each repository is built over that database's DAOs. Writes go through bg on a
 * one-thread executor, and Single reads go through read or error on the io scheduler, because Room
 * rejects queries on the main thread. The tests cover member insert-ignore, device replace,
 * search, update and saved location, instant-location insert-ignore and update, and clearing every
 * table.
 */
package com.norridor.silvercloud.model

import androidx.room.EmptyResultSetException
import androidx.test.core.app.ApplicationProvider
import com.norridor.silvercloud.model.model.Device
import com.norridor.silvercloud.model.model.InstantLocation
import com.norridor.silvercloud.model.model.Member
import com.norridor.silvercloud.model.repo.DeviceRepository
import com.norridor.silvercloud.model.repo.InstantLocationRepository
import com.norridor.silvercloud.model.repo.MemberRepository
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.Executors

/** The app's database as RepoInjectUtil hands it to the screens: AppDatabase.getInstance and the repositories' getInstance. */
@RunWith(RobolectricTestRunner::class)
class AppDatabaseTest {
    /**
     * The database for the current test, assigned in openDatabase before each test method.
     */
    private lateinit var db: AppDatabase

    @Before
    fun openDatabase() {
        // The singletons outlive a test in Robolectric's sandbox; each test starts from its own database.
        for (c in listOf(AppDatabase::class.java, MemberRepository::class.java, DeviceRepository::class.java,
                InstantLocationRepository::class.java)) {
            // Each of these classes holds a private static field named instance, and setting it to
            // null makes the next getInstance build a new object. The repositories are reset too;
            // otherwise they would keep the DAOs of the previous test's database.
            c.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        }
        db = AppDatabase.getInstance(ApplicationProvider.getApplicationContext())
    }

    // Room refuses the main thread; the screens write from doAsync and read with subscribeOn(Schedulers.io()).
    private fun <T> bg(block: () -> T): T = Executors.newSingleThreadExecutor().submit(block).get()
    /**
     * Blocks the test thread until the Single emits; if the Single fails, the error is thrown
     * here.
     */
    private fun <T> Single<T>.read(): T = subscribeOn(Schedulers.io()).blockingGet()
    /**
     * Turns a failing read into a returned value, so the caller can check the exception type. A
     * successful read maps to null, which RxJava 2 treats as an error of its own. Only the failing
     * case yields Room's EmptyResultSetException, which is what the checks below look for.
     */
    private fun <T> Single<T>.error(): Throwable = subscribeOn(Schedulers.io()).map<Throwable> { null }
        .onErrorReturn { it }.blockingGet()

    /**
     * Every column except id and name is fixed, so whole Device objects can be compared with
     * assertEquals after a round trip.
     */
    private fun device(id: String, name: String) = Device(id, name, "03/04/2024 10:15:00 AM", "u", true, 45.5, -73.6,
        null, null, "Main St", 50, 90, 12.5, "a/b/car.png", "g", 57, 12.4, 60, "vin", 3, 4, 21, false, true)

    @Test
    fun loginStoresTheMemberAndInsertIgnoreKeepsTheFirstRow() {
        // The member repository also takes the device DAO, which removeAllDevices uses further
        // down.
        val repository = MemberRepository.getInstance(db.memberDao(), db.deviceDao())
        val member = Member(1, userName = "jdoe", password = "pw", firstName = "Jane", lastName = "Doe", email = "j@d.example")
        bg { repository.insertMember(member) }
        assertEquals(member, bg { repository.retrieveMember() })

        // A second member with the same key 1 is ignored. The insert returns -1 as the row id, and
        // the stored row still has userName jdoe.
        assertEquals(-1L, bg { repository.insertMember(Member(1, userName = "other")) })
        assertEquals("jdoe", bg { repository.retrieveMember() }.userName)

        // LoginActivity empties the device table on start through the member repository.
        bg { db.deviceDao().insertDevice(device("12345678", "Van")) }
        // The removal goes through the member repository, while the check reads the device table
        // through the device repository.
        bg { repository.removeAllDevices() }
        assertEquals(emptyList<Device>(), DeviceRepository.getInstance(db.deviceDao()).retrieveDevices().read())
    }

    @Test
    fun devicesAreListedSearchedReplacedAndLocatedAsTheListAndMapsDo() {
        val repository = DeviceRepository.getInstance(db.deviceDao())
        val van = device("88807001", "Caravan")
        bg { listOf(device("12345678", "Truck"), van, device("55500011", "boat")).forEach { repository.insertDevice(it) } }

        // Every column comes back as stored, and the list is ordered by name.
        assertEquals(van, repository.retrieveDeviceById("88807001").read())
        // The names come back as Caravan, Truck, boat. Upper-case letters sort before lower-case
        // ones, so "boat" comes last even though b precedes C and T in the alphabet.
        assertEquals(listOf("Caravan", "Truck", "boat"), repository.retrieveDevices().read().map { it.name })
        // getDevices is a stream rather than a Single; blockingFirst takes only its first
        // emission, which already holds all three rows.
        assertEquals(3, db.deviceDao().getDevices().subscribeOn(Schedulers.io()).blockingFirst().size)

        // Search wraps the key in wildcards on name or id, ignoring case.
        assertEquals(listOf("Caravan"), repository.searchDevices("VAN").read().map { it.name })
        // "0001" occurs only in 55500011. Neither 12345678 nor 88807001 contains it, so only boat
        // matches.
        assertEquals(listOf("boat"), repository.searchDevices("0001").read().map { it.name })

        // The device DAO inserts with REPLACE: the server's newer row wins.
        bg { repository.insertDevice(device("88807001", "Camper").apply { battery = 12 }) }
        // The replacing row carries battery 12, which takes the place of the 57 that device()
        // stores.
        assertEquals(12, repository.retrieveDeviceById("88807001").read().battery)

        // updateSavedLocation writes savelat and savelon of the row with this id; the lines below
        // check both fields.
        bg { repository.updateSavedLocation(45.1, -73.2, "88807001") }
        // The blockingGet inside bg runs on the executor thread, so this read is also off the main
        // thread. The whole row is then written back with the new name.
        bg { repository.updateDevice(repository.retrieveDeviceById("88807001").blockingGet().apply { name = "Van 2" }) }
        val saved = repository.retrieveDeviceById("88807001").read()
        assertEquals(listOf(45.1, -73.2, "Van 2"), listOf(saved.savelat, saved.savelon, saved.name))

        // An id with no row makes the Single fail with EmptyResultSetException instead of emitting
        // null.
        assertTrue(repository.retrieveDeviceById("00000000").error() is EmptyResultSetException)
        bg { repository.deleteAll() }
        assertEquals(emptyList<Device>(), repository.retrieveDevices().read())
    }

    @Test
    fun instaFenceLocationIsKeptOnInsertReplacedByUpdateAndClearedWithTheTables() {
        val repository = InstantLocationRepository.getInstance(db.instantLocationDao())
        bg { repository.insertLocation(InstantLocation("88807001", 45.5, -73.6)) }
        assertEquals(InstantLocation("88807001", 45.5, -73.6), repository.retrieveLocation("88807001").read())

        // Unlike the device DAO, inserting a location whose id already exists is ignored: the call
        // returns -1 and the first coordinates stay.
        assertEquals(-1L, bg { repository.insertLocation(InstantLocation("88807001", 1.0, 2.0)) })
        assertEquals(45.5, repository.retrieveLocation("88807001").read().savelat!!, 0.0)

        // The update replaces the row that has the same id, changing both coordinates.
        bg { db.instantLocationDao().updateLocation(InstantLocation("88807001", 46.0, -74.0)) }
        assertEquals(InstantLocation("88807001", 46.0, -74.0), repository.retrieveLocation("88807001").read())
        assertTrue(repository.retrieveLocation("missing").error() is EmptyResultSetException)

        bg { db.memberDao().insertMember(Member(null, userName = "jdoe")) }
        bg { db.deviceDao().insertDevice(device("12345678", "Truck")) }
        // removeAllTables empties the member, device and instant-location tables; each one is
        // checked below.
        bg { db.removeAllTables() }
        // getCurrentMember returns null on an empty table, whereas the Single-based reads fail
        // instead.
        assertNull(bg { db.memberDao().getCurrentMember() })
        assertEquals(emptyList<Device>(), db.deviceDao().retrieveDevices().read())
        assertTrue(repository.retrieveLocation("88807001").error() is EmptyResultSetException)
    }
}
