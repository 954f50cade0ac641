/*
 * Runs the reprint, log, pre-authorisation, capture, cancellation, QR code and
 * pending-verification jobs end to end on a terminal that setUp starts and activates for each
 * test. Each job's LiveData goes to a Caller, which answers the job's questions in order and waits
 * for a given code. slip waits for the 200 and the 201 slip, then for the clisitef to leave its
 * transaction. The tests read slip fields by position: 4 holds the doc number, 7 the value, 16 the
 * transaction kind, 3 the printed text and 18 a status digit.
 */
package cynevo.sc3androidclient.libgsurf.method

import androidx.appcompat.app.AppCompatActivity
import com.cynevo.libgsurfsc3.GsurfSC3Clisitef
import cynevo.sc3androidclient.libgsurf.TestTerminal
import cynevo.sc3androidclient.libgsurf.db.SC3DatabaseDataSource
import cynevo.sc3androidclient.libgsurf.db.entity.Transaction
import cynevo.sc3androidclient.libgsurf.method.captured.GsurfCaptured
import cynevo.sc3androidclient.libgsurf.method.capturedcancel.GsurfCapturedCancel
import cynevo.sc3androidclient.libgsurf.method.log.GsurfLog
import cynevo.sc3androidclient.libgsurf.method.preauthorization.GsurfPreAuthorization
import cynevo.sc3androidclient.libgsurf.method.preauthorizationcancel.GsurfPreAuthorizationCancel
import cynevo.sc3androidclient.libgsurf.method.qrcode.cancel.GsurfQrCodeCancel
import cynevo.sc3androidclient.libgsurf.method.qrcode.create.GsurfQrCode
import cynevo.sc3androidclient.libgsurf.method.reprint.GsurfReprint
import cynevo.sc3androidclient.libgsurf.method.sale.GsurfSale
import cynevo.sc3androidclient.libgsurf.method.verify.GsurfVerifyTransaction
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** Issue 5's jobs through the library, as an AppCompatActivity calls them on an activated terminal. */
@RunWith(RobolectricTestRunner::class)
class OtherJobsTest {
    /**
     * Lazy, so the activity is built inside setUp after start has cleared the singletons, and the
     * tests then share that activity.
     */
    private val activity by lazy { TestTerminal.activity() }
    /**
     * Looked up on each use; with a null listener it returns the instance the jobs already made.
     */
    private val clisitef get() = GsurfSC3Clisitef.getInstance(activity, null)

    @Before fun setUp() { TestTerminal.start(); TestTerminal.activated(activity) }
    @After fun tearDown() = TestTerminal.stop()

    private fun slip(caller: Caller) = slip(activity, caller)

    @Test
    fun reprintGivesTheLastOrTheNamedSlip() {
        // A finished sale first, so there is a last slip to reprint.
        val doc = debitSale(activity)
        val reprint = GsurfReprint(activity)
        val caller = Caller(reprint.requestReprint("pinpad"), reprint::continueTransaction, "1")
        assertEquals(listOf(doc, "12.34"), slip(caller).slice(listOf(4, 7)))
        // The same Caller keeps working: results of the later requests reach it on the LiveData
        // the first request returned, and the answers are queued before the questions come.
        reprint.requestReprint("pinpad")
        caller.answers.addAll(listOf("2", "999999"))
        caller.until(400) { it == listOf("Transacao nao encontrada") }
        reprint.requestReprint("pinpad")
        caller.answers.addAll(listOf("2", doc))
        assertEquals(doc, slip(caller)[4])
    }

    @Test
    fun logIsSent() {
        val log = GsurfLog(activity)
        Caller(log.sendLog(), log::continueTransaction).until(200) { it == listOf("Log enviado com sucesso") }
    }

    @Test
    fun preAuthorizationIsCapturedThenTheCaptureCanceled() {
        val preAuth = GsurfPreAuthorization(activity)
        // The answers are 5000 and 1; the slip reports the pre-authorisation kind, and its doc
        // number is kept for the capture.
        val doc = slip(Caller(preAuth.startPreAuthorization("pinpad"), preAuth::continueTransaction, "5000", "1")).let {
            assertEquals("PRE_AUTHORIZATION", it[16])
            it[4]
        }
        val capture = GsurfCaptured(activity)
        // A zero capture is refused at once: the 400 is already on the LiveData without idling.
        assertEquals(400, capture.preAuthorizationCaptured("0", "pinpad").value!!.code)
        // An unknown doc number is answered first, so the capture ends in 400; the real doc is
        // then added for a second request.
        val caller = Caller(capture.preAuthorizationCaptured("3000", "pinpad"), capture::continueTransaction, "999999")
        caller.until(400) { it == listOf("Transacao nao encontrada") }
        capture.preAuthorizationCaptured("3000", "pinpad")
        caller.answers.add(doc)
        val captured = slip(caller)
        assertEquals("PRE_AUTHORIZATION_CAPTURED", captured[16])
        // The capture value 3000 is printed as 30,00, the string taken as cents.
        assertTrue(captured[3].contains("VALOR R$ 30,00"))

        val cancel = GsurfCapturedCancel(activity)
        // The cancel is answered with the capture's doc number, and its slip names it as the
        // original doc.
        val canceled = slip(Caller(cancel.cancelCaptured("pinpad"), cancel::continueTransaction, captured[4]))
        assertEquals("CAPTURED_PRE_AUTHORIZATION_CANCELLED", canceled[16])
        assertTrue(canceled[3].contains("DOC ORIGINAL " + captured[4]))
    }

