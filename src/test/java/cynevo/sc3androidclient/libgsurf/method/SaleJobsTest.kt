/*
 * Drives GsurfSale, GsurfReverse and TransactionClass end to end under Robolectric against
 * TestTerminal. Each test starts the terminal and activates it in setUp, and stops it in tearDown.
 * Most tests wrap a job's LiveData in Caller together with the job's continue method and a list of
 * answers, wait on response codes with until, and read the printed receipt through slip. Pending
 * counts and the merged configuration are then read from the GsurfSC3Clisitef instance, so each
 * test checks what the library left behind.
 */
package cynevo.sc3androidclient.libgsurf.method

import com.cynevo.libgsurfsc3.GsurfSC3
import com.cynevo.libgsurfsc3.GsurfSC3Clisitef
import cynevo.sc3androidclient.libgsurf.TestTerminal
import cynevo.sc3androidclient.libgsurf.gsurf.Gsurf
import cynevo.sc3androidclient.libgsurf.method.commom.transaction.TransactionClass
import cynevo.sc3androidclient.libgsurf.method.reverse.GsurfReverse
import cynevo.sc3androidclient.libgsurf.method.sale.GsurfSale
import cynevo.sc3androidclient.libgsurf.model.CardTypeConstant
import cynevo.sc3androidclient.libgsurf.model.PaymentTypeConstant
import cynevo.sc3androidclient.libgsurf.model.TransactionTypeConstant
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Calendar
import java.util.Date

/** Issue 4's jobs through the library, as an AppCompatActivity calls them on an activated terminal. */
@RunWith(RobolectricTestRunner::class)
class SaleJobsTest {
    private val activity by lazy { TestTerminal.activity() }
    /**
     * A getter, not a stored value: getInstance runs on every read, so each check asks for the
     * instance after the jobs have run.
     */
    private val clisitef get() = GsurfSC3Clisitef.getInstance(activity, null)

    /**
     * The terminal is started before the activity is activated on it;
     * voucherSendingIsRefusedWhenTheTerminalHasItOff stops and restarts it after this.
     */
    @Before fun setUp() { TestTerminal.start(); TestTerminal.activated(activity) }
    @After fun tearDown() = TestTerminal.stop()

    @Test
    fun singleSaleIsFinishedAndItsSlipReportedThenItsVoucherSent() {
        val sale = GsurfSale(activity)
        // The amount is in cents, so "1234" prints as "12.34". The answer "1" to the payment menu
        // "1:Cartao de Debito, 2:Cartao de Credito" picks debit. The phone and e-mail at the end
        // are the recipients the send steps report.
        val caller = Caller(sale.requestSale("1234", "pinpad"), sale::continueTransaction, "1", "1", "11987650000", "ana@exemplo.com")
        val slip = slip(activity, caller)
        assertEquals(23, slip.size)
        assertEquals(listOf(TestTerminal.MERCHANT, "12.34", "DEBIT", "CASH", "SALE"), slip.slice(listOf(0, 7, 12, 13, 16)))
        assertTrue(slip[2].contains("VIA ESTABELECIMENTO") && slip[3].contains("VIA CLIENTE"))
        assertEquals(0, clisitef.quantidadeTransacoesPendentes())

        // The test waits for "Envio finalizado" before starting the e-mail, so the e-mail is only
        // sent after the SMS is done. Both recipients are then looked for among every response
        // Caller saw.
        sale.transactionSendSms()
        caller.until(100) { it == listOf("Envio finalizado") }
        sale.transactionSendEmail()
        caller.until(100) { it == listOf("Envio finalizado") }
        assertTrue(caller.seen.any { it.code == 100 && it.response[0].startsWith("SMS enviado para 11987650000") })
        assertTrue(caller.seen.any { it.code == 100 && it.response[0].startsWith("E-mail enviado para ana@exemplo.com") })
    }

    @Test
    fun voucherSendingIsRefusedWhenTheTerminalHasItOff() {
        // Stops the terminal setUp started and starts it again with a new activity. That activity
        // is then only logged in through checkLogin and is not activated.
        TestTerminal.stop()
        TestTerminal.start()
        val other = TestTerminal.activity()
        assertEquals(200, TestTerminal.result(Gsurf(other).checkLogin("ana", "sol2024", "PK-5d20e8b4")).code)
        val sale = GsurfSale(other)
        sale.transactionSendEmail()
        // The refusal is synchronous: sale.value already holds 401 right after
        // transactionSendEmail, with no waiting.
        assertEquals(401, sale.value.value!!.code)
    }

