/*
 * Drives the plug-in's "gsurf" channel through TestApp: each test sends a call, and TestApp opens
 * the activity the app started and clicks through its dialogs. The tests check the channel's
 * answer and the dialogs shown, in order; activated() sets up an activated terminal before a call,
 * and TestTerminal.stop runs after each test.
 */
package br.com.lanrilio.driver.gsurf

import android.Manifest
import android.app.Activity
import android.os.Build
import cynevo.sc3androidclient.libgsurf.TestTerminal
import io.flutter.plugin.common.MethodCall
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.Calendar

/** The "gsurf" channel's jobs, called as the Dart side calls them on the app started as MainActivity. */
@RunWith(RobolectricTestRunner::class)
class GsurfChannelTest {
    /**
     * Runs after each test, passing or failing, so a terminal started by one test is stopped
     * before the next.
     */
    @After
    fun stop() = TestTerminal.stop()

    /**
     * Map plus replaces equal keys, so the pairs passed in override these defaults.
     */
    private fun sale(vararg args: Pair<String, Any?>) = mapOf("valor" to 1234, "name" to "LOJA DEMO", "cartao" to "2",
        "cartaoTipo" to "1", "cartaoFormaPgto" to "1", "mostrarOptions" to false) + args

    /** An app on an activated terminal. */
    private fun activated(): TestApp {
        TestTerminal.start()
        TestTerminal.activated()
        return TestApp()
    }

    /**
     * Sends a call and runs it to its answer; by default every dialog gets its first choice.
     */
    private fun TestApp.ask(method: String, args: Map<String, Any?>? = null, pick: (String, List<String>) -> String? = { _, c -> c.first() }) =
        run(call(method, args), pick = pick)

    @Test
    fun getPlatformVersion() = assertEquals(Build.VERSION.RELEASE, TestApp().call("getPlatformVersion").value)

    @Test
    fun getSDKVersion() = assertEquals(Build.VERSION.SDK_INT, TestApp().call("getSDKVersion").value)

    @Test
    fun otherMethodsAreNotImplemented() = assertEquals("notImplemented", TestApp().call("print").code)

    @Test
    fun permissionsAsksForThePhoneStateAndStorage() {
        val app = TestApp()
        // With the permissions denied, the last dialog shown is the permissions one.
        app.run(app.call("permissions"), grant = false)
        assertTrue(app.shown.last(), app.shown.last().startsWith("Permissões | Precisamos da sua permissão"))
        app.shown.clear()
        // Once granted, both permissions are asked in one request and the call answers "ok".
        assertEquals("ok", app.run(app.call("permissions"), grant = true).value)
        assertEquals(listOf("permissions: ${Manifest.permission.READ_PHONE_STATE}, ${Manifest.permission.WRITE_EXTERNAL_STORAGE}"), app.shown)
    }

    @Test
    fun loginActivatesTheTerminalOrGivesTheLibrarysError() {
        TestTerminal.start()
        val login = mapOf("key" to TestTerminal.PARTNER_KEY, "user" to TestTerminal.MASTER, "pass" to "errada")
        // A wrong password comes back as the library's 400 error; a fresh TestApp then logs in
        // with the right one.
        assertEquals("error: 400 Usuario ou senha incorretos", TestApp().ask("login", login).toString())
        val app = TestApp()
        assertEquals("GSurfIntegration Login Success", app.ask("login", login + ("pass" to TestTerminal.PASSWORD)).value)
    }

    @Test
    fun loginChecksKeyThenUserThenPassword() {
        val app = TestApp()
        // Missing fields are checked key, then user, then password, so a call lacking both key and
        // user reports only 602.
        assertEquals("error: 602 Chave não informada!", app.ask("login", mapOf("pass" to "p")).toString())
        assertEquals("error: 603 Usuário não informado!", app.ask("login", mapOf("key" to "k", "pass" to "p")).toString())
        assertEquals("error: 604 Senha não informada!", app.ask("login", mapOf("key" to "k", "user" to "u")).toString())
    }

    @Test
    fun saleAnswersThePromptsItselfAndGivesTheReceipt() {
        val app = activated()
        val receipt = app.ask("sale", sale()).value as Map<*, *>
        // mostrarOptions false: the payment menus are answered from cartao and cartaoFormaPgto
        assertEquals(listOf("Pagamento confirmado |  | FIM"), app.shown)
        // The valor 1234 comes back as the text 12.34.
        assertEquals("12.34", receipt["value"])
        assertEquals("CREDIT", receipt["cardType"])
        assertEquals("CREDITO A VISTA", receipt["modality"])
        assertEquals("SALE", receipt["transactionType"])
        assertEquals("000001", receipt["docNumber"])
        assertTrue("${receipt["customerVoucher"]}".contains("VIA CLIENTE"))
    }

