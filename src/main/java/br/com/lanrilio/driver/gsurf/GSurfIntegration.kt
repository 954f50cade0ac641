/*
 * Holds, in one process-wide singleton, the state shared between the Flutter method channel and
 * the GSurfSale activity. Each of sale, reverse and login first sets the two mode flags. It then
 * checks for an activity, stores the pending channel result and copies call arguments into fields
 * before starting GSurfSale. Later, success or error answer that stored result, so one of the
 * three entry points must run first. The activity field must be set beforehand, which GsurfPlugin
 * does on every call.
 */
package br.com.lanrilio.driver.gsurf

import android.Manifest
import android.app.Activity
import android.content.Intent
import com.karumi.dexter.Dexter
import com.karumi.dexter.listener.multi.DialogOnAnyDeniedMultiplePermissionsListener
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

object GSurfIntegration {
    /**
     * The mode flags are written before the activity check, so they change even when the call
     * returns without starting anything.
     */
    var onlyLogin = false
    var reverse = false

    /**
     * Assigned by GsurfPlugin.getGsurf. The entry points return early while it is null, but
     * permissions dereferences it with !! and throws.
     */
    var activity: Activity? = null
    /**
     * The reply still pending from the most recent sale, reverse or login. Each new call replaces
     * it.
     */
    var result: MethodChannel.Result? = null

    var key = "YOUR_GSURF_KEY"
    var user = ""
    var pass = ""
    var name = "LOJA DEMO"
    /**
     * sale and reverse reset this to 0, not 1000, when the argument is absent or null.
     */
    var valor = 1000
    var vendaAcumulativa = false
    var vendaAcumulativaJson = ""
    var mostrarOptions = false
    var cartao = "2"
    var cartaoTipo = "1"
    var cartaoFormaPgto = "1"

    /**
     * The date and document fields are written only by reverse, so sale leaves whatever an earlier
     * reverse stored.
     */
    var year = 2000
    var month = 0
    var day = 1
    var docNumber = ""

    fun sale(call: MethodCall, result: MethodChannel.Result) {
        onlyLogin = false
        reverse = false

        if(this.activity == null) return

        this.result = result
        // name keeps its previous value when absent, while the other fields fall back to fixed
        // defaults. String fields pass through a template, so an Int 3 becomes "3" and a present
        // null argument becomes "null".
        this.name = if(call.hasArgument("name")) "${call.argument<Any>("name")}" else this.name
        this.valor = if(call.hasArgument("valor") && call.argument<Int>("valor") != null) call.argument<Int>("valor")!! else 0
        // Only a Boolean true yields true. A string "true" or the number 1 gives false.
        this.vendaAcumulativa = if(call.hasArgument("vendaAcumulativa")) call.argument<Any>("vendaAcumulativa") == true else false
        this.vendaAcumulativaJson = if(call.hasArgument("vendaAcumulativaJson")) "${call.argument<Any>("vendaAcumulativaJson")}" else ""
        this.mostrarOptions = if(call.hasArgument("mostrarOptions")) call.argument<Any>("mostrarOptions") == true else false
        this.cartao = if(call.hasArgument("cartao")) "${call.argument<Any>("cartao")}" else "2"
        this.cartaoTipo = if(call.hasArgument("cartaoTipo")) "${call.argument<Any>("cartaoTipo")}" else "1"
        this.cartaoFormaPgto = if(call.hasArgument("cartaoFormaPgto")) "${call.argument<Any>("cartaoFormaPgto")}" else "1"

        this.activity!!.startActivity(Intent(this.activity!!, GSurfSale::class.java))
    }

    fun reverse(call: MethodCall, result: MethodChannel.Result) {
        onlyLogin = false
        reverse = true

        if(this.activity == null) return

        this.result = result
        this.name = if(call.hasArgument("name")) "${call.argument<Any>("name")}" else this.name
        this.valor = if(call.hasArgument("valor") && call.argument<Int>("valor") != null) call.argument<Int>("valor")!! else 0
        this.mostrarOptions = if(call.hasArgument("mostrarOptions")) call.argument<Any>("mostrarOptions") == true else false
        this.cartao = if(call.hasArgument("cartao")) "${call.argument<Any>("cartao")}" else "2"
        this.cartaoTipo = if(call.hasArgument("cartaoTipo")) "${call.argument<Any>("cartaoTipo")}" else "1"
        this.cartaoFormaPgto = if(call.hasArgument("cartaoFormaPgto")) "${call.argument<Any>("cartaoFormaPgto")}" else "1"

        // Example: year 2024, month 3 and day 15 are stored as 2024, 2 and 15. Absent or null
        // values give 2000, 0 and 1.
        this.year = if (call.hasArgument("year") && call.argument<Int>("year") != null) call.argument<Int>("year")!! else 2000
        // Stored zero-based, as calendar months are
        this.month = if (call.hasArgument("month") && call.argument<Int>("month") != null) call.argument<Int>("month")!! - 1 else 0
        this.day = if (call.hasArgument("day") && call.argument<Int>("day") != null) call.argument<Int>("day")!! else 1
        // Without a docNumber argument the field is cleared to empty, whatever an earlier call
        // stored.
        this.docNumber = if (call.hasArgument("docNumber") && call.argument<String>("docNumber") != null) call.argument<String>("docNumber")!! else ""

        this.activity!!.startActivity(Intent(this.activity!!, GSurfSale::class.java))
    }

    fun login(call: MethodCall, result: MethodChannel.Result) {
        onlyLogin = true
        reverse = false

        if(this.activity == null) return

        this.result = result
        // Absent credentials are cleared to empty rather than kept, so key loses its initial
        // value.
        this.key = if(call.hasArgument("key")) "${call.argument<Any>("key")}" else ""
        this.user = if(call.hasArgument("user")) "${call.argument<Any>("user")}" else ""
        this.pass = if(call.hasArgument("pass")) "${call.argument<Any>("pass")}" else ""

        this.activity!!.startActivity(Intent(this.activity!!, GSurfSale::class.java))
    }

    fun permissions() {
        // Requests phone-state and external-storage permissions. If any is denied, Dexter shows a
        // dialog with the given Portuguese title, message and OK button.
        Dexter.withContext(this.activity!!)
            .withPermissions(
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
            .withListener(
                DialogOnAnyDeniedMultiplePermissionsListener.Builder.withContext(this.activity!!)
                    .withTitle("Permissões")
                    .withMessage("Precisamos da sua permissão para continuar com a maquininha!")
                    .withButtonText(android.R.string.ok)
                    .build()
            )
            .check()
    }

    /**
     * Throws if no entry point has stored a result yet. The result is not cleared afterwards.
     */
    fun success(result: Any?) {
        this.result!!.success(result)
    }

    fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {
        this.result!!.error(errorCode, errorMessage, errorDetails)
    }
}