    @Test
    fun cumulativeSalesAreApprovedTogetherOrCanceled() {
        // The configuration the activated terminal already holds; the job's paramConfig is merged
        // into it.
        val server = GsurfSC3.getInstance(activity).additionalParams
        val sale = GsurfSale(activity)
        val config = "DadosSubAdquirencia=0009Loja Nova0302RJ;CodigoCliente=12345678901;[ParmsClient=2=11111111000111;4=22222222000122];"
        val caller = Caller(sale.initTransaction("1000", "{\"name\":\"pinpad\",\"paramConfig\":\"$config\"}"), sale::continueTransaction, "1", "1", "2", "1", "1")
        // Each field given in paramConfig replaces the server's and keeps its length prefix:
        // "0017Padaria Boa Massa" (17 characters) becomes "0009Loja Nova" (9). The state, client
        // code and ParmsClient entries 2 and 4 are replaced the same way, and the rest of the
        // server string stays as it is.
        val merged = server.replace("0017Padaria Boa Massa", "0009Loja Nova").replace("0302SP", "0302RJ")
            .replace("CodigoCliente=12345678000195", "CodigoCliente=12345678901")
            .replace("2=98765432000110", "2=11111111000111").replace("4=11222333000181", "4=22222222000122")
        assertEquals(merged, clisitef.additionalParams)
        caller.until(111)
        // Each sale reaches 111 and then 201. The fifth line of the 201 response is kept so the
        // transaction can be looked up later with state().
        val first = caller.until(201).response[4]
        // The second sale's JSON names only the merchant, client code and CNPJ. These replace
        // their fields, while RJ and ParmsClient entries 2 and 4 carry over from the first sale's
        // configuration.
        sale.initTransaction("2000", "{\"name\":\"pinpad\",\"merchantName\":\"Loja Dois\",\"codeClient\":\"98765432100\",\"cnpj_merchant\":\"33333333000133\"}")
        assertEquals(merged.replace("0009Loja Nova", "0009Loja Dois").replace("CodigoCliente=12345678901", "CodigoCliente=98765432100")
            .replace("1=12345678000195", "1=33333333000133"), clisitef.additionalParams)
        caller.until(111)
        val second = caller.until(201).response[4]
        // Both sales stay pending until finishTransaction(1) confirms them together with 200,
        // after which state() gives 0 for each.
        assertEquals(2, clisitef.quantidadeTransacoesPendentes())
        sale.finishTransaction(1)
        caller.until(200)
        assertEquals(0, clisitef.quantidadeTransacoesPendentes())
        assertEquals(listOf(0, 0), listOf(state(activity, first), state(activity, second)))

        // A third sale finished with 0 ends in 204 instead, and it also leaves the pending list.
        sale.initTransaction("500", "{\"name\":\"pinpad\"}")
        // This sale's answers are added to the same Caller before waiting.
        caller.answers.addAll(listOf("1", "1"))
        caller.until(111)
        assertEquals(1, clisitef.quantidadeTransacoesPendentes())
        sale.finishTransaction(0)
        caller.until(204)
        assertEquals(0, clisitef.quantidadeTransacoesPendentes())
    }

    @Test
    fun saleRefusesAnInvalidAmountOrConfiguration() {
        val sale = GsurfSale(activity)
        // initTransaction refuses synchronously: the returned LiveData already holds the code and
        // message, so no Caller is needed.
        fun refused(valor: String, json: String) = sale.initTransaction(valor, json).value!!.let { it.code to it.response[0] }
        val badConfig = 400 to "Erro durante o configura"
        assertEquals(400 to "Valor de transação inválido", refused("0", "{}"))
        // An empty amount is refused by requestSale with the same message that "0" gets from
        // initTransaction.
        assertEquals(400 to "Valor de transação inválido", sale.requestSale("", "pinpad").value!!.let { it.code to it.response[0] })
        // Refused here: a client code given both in paramConfig and as codeClient. Below are a
        // 25-character merchant name, a 3-digit codeClient (11 digits pass in cumulativeSales), a
        // 3-digit cpf_device_owner and the DadosSubAdquirencia value shown.
        assertEquals(badConfig, refused("100", "{\"paramConfig\":\"CodigoCliente=12345678901;\",\"codeClient\":\"12345678901\"}"))
        assertEquals(badConfig, refused("100", "{\"merchantName\":\"Nome de loja longo demais\"}"))
        assertEquals(badConfig, refused("100", "{\"codeClient\":\"123\"}"))
        assertEquals(badConfig, refused("100", "{\"cpf_device_owner\":\"123\"}"))
        assertEquals(badConfig, refused("100", "{\"paramConfig\":\"DadosSubAdquirencia=9904Loja;CodigoCliente=12345678901;\"}"))
        // None of the refused jobs left a transaction pending.
        assertEquals(0, clisitef.quantidadeTransacoesPendentes())
    }

