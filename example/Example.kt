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
import androidx.lifecycle.Observer
import com.cynevo.libgsurfsc3.GsurfSC3
import com.cynevo.libgsurfsc3.GsurfSC3Clisitef
import cynevo.sc3androidclient.libgsurf.TestTerminal
import cynevo.sc3androidclient.libgsurf.gsurf.Gsurf
import cynevo.sc3androidclient.libgsurf.method.GsurfSC3Data
import cynevo.sc3androidclient.libgsurf.method.captured.GsurfCaptured
import cynevo.sc3androidclient.libgsurf.method.capturedcancel.GsurfCapturedCancel
import cynevo.sc3androidclient.libgsurf.method.commom.transaction.TransactionClass
import cynevo.sc3androidclient.libgsurf.method.log.GsurfLog
import cynevo.sc3androidclient.libgsurf.method.preauthorization.GsurfPreAuthorization
import cynevo.sc3androidclient.libgsurf.method.preauthorizationcancel.GsurfPreAuthorizationCancel
import cynevo.sc3androidclient.libgsurf.method.qrcode.cancel.GsurfQrCodeCancel
import cynevo.sc3androidclient.libgsurf.method.qrcode.create.GsurfQrCode
import cynevo.sc3androidclient.libgsurf.method.reprint.GsurfReprint
import cynevo.sc3androidclient.libgsurf.method.reverse.GsurfReverse
import cynevo.sc3androidclient.libgsurf.method.sale.GsurfSale
import cynevo.sc3androidclient.libgsurf.method.verify.GsurfVerifyTransaction
import cynevo.sc3androidclient.libgsurf.model.response.ResponseTransaction
import cynevo.sc3androidclient.libgsurf.nfc.TappedCard
import cynevo.sc3androidclient.libgsurf.model.response.ResponseRequest
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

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
                    "sc3Data" -> GsurfSC3Data(activity).run { "$name $cnpj $merchantCode $terminalCode $serialNumber $maxInstallments $sendVoucherType" }
                    else -> transactionJob(activity, job, a)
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

    private lateinit var screen: AppCompatActivity

    /** The CliSiTef jobs (after a login), run by the library's wrapper for each; their steps are printed. */
    private fun transactionJob(activity: AppCompatActivity, job: String, a: List<String>): String {
        val name = "Cliente"
        screen = activity
        when (job) {
            "sale" -> GsurfSale(activity).run { // sale VALUE [sms] [email]
                steps(value, ::continueTransaction) { requestSale(a[0], name) }
                for (send in a.drop(1)) steps(value, ::continueTransaction) { if (send == "sms") transactionSendSms() else transactionSendEmail() }
            }
            "cumulativeSale" -> GsurfSale(activity).run { // cumulativeSale FINISH(1 approve, 0 cancel, - leave) VALUE...
                for (v in a.drop(1)) steps(value, ::continueTransaction) { initTransaction(v, """{"name":"$name"}""") }
                if (a[0] != "-") steps(value, ::continueTransaction) { finishTransaction(a[0].toInt()) }
            }
            "reverse" -> GsurfReverse(activity).run { // reverse debit|credit DD/MM/YYYY|today
                val d = if (a[1] == "today") Calendar.getInstance() else Calendar.getInstance().apply { time = SimpleDateFormat("dd/MM/yyyy").parse(a[1])!! }
                steps(value, ::continueTransaction) { startReverse(name, a[0], d.get(Calendar.YEAR), d.get(Calendar.MONTH), d.get(Calendar.DAY_OF_MONTH)) }
            }
            "transactionEmpty" -> TransactionClass(activity.applicationContext).run { // TYPE CARD PAYMENT VALUE INSTALLMENTS [DOC]
                commonsProcessTransactions(activity)
                steps(value, ::resultOk) { transactionEmpty(a[0].toInt(), a[1].toInt(), a[2].toInt(), a[3].toDouble(), a[4].toInt(), a.getOrElse(5) { "" }, Date()) }
            }
            "reprint" -> GsurfReprint(activity).run { steps(value, ::continueTransaction) { requestReprint(name) } }
            "log" -> GsurfLog(activity).run { steps(value, ::continueTransaction) { sendLog() } }
            "preAuthorization" -> GsurfPreAuthorization(activity).run { steps(value, ::continueTransaction) { startPreAuthorization(name) } }
            "preAuthorizationCancel" -> GsurfPreAuthorizationCancel(activity).run { steps(value, ::continueTransaction) { cancelPreAuthorization(name) } }
            "capture" -> GsurfCaptured(activity).run { steps(value, ::continueTransaction) { preAuthorizationCaptured(a[0], name) } }
            "captureCancel" -> GsurfCapturedCancel(activity).run { steps(value, ::continueTransaction) { cancelCaptured(name) } }
            "qrCode" -> GsurfQrCode(activity).run { steps(value, ::continueTransaction) { createQrCode(a[0], name) } }
            "qrCodeCancel" -> GsurfQrCodeCancel(activity).run { steps(value, ::continueTransaction) { qrCodeCancel(name) } }
            "verify" -> GsurfVerifyTransaction(activity).run { // verify [approve|cancel]
                steps(value, ::continueTransaction) { verifyTransaction(name) }
                if (value.value?.code == 203 && a.isNotEmpty()) steps(value, ::continueTransaction) { if (a[0] == "approve") aprovarTransacao() else cancelarTransacao() }
            }
            else -> return "unknown job"
        }
        return "ended"
    }

    /**
     * Starts a transaction job with [start] and prints each step it reports on [live], answering what it
     * asks (101 to 110) from -Danswers (else "1") through [reply], until it has been quiet for a second
     * with no CliSiTef function running; the clock goes on, as on a device.
     */
    private fun steps(live: LiveData<ResponseTransaction>, reply: (String) -> Unit, start: () -> Unit) {
        val steps = ArrayDeque<ResponseTransaction>()
        val observer = Observer<ResponseTransaction> { steps.add(it) }
        live.observeForever(observer)
        steps.clear() // what the wrapper reported before
        start()
        var quiet = 0
        while (quiet < 20) {
            Thread.sleep(50)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            val step = steps.removeFirstOrNull()
            quiet = if (step != null || GsurfSC3Clisitef.getInstance(screen, null).isTransaction) 0 else quiet + 1
            if (step == null) continue
            println("  ${step.code} ${step.response}")
            if (step.code in 101..110) reply(answers.removeFirstOrNull() ?: "1")
        }
        live.removeObserver(observer)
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
