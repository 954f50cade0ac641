package br.com.lanrilio.driver.gsurf

import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.os.Looper
import android.widget.ListView
import android.widget.TextView
import br.com.lanrilio.driver.entregador.MainActivity
import com.google.android.material.textfield.TextInputLayout
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/**
 * Plays the Dart side and the user of the app: starts MainActivity (the Flutter stand-in registers the
 * plug-in), sends calls on the "gsurf" channel, opens the activity the app started and answers the
 * dialogs it shows, until the channel has its answer.
 */
class TestApp {
    /**
     * setup() takes MainActivity through create, start and resume.
     */
    val main = Robolectric.buildActivity(MainActivity::class.java).setup()
    /** The activity the last call started. */
    var screen: ActivityController<Activity>? = null
    /** Every dialog shown, as "title | message | choice, choice...", in order. */
    val shown = mutableListOf<String>()
    /**
     * Dialogs already shown before this app began are left alone.
     */
    private val handled = ShadowDialog.getShownDialogs().toMutableSet()

    class Answer : MethodChannel.Result {
        var done = false
        var value: Any? = null
        var code: String? = null
        var message: String? = null
        override fun success(result: Any?) { value = result; done = true }
        override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {
            code = errorCode; message = errorMessage; done = true
        }
        override fun notImplemented() { code = "notImplemented"; done = true }
        override fun toString() = if (code == null) "success: $value" else "error: $code $message"
    }

    /**
     * This sends the call on the engine's "gsurf" channel. The answer comes later, so pair it with
     * run.
     */
    fun call(method: String, args: Map<String, Any?>? = null): Answer =
        Answer().also { main.get().flutterEngine.dartExecutor.send("gsurf", MethodCall(method, args), it) }

    /**
     * Opens the activity the app started, if any: GSurfSale, or the permission request, answered with [grant].
     * Then idles until [answer] is done, giving each new dialog to [pick] with its title and message and its
     * choices; it returns the choice to click, text to type into the dialog's field before its positive
     * button, or null to leave the dialog open.
     */
    fun run(answer: Answer, grant: Boolean = true, pick: (String, List<String>) -> String? = { _, c -> c.first() }): Answer {
        // Cleared so that screen only names what this call started.
        screen = null
        shadowOf(main.get()).nextStartedActivity?.let { intent ->
            @Suppress("UNCHECKED_CAST")
            val type = Class.forName(intent.component!!.className) as Class<Activity>
            screen = Robolectric.buildActivity(type, intent).setup()
            idle()
            shadowOf(screen!!.get()).lastRequestedPermission?.let { req ->
                val results = IntArray(req.requestedPermissions.size) { if (grant) 0 else PackageManager.PERMISSION_DENIED }
                if (grant) shadowOf(main.get().application).grantPermissions(*req.requestedPermissions)
                shown += "permissions: " + req.requestedPermissions.joinToString()
                screen!!.get().onRequestPermissionsResult(req.requestCode, req.requestedPermissions, results)
                // Consumed here so the next run does not open it as the app's screen.
                shadowOf(main.get()).nextStartedActivity // the system's permission screen, answered here
            }
        }
        val end = System.currentTimeMillis() + 20_000
        // The loop keeps going after the answer while dialogs remain, so a final dialog is still
        // recorded and answered. It fails after 20 s, listing the dialogs seen.
        while (!answer.done || newDialog() != null) {
            check(System.currentTimeMillis() < end) { "no answer; dialogs: $shown" }
            idle()
            newDialog()?.let {
                repeat(20) { idle() } // as a person reads it, the library's later steps arrive
                answerDialog(it, pick)
            } ?: Thread.sleep(5)
        }
        // a finished screen goes away, as on a device
        if (screen?.get()?.isFinishing == true) screen!!.pause().stop().destroy()
        return answer
    }

    /** Runs the main thread's due tasks, with its clock moved on (the library posts delayed steps). */
    private fun idle() {
        // Each call moves the clock 50 ms. The sleep gives other threads time to post their work.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        Thread.sleep(2)
    }

    private fun newDialog(): Dialog? = ShadowDialog.getShownDialogs().firstOrNull { it.isShowing && it !in handled }

    private fun answerDialog(d: Dialog, pick: (String, List<String>) -> String?) {
        // The dialog is marked before pick, so one left open (pick gives null) is not offered
        // again.
        handled += d
        val alert = d as? androidx.appcompat.app.AlertDialog
        val platform = d as? android.app.AlertDialog
        val title = alert?.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)?.text
            ?: platform?.let { shadowOf(it).title } ?: ""
        val message = d.findViewById<TextView>(android.R.id.message)?.text ?: ""
        // Hidden buttons are not choices.
        val button = { which: Int -> (alert?.getButton(which) ?: platform?.getButton(which))?.takeIf { it.isShown } }
        val positive = listOfNotNull(button(DialogInterface.BUTTON_POSITIVE))
        val buttons = positive + listOfNotNull(button(DialogInterface.BUTTON_NEGATIVE), button(DialogInterface.BUTTON_NEUTRAL))
        val list: ListView? = alert?.listView ?: platform?.listView
        val items = (0 until (list?.adapter?.count ?: 0)).map { "${list!!.adapter.getItem(it)}" }
        // the positive button first, then the menu's items, then the other buttons
        val choices = positive.map { "${it.text}" } + items + buttons.drop(positive.size).map { "${it.text}" }
        // An empty title or message leaves an empty part, as in "Pagamento confirmado |  | FIM".
        // The dialog is recorded even when left open.
        shown += "$title | $message | ${choices.joinToString()}"
        val field = d.findViewById<TextInputLayout>(R.id.input_material)?.editText
        // pick sees the title and message joined; an empty message leaves just the title.
        val choice = pick("$title $message".trim(), choices) ?: return
        // Buttons match case-insensitively and before menu items. Text is typed only when the
        // choice is neither.
        val clicked = buttons.firstOrNull { "${it.text}".equals(choice, true) }
        when {
            clicked != null -> clicked.performClick()
            choice in items -> shadowOf(list!!).performItemClick(items.indexOf(choice))
            field != null -> { field.setText(choice); positive.first().performClick() }
            else -> error("no choice $choice in $choices")
        }
    }
}