    @Test
    fun saleShowsTheMenusWhenAskedTo() {
        val app = activated()
        // The picker takes these in order: one answer for each menu, then the confirmation.
        val answers = ArrayDeque(listOf("Cartao de Debito", "Aproximacao", "FIM"))
        val receipt = app.ask("sale", sale("mostrarOptions" to true)) { _, _ ->
            // another screen opens briefly over the first menu: the sale goes on as it was
            if (answers.size == 3) app.screen!!.pause().resume()
            answers.removeFirst()
        }.value as Map<*, *>
        // Only two menus are recorded: pausing and resuming the sale screen does not show the
        // first menu again.
        assertEquals(listOf("Selecione a forma de pagamento |  | Cartao de Debito, Cartao de Credito, Cancelar",
            "Selecione o tipo do cartao de debito |  | Chip ou Tarja, Aproximacao, Digitado, Cancelar",
            "Pagamento confirmado |  | FIM"), app.shown)
        assertEquals("DEBIT", receipt["cardType"])
    }

    @Test
    fun cumulativeSaleIsFinishedByTheScreen() {
        val app = activated()
        val json = "{\"name\" : \"LOJA DEMO\"}"
        val receipt = app.ask("sale", sale("vendaAcumulativa" to true, "vendaAcumulativaJson" to json)).value as Map<*, *>
        assertEquals("12.34", receipt["value"])
    }

    @Test
    fun saleErrors() {
        TestTerminal.start()
        val app = TestApp()
        // Before activation the call gets 422, and the sale screen finishes itself.
        assertEquals("error: 422 request login", app.ask("sale", sale()).toString())
        assertTrue(app.screen!!.get().isFinishing)
        TestTerminal.activated()
        // A valor of 99 is refused with 601, while 1234 passes.
        assertEquals("error: 601 Valor informado incorretamente!", app.ask("sale", sale("valor" to 99)).toString())
        assertEquals("error: 605 Informações para venda incompletas!", app.ask("sale", sale("vendaAcumulativa" to true)).toString())
        // Picking each menu's last choice cancels the sale, giving 600.
        assertEquals("error: 600 Transação cancelada!", app.ask("sale", sale("mostrarOptions" to true)) { _, c -> c.last() }.toString())
    }

    @Test
    fun reverseCancelsTheSaleByItsDocumentNumber() {
        val app = activated()
        app.ask("sale", sale())
        val today = Calendar.getInstance()
        // Calendar.MONTH counts from 0, hence the +1 to send the month as 1 to 12.
        val reverse = mapOf("valor" to 1234, "name" to "LOJA DEMO", "cartao" to "2", "year" to today.get(Calendar.YEAR),
            "month" to today.get(Calendar.MONTH) + 1, "day" to today.get(Calendar.DAY_OF_MONTH), "docNumber" to "000001",
            "mostrarOptions" to false)
        app.shown.clear()
        val receipt = app.ask("reverse", reverse).value as Map<*, *>
        // the amount and the document number are typed by the screen; the confirmation is the user's
        assertEquals(listOf("Confirma o cancelamento de R$ 12,34? |  | Sim, Não", "Pagamento cancelado |  | FIM"), app.shown)
        assertEquals("REVERSE", receipt["transactionType"])
        // An unknown docNumber shows the not-found dialog and ends with 600.
        assertEquals("error: 600 Transação cancelada!", app.ask("reverse", reverse + ("docNumber" to "000099")).toString())
        assertEquals("Transacao nao encontrada |  | OK", app.shown.last())
    }

    @Test
    fun thePluginFollowsTheActivityThroughARecreation() {
        val app = TestApp()
        // After recreation, the plug-in must start the sale screen from the new activity instance.
        app.main.recreate()
        app.call("sale", sale())
        assertEquals(GSurfSale::class.java.name, shadowOf(app.main.get()).nextStartedActivity.component!!.className)
        app.main.pause().stop().destroy()
        // a host that is not a FlutterActivity, such as a fragment-based one
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        // The plug-in is attached by hand with a lambda returning the plain activity, and its
        // answer goes to a bare Answer.
        GsurfPlugin().apply { onAttachedToActivity { host } }.onMethodCall(MethodCall("sale", sale()), TestApp.Answer())
        assertEquals(GSurfSale::class.java.name, shadowOf(host).nextStartedActivity.component!!.className)
    }
}
