// The example: does a library caller's and its user's part under Robolectric (see README for the command).
// -Dexample="job arg...; job arg...; ..." names the jobs to run in turn, in one app run; -Danswers="a;b;..."
// holds the answers to what the library asks. It starts the mobile API stand-in (stubs/api) on a free
// port (the library loads the SC3 native core stand-in itself), grants the permissions the login checks,
// calls each job with an AppCompatActivity as its caller and prints every result the job reports.
// The job "app METHOD key=value..." starts the app (MainActivity, once) and does the Dart side's and the
// user's part: it calls METHOD on the "gsurf" channel, opens the activity the app started, prints each
// dialog and answers it (from -Danswers, else its first positive choice), grants the permissions asked
// (-Dpermissions=deny denies them) and prints the channel's answer.
import android.content.pm.PackageManager
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import java.time.Duration
import androidx.lifecycle.LiveData
import br.com.lanrilio.driver.gsurf.TestApp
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
    private val grant = System.getProperty("permissions") != "deny"
    private val app by lazy { TestApp() }

    @Test
    fun run() {
        TestTerminal.start(grant)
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
                    "app" -> channel(a[0], a.drop(1).associate { it.substringBefore("=") to value(it.substringAfter("=")) })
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

    /** A call on the app's channel; each dialog is printed with the answer given. */
    private fun channel(method: String, args: Map<String, Any>): TestApp.Answer {
        app.shown.clear()
        return app.run(app.call(method, args.ifEmpty { null }), grant) { text, choices ->
            (answers.removeFirstOrNull() ?: choices.first()).also { println("  $text [${choices.joinToString()}] -> $it") }
        }.also { app.shown.filter { it.startsWith("permissions") }.forEach { println("  $it -> $grant") } }
    }

    /** An argument as Dart sends it: true/false, a whole number (no leading zero), or text. */
    private fun value(text: String): Any =
        text.toBooleanStrictOrNull() ?: text.takeIf { Regex("0|-?[1-9]\\d*").matches(it) }?.toInt() ?: text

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