    @Test
    fun cancelWhileLoadingRepeatsTheQuestionAndAtAPromptCancels() {
        val sale = GsurfSale(activity)
        val caller = Caller(sale.requestSale("1234", "pinpad"), sale::continueTransaction)
        caller.until(107)
        sale.continueTransaction("1")
        // A cancel right after answering the first prompt does not end the sale. The menu text
        // comes back with code 100, and the card-type question follows.
        sale.cancelTransaction()
        caller.until(100) { it == listOf("Selecione a forma de pagamento, 1:Cartao de Debito, 2:Cartao de Credito") }
        caller.until(107) { it[0].contains("tipo do cartao") }
        // A cancel while a prompt waits ends the job: "Operação cancelada" comes first, then 400,
        // and nothing stays pending.
        sale.cancelTransaction()
        caller.until(100) { it == listOf("Operação cancelada") }
        caller.until(400)
        assertEquals(0, clisitef.quantidadeTransacoesPendentes())
    }

    @Test
    fun reverseUndoesASaleAndRefusesAnUnknownDocument() {
        val doc = debitSale(activity)
        val reverse = GsurfReverse(activity)
        val today = Calendar.getInstance()
        // The reverse searches today's date. This first try answers "1234" and the document
        // "999999", which is not found, so it ends in 400.
        val caller = Caller(reverse.startReverse("pinpad", "debit", today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH)),
            reverse::continueTransaction, "1234", "999999")
        caller.until(400) { it == listOf("Transacao nao encontrada") }

        reverse.startReverse("pinpad", "debit", today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH))
        caller.answers.addAll(listOf("1234", doc, "0"))
        val slip = slip(activity, caller)
        assertEquals("REVERSE", slip[16])
        assertTrue(slip[3].contains("CANCELAMENTO DE VENDA") && slip[3].contains("DOC ORIGINAL $doc"))
    }

    @Test
    fun transactionEmptyRunsTheDescribedCreditSale() {
        val earlier = debitSale(activity)
        val tc = TransactionClass(activity.applicationContext)
        // Called before Caller takes tc.value, which then carries transactionEmpty's responses.
        // Caller answers through resultOk, as TransactionClass has no continue method here.
        tc.commonsProcessTransactions(activity)
        val caller = Caller(tc.value, tc::resultOk, "2", "1")
        // A credit sale of 50.0 in 3 installments of the merchant installment type. The answer "2"
        // picks "Cartao de Credito" in the payment menu.
        tc.transactionEmpty(TransactionTypeConstant.EXTRA_OBJ_TRANSACTION_TYPE_SALE.value, CardTypeConstant.EXTRA_OBJ_CARD_TYPE_CREDIT.value,
            PaymentTypeConstant.EXTRA_OBJ_PAYMENT_TYPE_INSTALLMENTS_MERCHANT.value, 50.0, 3, "", Date())
        val slip = slip(activity, caller)
        // Exactly two prompts fell in 101..110, both 107, for the two answers. Slip index 4
        // differs from the earlier debit sale's document, so a new sale was printed.
        assertEquals(listOf(107, 107), caller.seen.filter { it.code in 101..110 }.map { it.code })
        assertNotEquals(earlier, slip[4])
        assertEquals(listOf("50.0", "CREDIT"), slip.slice(listOf(7, 12)))
        assertEquals(0, clisitef.quantidadeTransacoesPendentes())
    }

    @Test
    fun sc3DataHoldsTheTerminalsParameters() {
        // Reads back the values TestTerminal activated the terminal with, including its
        // installment, credit-reverse and voucher-sending limits.
        val data = GsurfSC3Data(activity)
        assertEquals(listOf(TestTerminal.MERCHANT, "12345678000195", "12345678", "GS000001", TestTerminal.SERIAL),
            listOf(data.name, data.cnpj, data.merchantCode, data.terminalCode, data.serialNumber))
        assertEquals(listOf(12, 7, 3), listOf(data.maxInstallments, data.creditReverseLimit, data.sendVoucherType))
    }
}
