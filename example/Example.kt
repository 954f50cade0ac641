// The example: does a library caller's and its user's part under Robolectric (see README for the command).
// -Dexample="job arg...; job arg...; ..." names the jobs to run in turn, in one app run; -Danswers="a;b;..."
// holds the answers to what the library asks. It starts the mobile API stand-in (stubs/api) on a free
// port (the library loads the SC3 native core stand-in itself), grants the permissions the login checks,
// calls each job with an AppCompatActivity as its caller and prints every result the job reports.
import android.content.pm.PackageManager
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import java.time.Duration
import androidx.lifecycle.LiveData
import com.cynevo.libgsurfsc3.GsurfSC3
import cynevo.sc3androidclient.libgsurf.TestTerminal
import cynevo.sc3androidclient.libgsurf.gsurf.Gsurf
import cynevo.sc3androidclient.libgsurf.method.sale.GsurfSale
import cynevo.sc3androidclient.libgsurf.model.response.ResponseTransaction
import cynevo.sc3androidclient.libgsurf.nfc.TappedCard
import cynevo.sc3androidclient.libgsurf.model.response.ResponseRequest
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class Example {
    /** What the library asks is answered from here, in order. */
    private val answers = ArrayDeque(System.getProperty("answers", "").split(";").filter { it.isNotBlank() })

    @Test
    fun run() {
        TestTerminal.start()
        try {
            for (call in System.getProperty("example", "").split(";").map { it.trim() }.filter { it.isNotEmpty() }) {
                val (job, a) = call.split(Regex("\\s+")).let { it[0] to it.drop(1) }
                // each job from a new screen, as an app calls them
                val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
                val gsurf = Gsurf(activity)
                val result: Any = when (job) {
                    "inicializeGsurf" -> gsurf.inicializeGsurf()
                    "inicializeGsurfOTP" -> gsurf.inicializeGsurfOTP()
                    "checkLogin" -> gsurf.checkLogin(a[0], a[1], a[2])
                    "activateOTP" -> gsurf.activateOTP(a[0], a[1])
                    "createNewUser" -> gsurf.createNewUser(a[0], a[1])
                    "loginNewUser" -> gsurf.loginNewUser(a[0], a[1])
                    "reset" -> GsurfSC3.getInstance(activity).reset().let { "done" }
                    "getRechargeAuth" -> GsurfSC3.getInstance(activity).getRechargeAuth(a[0], a[1].toInt(), a[2], a[3])
                    "nfcSale" -> nfcSale(activity, a[0], a[1], a[2])
                    else -> "unknown job"
                }
                println("$call -> " + when (result) {
                    is LiveData<*> -> runCatching { TestTerminal.result(result) as ResponseRequest }
                        .fold({ "${it.code} ${it.message}" }, { "no result" })
                    else -> result
                })
            }
        } finally {
            TestTerminal.stop()
        }
    }

    /**
     * The NFC sale of VALUE (cents): the reader is turned on when the library asks for the card, the card
     * (number, expiry MMYY) is tapped, each step is printed and what it asks answered; the reader is off at the end.
     */
    private fun nfcSale(activity: AppCompatActivity, value: String, pan: String, mmyy: String): String {
        shadowOf(activity.packageManager).setSystemFeature(PackageManager.FEATURE_NFC, true)
        val sale = GsurfSale(activity)
        val steps = ArrayDeque<ResponseTransaction>()
        sale.value.observeForever { steps.add(it) }
        sale.initTransaction(value, """{"name":"Cliente","coletaNfc":"1"}""")
        while (true) {
            val end = System.currentTimeMillis() + 20_000
            while (steps.isEmpty() && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5)) // the clock goes on, as on a device
                Thread.sleep(5)
            }
            val step = steps.removeFirstOrNull() ?: return "no result"
            println("  ${step.code} ${step.response}")
            when (step.code) {
                100 -> if (step.response[0].contains("NFC")) {
                    sale.resumeNfc()
                    TappedCard.tapped(TappedCard.answers(pan, mmyy)) { sale.initNfcEvent(it) }
                }
                111 -> sale.finishTransaction(1)
                200, 400 -> return "ended".also { sale.pauseNfc() }
                in 101..110 -> sale.continueTransaction(answers.removeFirstOrNull() ?: "1")
            }
        }
    }
}
