/*
 * Runs Gsurf's login, activation, user and initialisation jobs, and GsurfSC3's parameter load and
 * recharge code, against the MobileApiServer that TestTerminal starts. Each job's LiveData result
 * is read through TestTerminal.result. Most tests call start for new singletons and an empty files
 * directory, then activated to log the master in, which activates the terminal and loads its
 * parameters. restart drops only the singletons, so files and preferences survive as they would
 * across a new process. loginType reads the user type the login saved, or 0 when none was saved.
 */
package cynevo.sc3androidclient.libgsurf

import androidx.lifecycle.MutableLiveData
import com.cynevo.libgsurfsc3.GsurfSC3
import com.cynevo.libgsurfsc3.GsurfSC3LoadParamsListener
import cynevo.sc3androidclient.libgsurf.TestTerminal.MASTER
import cynevo.sc3androidclient.libgsurf.TestTerminal.MERCHANT
import cynevo.sc3androidclient.libgsurf.TestTerminal.PARTNER_KEY
import cynevo.sc3androidclient.libgsurf.TestTerminal.PASSWORD
import cynevo.sc3androidclient.libgsurf.TestTerminal.SERIAL
import cynevo.sc3androidclient.libgsurf.TestTerminal.SLAVE_KEY
import cynevo.sc3androidclient.libgsurf.TestTerminal.activated
import cynevo.sc3androidclient.libgsurf.TestTerminal.activity
import cynevo.sc3androidclient.libgsurf.TestTerminal.restart
import cynevo.sc3androidclient.libgsurf.TestTerminal.result
import cynevo.sc3androidclient.libgsurf.gsurf.Gsurf
import cynevo.sc3androidclient.libgsurf.model.SC3LoginInfo
import cynevo.sc3androidclient.libgsurf.model.UserType
import mobileapi.MobileApiServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

/** The activation, parameters and login jobs through Gsurf and GsurfSC3, against the SC3 stand-ins. */
@RunWith(RobolectricTestRunner::class)
class SC3JobsTest {
    /**
     * Runs after every test, failed ones included, so each test's server is shut down before the
     * next starts its own.
     */
    @After
    fun stop() = TestTerminal.stop()

    private fun loginType() = RuntimeEnvironment.getApplication()
        .getSharedPreferences(SC3LoginInfo.SHARED_PREF_NAME.value, 0).getInt(SC3LoginInfo.TYPE.value, 0)

    @Test
    fun checkLoginActivatesTheTerminalAndLoadsItsParameters() {
        TestTerminal.start()
        val sc3 = activated()
        assertEquals(UserType.MASTER.value, loginType())
        assertEquals(MERCHANT, sc3.merchant.name)
        assertEquals(SERIAL, sc3.terminal.serialNumber)
        assertEquals(12, sc3.merchant.maxInstallments)
        assertTrue(sc3.terminal.isEnableLibsitef)
        assertTrue(sc3.additionalParams.startsWith("DadosSubAdquirencia=0017$MERCHANT"))
        // Loading the parameters writes a CLSIT file into the app's files directory, pointing
        // SiTef at the local server's address.
        val clsit = File(RuntimeEnvironment.getApplication().filesDir, "CLSIT").readText()
        assertTrue(clsit.contains("EnderecoSitef=127.0.0.1"))
        // Logging in again on the activated terminal, its parameters loaded, is reported too.
        assertEquals(200, result(Gsurf(activity()).checkLogin(MASTER, PASSWORD, PARTNER_KEY)).code)
    }

    @Test
    fun inicializeGsurfAsksForLoginUntilActivatedThenLoadsAfterARestart() {
        TestTerminal.start()
        // Before any activation, initialisation does not fail; it answers with a request for
        // login.
        assertEquals("request login", result(Gsurf(activity()).inicializeGsurf()).message)
        activated()
        // After the singletons are dropped, a new activity initialises from what the first login
        // saved, without logging in again.
        restart()
        val again = activity()
        assertEquals(200, result(Gsurf(again).inicializeGsurf()).code)
        assertEquals("GS000001", GsurfSC3.getInstance(again).terminal.terminalCode)
    }

    @Test
    fun activateOTPWithTheIssuedOtpThenInicializeGsurfOTPAfterARestart() {
        TestTerminal.start()
        // Before activation, the OTP initialisation answers 422.
        assertEquals(422, result(Gsurf(activity()).inicializeGsurfOTP()).code)
        val activity = activity()
        // The server derives the expected OTP from the serial and partner key, so the test asks it
        // for the same value.
        assertEquals(200, result(Gsurf(activity).activateOTP(MobileApiServer.otp(SERIAL, PARTNER_KEY), SERIAL)).code)
        assertEquals(MERCHANT, GsurfSC3.getInstance(activity).merchant.name)
        restart()
        assertEquals(200, result(Gsurf(activity()).inicializeGsurfOTP()).code)
    }

