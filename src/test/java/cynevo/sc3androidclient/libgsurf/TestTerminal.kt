package cynevo.sc3androidclient.libgsurf

import android.Manifest
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.LiveData
import com.cynevo.libgsurfsc3.GsurfSC3
import com.cynevo.libgsurfsc3.GsurfSC3Clisitef
import cynevo.sc3androidclient.libgsurf.gsurf.Gsurf
import mobileapi.MobileApiServer
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Shared setup for tests that use the SC3 stand-ins (stubs/backoffice.txt's first terminal):
 * [start] clears the library's singletons and the app's files, grants the permissions the login asks
 * for and starts the mobile API stand-in on a free port; [activated] runs the master login, which
 * activates the terminal and loads its parameters; [result] waits for a job's LiveData.
 */
object TestTerminal {
    const val SERIAL = "SC3-0001-A"
    const val PARTNER_KEY = "PK-7f3a91c2"
    const val MASTER = "maria"
    const val PASSWORD = "senha123"
    const val SLAVE_KEY = "b72e10d94c5a83f1"
    const val MERCHANT = "Padaria Boa Massa"

    private var server: MobileApiServer? = null

    /** A fresh library state with the API stand-in running; call [stop] after the test. */
    fun start(grant: Boolean = true) {
        // Singletons go first, so none keeps the previous test's activity or files.
        restart()
        val app = RuntimeEnvironment.getApplication()
        // listFiles gives null when the directory does not exist.
        app.filesDir.listFiles()?.forEach { it.deleteRecursively() }
        if (grant) shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // Port 0 picks a free port; its URL is published as the system property gsurf.api.url.
        server = MobileApiServer(0).also { System.setProperty("gsurf.api.url", it.url()) }
    }

    fun stop() {
        // Does nothing when no server runs.
        server?.stop()
        server = null
    }

    /** Forgets the singletons, as a new process would; the native core is initialised again by the next GsurfSC3. */
    fun restart() {
        for (c in listOf(GsurfSC3::class.java, GsurfSC3Clisitef::class.java)) {
            // Each class's static instance field is nulled through reflection.
            c.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        }
    }

    fun activity(): AppCompatActivity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()

    /** The master login on a fresh terminal: it is activated and its parameters loaded. */
    fun activated(activity: AppCompatActivity = activity()): GsurfSC3 {
        assertEquals(200, result(Gsurf(activity).checkLogin(MASTER, PASSWORD, PARTNER_KEY)).code)
        return GsurfSC3.getInstance(activity)
    }

    /** Idles the main looper until [live] has a value (loaders and HTTP calls run on other threads). */
    fun <T> result(live: LiveData<T>): T {
        var value: T? = null
        // Only the first value is kept; the observer stays registered.
        live.observeForever { if (value == null) value = it }
        // Fails with "no result" after 20 s.
        val end = System.currentTimeMillis() + 20_000
        while (value == null) {
            check(System.currentTimeMillis() < end) { "no result" }
            shadowOf(Looper.getMainLooper()).idle()
            // The sleep gives the other threads time to post.
            Thread.sleep(5)
        }
        return value!!
    }
}
