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
import android.app.PendingIntent
import android.content.ContentValues
import android.content.Intent
import android.database.sqlite.SQLiteDatabase
import android.location.Location
import android.os.Parcel
import android.os.Parcelable
import com.dorbefen.locationmanager.data.sqlite.DatabaseHelper
import com.dorbefen.locationmanager.data.sqlite.LocationStore
import com.dorbefen.locationmanager.event.GeofenceEvent
import com.dorbefen.locationmanager.geofence.GeofenceBroadcastReceiver
import com.dorbefen.locationmanager.location.TSLocation
import com.google.android.gms.location.Geofence
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

/**
 * The single test runs every job in one app run, so the library's singletons carry their state
 * from one job to the next.
 */
@RunWith(RobolectricTestRunner::class)
class Example {
    /** What the library asks is answered from here, in order. */
    private val answers = ArrayDeque(System.getProperty("answers", "").split(";").filter { it.isNotBlank() })
    /**
     * Any value but "deny", including no value at all, grants the permissions.
     */
    private val grant = System.getProperty("permissions") != "deny"
    /**
     * This is built on first use, so the app starts once and only when an "app" job runs.
     */
    private val app by lazy { TestApp() }

    @Test
    fun run() {
        TestTerminal.start(grant)
        try {
            // Jobs are split on ';' and blank ones are dropped, so a trailing ';' or an empty
            // -Dexample runs nothing.
            for (call in System.getProperty("example", "").split(";").map { it.trim() }.filter { it.isNotEmpty() }) {
                // The first word is the job and the rest are its arguments. A job given too few
                // arguments throws an index error when it reads a[n].
                val (job, a) = call.split(Regex("\\s+")).let { it[0] to it.drop(1) }
                // each job from a new screen, as an app calls them
                val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
                // Each job gets its own Gsurf on that job's activity.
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
                    "geofence" -> geofence(a[0], a[1].toInt(), a.getOrNull(2) != "unknown")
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

    /** A call on the app's channel; each dialog is printed with the answer given. */
    private fun channel(method: String, args: Map<String, Any>): TestApp.Answer {
        // This is cleared first so that only the permission requests of this call are printed.
        app.shown.clear()
        // An empty argument map is sent as null. Each dialog takes the next -Danswers entry, else
        // its first choice.
        return app.run(app.call(method, args.ifEmpty { null }), grant) { text, choices ->
            (answers.removeFirstOrNull() ?: choices.first()).also { println("  $text [${choices.joinToString()}] -> $it") }
        }.also { app.shown.filter { it.startsWith("permissions") }.forEach { println("  $it -> $grant") } }
    }

    /** An argument as Dart sends it: true/false, a whole number (no leading zero), or text. */
    private fun value(text: String): Any =
        text.toBooleanStrictOrNull() ?: text.takeIf { Regex("0|-?[1-9]\\d*").matches(it) }?.toInt() ?: text

    /**
     * transactionJob sets this before steps runs. steps passes it to GsurfSC3Clisitef.getInstance,
     * which makes it the singleton's activity; the null listener keeps the existing one.
     */
    private lateinit var screen: AppCompatActivity

    /** The CliSiTef jobs (after a login), run by the library's wrapper for each; their steps are printed. */
    private fun transactionJob(activity: AppCompatActivity, job: String, a: List<String>): String {
        // Every transaction job uses this same customer name.
        val name = "Cliente"
        screen = activity
        when (job) {
            "sale" -> GsurfSale(activity).run { // sale VALUE [sms] [email]
                // Each sending of the voucher runs as its own function, after the sale's steps
                // have gone quiet.
                steps(value, ::continueTransaction) { requestSale(a[0], name) }
                for (send in a.drop(1)) steps(value, ::continueTransaction) { if (send == "sms") transactionSendSms() else transactionSendEmail() }
            }
            "cumulativeSale" -> GsurfSale(activity).run { // cumulativeSale FINISH(1 approve, 0 cancel, - leave) VALUE...
                // Each value runs as its own step session, under the same GsurfSC3Sale.
                for (v in a.drop(1)) steps(value, ::continueTransaction) { initTransaction(v, """{"name":"$name"}""") }
                // "-" leaves the sale open, without a finishTransaction.
                if (a[0] != "-") steps(value, ::continueTransaction) { finishTransaction(a[0].toInt()) }
            }
            "reverse" -> GsurfReverse(activity).run { // reverse debit|credit DD/MM/YYYY|today
                // Calendar.MONTH is zero-based, so a date in March passes 2 as the month.
                val d = if (a[1] == "today") Calendar.getInstance() else Calendar.getInstance().apply { time = SimpleDateFormat("dd/MM/yyyy").parse(a[1])!! }
                steps(value, ::continueTransaction) { startReverse(name, a[0], d.get(Calendar.YEAR), d.get(Calendar.MONTH), d.get(Calendar.DAY_OF_MONTH)) }
            }
            "transactionEmpty" -> TransactionClass(activity.applicationContext).run { // TYPE CARD PAYMENT VALUE INSTALLMENTS [DOC]
                commonsProcessTransactions(activity)
                // A missing DOC is passed as "". The date is always now.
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
                // The approve or cancel step runs only when verify ended on code 203 and an
                // argument was given.
                if (value.value?.code == 203 && a.isNotEmpty()) steps(value, ::continueTransaction) { if (a[0] == "approve") aprovarTransacao() else cancelarTransacao() }
            }
            else -> return "unknown job"
        }
        // "ended" means the steps went quiet. It does not mean the transaction was approved.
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
        // observeForever hands over the LiveData's current value at once, which is why the queue
        // is cleared next.
        live.observeForever(observer)
        // This drops the step a previous job left in the LiveData, so it is not printed or
        // answered again.
        steps.clear() // what the wrapper reported before
        start()
        var quiet = 0
        // The loop stops after 20 quiet rounds of 50 ms, which is one second without a step.
        while (quiet < 20) {
            Thread.sleep(50)
            // Moving the main looper's clock on lets delayed posts fire as they would on a device.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            val step = steps.removeFirstOrNull()
            // A new step or a running function resets the quiet count.
            quiet = if (step != null || GsurfSC3Clisitef.getInstance(screen, null).isTransaction) 0 else quiet + 1
            if (step == null) continue
            println("  ${step.code} ${step.response}")
            // Steps 101 to 110 wait for an answer; without a -Danswers entry the answer is "1".
            if (step.code in 101..110) reply(answers.removeFirstOrNull() ?: "1")
        }
        // The observer is removed so that steps of later jobs do not land in this queue.
        live.removeObserver(observer)
    }

    /**
     * The NFC sale of VALUE (cents): the reader is turned on when the library asks for the card, the card
     * (number, expiry MMYY) is tapped, each step is printed and what it asks answered; the reader is off at the end.
     */
    private fun nfcSale(activity: AppCompatActivity, value: String, pan: String, mmyy: String): String {
        // The NFC feature must be on before the sale starts.
        shadowOf(activity.packageManager).setSystemFeature(PackageManager.FEATURE_NFC, true)
        val sale = GsurfSale(activity)
        val steps = ArrayDeque<ResponseTransaction>()
        sale.value.observeForever { steps.add(it) }
        sale.initTransaction(value, """{"name":"Cliente","coletaNfc":"1"}""")
        while (true) {
            // Each wait gives up after 20 seconds of real time without a step, and then the job
            // returns "no result".
            val end = System.currentTimeMillis() + 20_000
            while (steps.isEmpty() && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5)) // the clock goes on, as on a device
                Thread.sleep(5)
            }
            val step = steps.removeFirstOrNull() ?: return "no result"
            println("  ${step.code} ${step.response}")
            when (step.code) {
                // Only a 100 step whose first line mentions NFC turns the reader on and taps the
                // card.
                100 -> if (step.response[0].contains("NFC")) {
                    sale.resumeNfc()
                    TappedCard.tapped(TappedCard.answers(pan, mmyy)) { sale.initNfcEvent(it) }
                }
                // Step 111 is answered by finishing with 1, which is approve, as in
                // cumulativeSale.
                111 -> sale.finishTransaction(1)
                // Codes 200 and 400 end the sale, and the reader is paused before returning.
                200, 400 -> return "ended".also { sale.pauseNfc() }
                in 101..110 -> sale.continueTransaction(answers.removeFirstOrNull() ?: "1")
            }
        }
    }

    /** Prints what a geofence transition posts on the EventBus. */
    class Posted {
        @Subscribe fun on(e: TSLocation) = println("  posted location ${e.toJson()}")
        @Subscribe fun on(e: GeofenceEvent) = println("  posted geofence event ${e.geofence.identifier}")
    }

    /**
     * A transition (1 enter, 2 exit, 4 dwell) of geofence ID, delivered to the app's receiver as Play services does;
     * the geofence is stored first unless it is to be unknown.
     */
    private fun geofence(id: String, transition: Int, known: Boolean): String {
        val ctx = RuntimeEnvironment.getApplication()
        // With CONFLICT_IGNORE, a row that breaks a table constraint is skipped instead of failing
        // the job.
        if (known) DatabaseHelper.getInstance(ctx).writableDatabase.insertWithOnConflict("geofences", null,
            ContentValues().apply { put("identifier", id); put("extras", "{}") }, SQLiteDatabase.CONFLICT_IGNORE)
        val geofence = Geofence.Builder().setRequestId(id).setCircularRegion(-23.5, -46.6, 100f)
            .setTransitionTypes(transition).setLoiteringDelay(30_000).setExpirationDuration(Geofence.NEVER_EXPIRE).build()
        // The geofence travels as its parcel bytes inside a list, which is the form the
        // geofence_list extra holds.
        val bytes = Parcel.obtain().run { (geofence as Parcelable).writeToParcel(this, 0); marshall().also { recycle() } }
        val fill = Intent().putExtra("com.google.android.location.intent.extra.transition", transition)
            .putExtra("com.google.android.location.intent.extra.geofence_list", arrayListOf(bytes))
            .putExtra("com.google.android.location.intent.extra.triggering_location",
                Location("fused").apply { latitude = -23.5; longitude = -46.6; time = System.currentTimeMillis() })
        // The subscriber is registered before the broadcast and unregistered once the looper has
        // run it, so only this transition's posts are printed.
        val posted = Posted().also { EventBus.getDefault().register(it) }
        // FLAG_MUTABLE is needed: without it, send would not merge the extras of fill into the
        // intent.
        PendingIntent.getBroadcast(ctx, 0, Intent(ctx, GeofenceBroadcastReceiver::class.java), PendingIntent.FLAG_MUTABLE)
            .send(ctx, 0, fill)
        // This runs the receiver's onReceive, and what it posts on the main looper.
        shadowOf(Looper.getMainLooper()).idle()
        EventBus.getDefault().unregister(posted)
        // The count covers every stored location, not only the one from this transition.
        return "${LocationStore.getInstance(ctx).all().size} location(s) stored"
    }
}