    @Test
    fun activationIsRefusedForAWrongOtpAndRunsAgainWithTheRightOne() {
        TestTerminal.start()
        val otp = MobileApiServer.otp(SERIAL, PARTNER_KEY)
        // Picked to differ from the right OTP whatever that is, so the refusal is certain.
        val wrong = if (otp == "000000") "000001" else "000000"
        val activity = activity()
        // A refused OTP is reported with -2 as the message rather than as an HTTP-like code.
        assertEquals("-2", result(Gsurf(activity).activateOTP(wrong, SERIAL)).message)
        // Retried with the right OTP from the same screen, the activation runs again.
        assertEquals(200, result(Gsurf(activity).activateOTP(otp, SERIAL)).code)
    }

    @Test
    fun createNewUserByTheMasterGetsAnIdentificationKey() {
        TestTerminal.start()
        val activity = activity()
        // The same activity is used for the login and for creating the user.
        activated(activity)
        val created = result(Gsurf(activity).createNewUser("Fulano", PARTNER_KEY))
        assertEquals(200, created.code)
        // A created user gets a 16-character identification key, and a second user with the same
        // name is refused with 400.
        assertEquals(16, created.message.length)
        assertEquals(400, result(Gsurf(activity).createNewUser("Fulano", PARTNER_KEY)).code)
    }

    @Test
    fun loginNewUserLogsASlaveInAndASlaveCannotCreateUsers() {
        TestTerminal.start()
        val activity = activity()
        // A slave can log in on a terminal the master never activated in this test, and that login
        // loads the merchant too.
        assertEquals(200, result(Gsurf(activity).loginNewUser(SLAVE_KEY, PARTNER_KEY)).code)
        assertEquals(UserType.SLAVE.value, loginType())
        assertEquals(MERCHANT, GsurfSC3.getInstance(activity).merchant.name)
        assertEquals(200, result(Gsurf(activity).loginNewUser(SLAVE_KEY, PARTNER_KEY)).code)
        val refused = result(Gsurf(activity).createNewUser("Beltrano", PARTNER_KEY))
        // The slave session is refused user creation with 422 and a permission message.
        assertEquals(422, refused.code)
        assertEquals("Usuario sem permissão para essa função", refused.message)
    }

    @Test
    fun getRechargeAuthIsComputedForTheLoadedTerminalAndRefusedBefore() {
        TestTerminal.start()
        val activity = activity()
        // Before parameters are loaded, the recharge code is -4.
        assertEquals(-4, GsurfSC3.getInstance(activity).getRechargeAuth("100", 1, "12345678", "1234"))
        val sc3 = activated(activity)
        val code = sc3.getRechargeAuth("100", 1, "12345678", "1234")
        // Once loaded, the code has six digits, is the same for the same inputs and changes when
        // the last argument changes.
        assertTrue(code in 100000..999999)
        assertEquals(code, sc3.getRechargeAuth("100", 1, "12345678", "1234"))
        assertNotEquals(code, sc3.getRechargeAuth("100", 1, "12345678", "4321"))
    }

    @Test
    fun resetForgetsTheAuthenticationUntilParametersLoadAgain() {
        TestTerminal.start()
        val sc3 = activated()
        // After reset the code is -4 again until the parameters are loaded anew.
        sc3.reset()
        assertEquals(-4, sc3.getRechargeAuth("100", 1, "12345678", "1234"))
        // The listener's callbacks are turned into values TestTerminal.result can wait for: 0 for
        // success, the error code on error and -1 when activation is needed; loading posts
        // nothing.
        val loaded = MutableLiveData<Int>()
        // From the same screen, whose loader manager has the first load's result.
        sc3.loadParams(object : GsurfSC3LoadParamsListener {
            override fun onLoadParamsError(code: Int) { loaded.value = code }
            override fun onLoadParamsLoading() = Unit
            override fun onLoadParamsSuccess() { loaded.value = 0 }
            override fun mustActivate() { loaded.value = -1 }
        })
        assertEquals(0, result(loaded))
        assertTrue(sc3.getRechargeAuth("100", 1, "12345678", "1234") > 0)
    }

    @Test
    fun checkLoginReportsMissingFieldsPermissionsAndAWrongPassword() {
        // Permissions are left ungranted, so the login can be refused for them after the field
        // checks pass.
        TestTerminal.start(grant = false)
        val activity = activity()
        // Every missing field is listed, each after a dash; a password of a single space counts as
        // missing.
        assertEquals(" - username - password - key", result(Gsurf(activity).checkLogin("", " ", "")).message)
        val denied = result(Gsurf(activity).checkLogin(MASTER, PASSWORD, PARTNER_KEY))
        assertEquals(406, denied.code)
        // With all fields present, the missing permissions are listed, comma-separated, under 406.
        assertEquals("READ_PHONE_STATE,WRITE_EXTERNAL_STORAGE", denied.message)
        // Restarted with permissions granted, so the only fault left is the wrong password,
        // reported as 400.
        TestTerminal.stop()
        TestTerminal.start()
        val wrong = result(Gsurf(activity()).checkLogin(MASTER, "errada", PARTNER_KEY))
        assertEquals(400, wrong.code)
        assertEquals("Usuario ou senha incorretos", wrong.message)
    }
}