    @Test
    fun preAuthorizationIsCanceled() {
        val preAuth = GsurfPreAuthorization(activity)
        val doc = slip(Caller(preAuth.startPreAuthorization("pinpad"), preAuth::continueTransaction, "5000", "1"))[4]
        val cancel = GsurfPreAuthorizationCancel(activity)
        // Answered with the pre-authorisation's doc number.
        val canceled = slip(Caller(cancel.cancelPreAuthorization("pinpad"), cancel::continueTransaction, doc))
        assertEquals("PRE_AUTHORIZATION_CANCELLED", canceled[16])
        assertTrue(canceled[3].contains("DOC ORIGINAL $doc"))
    }

    @Test
    fun qrCodeIsShownPaidAndCanceledButAnUnpaidOneIsNot() {
        // each job from the wrapper made for it: the last one made gets the library's answers
        fun qrCode(valor: String) = GsurfQrCode(activity).let { it to Caller(it.createQrCode(valor, "pinpad"), it::continueTransaction) }
        // Each cancel comes from a new wrapper, answered with the doc number to cancel.
        fun qrCancel(doc: String) = GsurfQrCodeCancel(activity).let { Caller(it.qrCodeCancel("pinpad"), it::continueTransaction, doc) }
        val (qr, caller) = qrCode("2500")
        // The QR content shown with code 103 carries the value 2500 as 25.00.
        val code = caller.until(103).response[0]
        assertTrue(code, code.contains("|VALOR=25.00|"))
        // An empty answer lets the job go on once the code was shown.
        qr.continueTransaction("")
        val paid = slip(caller)
        // The paid slip reports the QR payment kind and the value as 25.0.
        assertEquals(listOf("QR_PAYMENT", "25.0"), paid.slice(listOf(16, 7)))
        assertEquals("CANCEL_QR_PAYMENT", slip(qrCancel(paid[4]))[16])

        val (unpaidQr, shown) = qrCode("1000")
        // The unpaid doc number is read from the QR content itself, since no slip is ever issued
        // for it.
        val unpaid = Regex("DOC=(\\d+)").find(shown.until(103).response[0])!!.groupValues[1]
        // Cancelling the job while the code is shown ends it with 400, and a later cancel of that
        // doc is refused as not paid.
        unpaidQr.cancelTransaction()
        shown.until(400)
        qrCancel(unpaid).until(400) { it == listOf("QR Code nao pago") }
    }

    /**
     * A cumulative sale that SiTef approves after its screen was closed: it stays pending there and
     * in the database. Returns its doc number.
     */
    private fun pendingSale(): String {
        // The sale runs on its own screen, so that screen can be destroyed mid-transaction while
        // the test activity stays.
        val screen = Robolectric.buildActivity(AppCompatActivity::class.java).setup()
        val sale = GsurfSale(screen.get())
        // Waits for the card type question before answering it.
        Caller(sale.initTransaction("1500", "{\"name\":\"pinpad\"}"), sale::continueTransaction, "1").until(107) { it[0].contains("tipo do cartao") }
        sale.continueTransaction("1")
        // The screen is closed after the last answer, before the job has finished on it.
        screen.pause().stop().destroy()
        val rows = SC3DatabaseDataSource(activity)
        var last: Transaction? = null
        // Polls the last stored row until it has confirmation data and state 1.
        idleUntil({ "not saved" }) {
            last = TestTerminal.result(rows.queryLastTransaction())
            last!!.confirmationData != null && last!!.transactionState == 1
        }
        return last!!.docNumber!!
    }

    /** Verifies with one pending (203), then approves (1) or cancels it; returns the slip reported after. */
    private fun verifyAndFinish(approve: Boolean): Pair<String, List<String>> {
        val doc = pendingSale()
        val verify = GsurfVerifyTransaction(activity)
        val live = verify.verifyTransaction("pinpad")
        Thread.sleep(300) // the stored rows are read before this screen's observer completes them
        val caller = Caller(live, verify::continueTransaction)
        // The pending transaction comes as 203, carrying its doc number at position 4.
        assertEquals(doc, caller.until(203).response[4])
        if (approve) verify.aprovarTransacao() else verify.cancelarTransacao()
        // After approving or cancelling, the job reports 200 and then the slip; no pending
        // transaction remains.
        caller.until(200) { it == listOf("Transações finalizadas") }
        val slip = caller.until(201).response
        assertEquals(0, clisitef.quantidadeTransacoesPendentes())
        // Verifying again with nothing pending ends in 202.
        verify.verifyTransaction("pinpad")
        caller.until(202)
        return doc to slip
    }

    @Test
    fun pendingTransactionIsVerifiedThenApproved() {
        // Approval gives status digit 0 on the slip and state 0 in the database.
        val (doc, slip) = verifyAndFinish(true)
        assertEquals(listOf(doc, "0"), slip.slice(listOf(4, 18)))
        assertEquals(0, state(activity, doc))
    }

    @Test
    fun pendingTransactionIsVerifiedThenCanceled() {
        // Cancelling gives status digit 2 on the slip and state 2 in the database.
        val (doc, slip) = verifyAndFinish(false)
        assertEquals(listOf(doc, "2"), slip.slice(listOf(4, 18)))
        assertEquals(2, state(activity, doc))
    }
}
