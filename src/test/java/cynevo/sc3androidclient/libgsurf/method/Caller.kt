package cynevo.sc3androidclient.libgsurf.method

import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.LiveData
import com.cynevo.libgsurfsc3.GsurfSC3Clisitef
import cynevo.sc3androidclient.libgsurf.TestTerminal
import cynevo.sc3androidclient.libgsurf.db.SC3DatabaseDataSource
import cynevo.sc3androidclient.libgsurf.method.sale.GsurfSale
import cynevo.sc3androidclient.libgsurf.model.response.ResponseTransaction
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * A library caller's part in a transaction job: keeps every result the job reports and answers what
 * it asks (codes 101 to 110) with the next of [answers] through [reply] (the wrapper's
 * continueTransaction).
 */
class Caller(live: LiveData<ResponseTransaction>, private val reply: (String) -> Unit, vararg answers: String) {
    val seen = ArrayList<ResponseTransaction>()
    /**
     * More answers can be added between requests that reuse this caller.
     */
    val answers = ArrayDeque(answers.toList())
    /**
     * Index of the next result to look at: across calls to until, each result is looked at once,
     * in order.
     */
    private var handled = 0

    init {
        live.observeForever { seen += it }
    }

    /** Runs until a result with [code] whose response passes [ok] comes; returns it. */
    fun until(code: Int, ok: (List<String>) -> Boolean = { true }): ResponseTransaction {
        var found: ResponseTransaction? = null
        idleUntil({ "no $code in " + seen.joinToString("\n") { "${it.code} ${it.response}" } }) {
            // Results before the one found are used up, and each question is answered only while
            // answers remain.
            while (found == null && handled < seen.size) {
                val r = seen[handled++]
                if (r.code == code && ok(r.response)) found = r
                else if (r.code in 101..110 && answers.isNotEmpty()) reply(answers.removeFirst())
            }
            found != null
        }
        return found!!
    }
}

/**
 * Idles the main looper, moving its clock on, while the job runs on other threads, until [done]. Each
 * turn waits 50 ms, about what a step of a real run takes, so that what the library saves on its IO
 * threads is written before the next step comes.
 */
fun idleUntil(failure: () -> String, done: () -> Boolean) {
    val end = System.currentTimeMillis() + 20_000
    while (!done()) {
        check(System.currentTimeMillis() < end, failure)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        // Real time passes too, since the job runs on other threads.
        Thread.sleep(50)
    }
}

/** The slip (201) a job reports after its 200, once its finalisation ended. */
fun slip(activity: AppCompatActivity, caller: Caller): List<String> {
    caller.until(200)
    // Other 201 results are skipped; only the one whose field 18 is "0" is returned.
    val slip = caller.until(201) { it[18] == "0" }.response
    // Then it waits for the transaction to end, so the next job does not start while this one
    // runs.
    idleUntil({ "still running" }) { !GsurfSC3Clisitef.getInstance(activity, null).isTransaction }
    return slip
}

/** A single debit sale of R$ 12,34, finished; returns its doc number. */
fun debitSale(activity: AppCompatActivity): String {
    val sale = GsurfSale(activity)
    // Both of the sale's questions are answered "1"; field 4 of the slip is the doc number.
    return slip(activity, Caller(sale.requestSale("1234", "pinpad"), sale::continueTransaction, "1", "1"))[4]
}

/** The stored state of the transaction with that doc number. */
fun state(activity: AppCompatActivity, doc: String) =
    TestTerminal.result(SC3DatabaseDataSource(activity).queryTransactionByDocNumber(doc)).transactionState
