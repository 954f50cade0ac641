/*
 * Sends GeofenceBroadcastReceiver the broadcast Play services would send, then checks what
 * LocationStore holds, what the default EventBus received and whether the wake lock was released.
 * setUp registers an Events subscriber and inserts a home geofence with extras into the geofences
 * table. deliver fills the intent and idles the main looper so the receiver runs. stored reads
 * back each stored location's geofence object. The tests write settings to the app's default
 * preferences file before delivery: autoSync, persist, params and url change what the receiver
 * does with the transition.
 */
package com.dorbefen.locationmanager.geofence

import android.app.PendingIntent
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.location.Location
import android.os.Looper
import android.os.Parcel
import android.os.Parcelable
import com.dorbefen.locationmanager.data.sqlite.DatabaseHelper
import com.dorbefen.locationmanager.data.sqlite.LocationStore
import com.dorbefen.locationmanager.event.GeofenceEvent
import com.dorbefen.locationmanager.event.PersistEvent
import com.dorbefen.locationmanager.location.TSLocation
import com.google.android.gms.location.Geofence
import com.sun.net.httpserver.HttpServer
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowPowerManager
import java.net.InetSocketAddress
import java.time.Duration
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class GeofenceTransitionTest {
    /**
     * Both event kinds go into one list in arrival order, so a test can check that the location is
     * posted before the geofence event.
     */
    class Events {
        val got = mutableListOf<Any>()
        @Subscribe fun on(e: TSLocation) { got += e }
        @Subscribe fun on(e: GeofenceEvent) { got += e }
    }
    /**
     * Its registration alone changes the outcome: with a PersistEvent subscriber present, nothing
     * is written to the store.
     */
    class Persister {
        val got = mutableListOf<PersistEvent>()
        @Subscribe fun on(e: PersistEvent) { got += e }
    }

    private val ctx = RuntimeEnvironment.getApplication() as Context
    private val events = Events()
    /**
     * Each read returns a new Editor on the default preferences file; the tests call commit so the
     * value is on disk before the broadcast is sent.
     */
    private val settings get() = ctx.getSharedPreferences(ctx.packageName + "_preferences", 0).edit()

    @Before fun setUp() {
        EventBus.getDefault().register(events)
        // Only home is known to the receiver; its extras JSON is what later appears, unchanged,
        // inside the stored geofence.
        DatabaseHelper.getInstance(ctx).writableDatabase.insert("geofences", null,
            ContentValues().apply { put("identifier", "home"); put("extras", """{"stop":7}""") })
    }

    /**
     * The default EventBus is static and JUnit makes a new test instance per test, so without this
     * an earlier test's Events would keep collecting later events.
     */
    @After fun tearDown() = EventBus.getDefault().unregister(events)

    // What Play services does: fills the app's PendingIntent with the transition, the geofences and the location.
    private fun deliver(vararg ids: String) {
        // Each geofence travels as the marshalled bytes of a Parcel, and the list of byte arrays
        // goes into one extra.
        val list = ArrayList(ids.map { id ->
            val geofence = Geofence.Builder().setRequestId(id).setCircularRegion(-23.5, -46.6, 100f)
                .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER).setExpirationDuration(Geofence.NEVER_EXPIRE).build()
            Parcel.obtain().run { (geofence as Parcelable).writeToParcel(this, 0); marshall().also { recycle() } }
        })
        val location = Location("fused").apply { latitude = -23.5; longitude = -46.6; time = 1000 }
        val fill = Intent().putExtra("com.google.android.location.intent.extra.transition", Geofence.GEOFENCE_TRANSITION_ENTER)
            .putExtra("com.google.android.location.intent.extra.geofence_list", list)
            .putExtra("com.google.android.location.intent.extra.triggering_location", location)
        // FLAG_MUTABLE is needed for the fill-in intent's extras to be merged into the broadcast
        // on send; an immutable PendingIntent would deliver it without them.
        PendingIntent.getBroadcast(ctx, 0, Intent(ctx, GeofenceBroadcastReceiver::class.java), PendingIntent.FLAG_MUTABLE)
            .send(ctx, 0, fill)
        // Runs the queued broadcast, so the receiver has run when deliver returns.
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun stored() = LocationStore.getInstance(ctx).all().map { it.json.getJSONObject("geofence") }

    /**
     * Moves the main looper one second on so delayed work runs; the task counts as stopped once
     * the latest wake lock is no longer held.
     */
    private fun taskStopped(): Boolean {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        return !ShadowPowerManager.getLatestWakeLock().isHeld
    }

    @Test fun enterForStoredGeofenceIsPersistedAndPosted() {
        // Syncing is turned off here because a successful sync deletes stored rows, as the last
        // test shows, and the row must stay to be read.
        settings.putBoolean("autoSync", false).commit()
        deliver("home")
        assertTrue(taskStopped())
        // single fails unless exactly one location was stored.
        val geofence = stored().single()
        assertEquals("home", geofence.getString("identifier"))
        assertEquals("ENTER", geofence.getString("action"))
        assertEquals(7, geofence.getJSONObject("extras").getInt("stop"))
        assertTrue(events.got[0] is TSLocation)
        assertEquals("home", (events.got[1] as GeofenceEvent).geofence.identifier)
    }

    @Test fun unknownGeofenceIsSkipped() {
        // The identifier is not in the geofences table, so nothing is stored and only one event is
        // posted.
        deliver("nowhere")
        assertEquals(0, stored().size)
        assertEquals(1, events.got.size)
        assertTrue(taskStopped())
    }

    @Test fun persistingOffStoresNothingButPostsTheEventAndStopsTheTask() {
        // Persisting is off: the events are still posted, and the wake lock is still held right
        // after delivery and released only after the looper's clock moves on.
        settings.putBoolean("persist", false).commit()
        deliver("home")
        assertEquals(0, stored().size)
        assertTrue(events.got[1] is GeofenceEvent)
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld)
        assertTrue(taskStopped())
    }

    @Test fun persistEventSubscriberTakesOverPersisting() {
        val persister = Persister()
        EventBus.getDefault().register(persister)
        // Unregistered in finally, so a failed delivery does not leave the subscriber on the
        // static bus for later tests.
        try {
            settings.putString("params", """{"driver":"d1"}""").commit()
            deliver("home")
        } finally {
            EventBus.getDefault().unregister(persister)
        }
        assertEquals(0, stored().size)
        // The params setting reaches the event as JSON, next to the location that would have been
        // stored.
        assertEquals("d1", persister.got.single().params.getString("driver"))
        assertEquals("home", persister.got.single().location.toJson().getJSONObject("geofence").getString("identifier"))
    }

    @Test fun autoSyncPostsStoredLocationsAndClearsThem() {
        val bodies = LinkedBlockingQueue<String>()
        // Port 0 lets the system pick a free port; the handler queues each body and answers 200
        // with no response body.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/locations") { x ->
            bodies += x.requestBody.readBytes().decodeToString()
            x.sendResponseHeaders(200, -1); x.close()
        }
        server.start()
        try {
            // autoSync is left at its default here, so pointing the url at this server makes the
            // receiver post.
            settings.putString("url", "http://127.0.0.1:${server.address.port}/locations").commit()
            deliver("home")
            // The post comes from another thread, so the test waits up to 10 seconds; if nothing
            // arrived, the null fails the test at the not-null assertion.
            val body = org.json.JSONObject(bodies.poll(10, TimeUnit.SECONDS)!!)
            assertEquals("home", body.getJSONArray("location").getJSONObject(0).getJSONObject("geofence").getString("identifier"))
            // Rows are deleted only after the response, off the test thread, so the test polls for
            // up to 5 seconds before asserting the store is empty.
            val until = System.currentTimeMillis() + 5000
            while (stored().isNotEmpty() && System.currentTimeMillis() < until) Thread.sleep(20)
            assertEquals(0, stored().size)
        } finally {
            // Stopped in finally so the server's thread and port do not outlive a failing test.
            server.stop(0)
        }
    }
}
