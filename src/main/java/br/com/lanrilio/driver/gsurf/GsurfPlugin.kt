/*
 * Registers the "gsurf" method channel and routes its calls either to device-info replies or to
 * the GSurfIntegration singleton. The host activity is tracked through the ActivityAware callbacks
 * and is null while detached, including during configuration changes. getGsurf pushes the current
 * activity into the singleton on each call.
 */
package br.com.lanrilio.driver.gsurf

import android.app.Activity
import android.content.Context
import android.os.Build
import io.flutter.Log
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result

class GsurfPlugin : FlutterPlugin, MethodCallHandler, ActivityAware {
    private var activity: Activity? = null
    private lateinit var channel: MethodChannel
    private lateinit var context: Context
    private var gsurf: GSurfIntegration? = null

    private fun getLog() : String = this::class.toString()
    /**
     * Returns null when no activity is attached. Otherwise it refreshes GSurfIntegration.activity,
     * so the singleton always sees the latest host.
     */
    private fun getGsurf() : GSurfIntegration? {
        return if(activity != null) {
            GSurfIntegration.activity = activity!!
            GSurfIntegration
        } else null
    }

    override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        channel = MethodChannel(flutterPluginBinding.binaryMessenger, "gsurf")
        channel.setMethodCallHandler(this)
        this.context = flutterPluginBinding.applicationContext
    }

    fun sale(call: MethodCall, result: Result) {
        // Without an activity the call returns without replying, so the Dart side receives no
        // result.
        if(getGsurf() == null) return
        getGsurf()!!.sale(call, result)
    }

    fun reverse(call: MethodCall, result: Result) {
        if(getGsurf() == null) return
        getGsurf()!!.reverse(call, result)
    }

    fun login(call: MethodCall, result: Result) {
        if(getGsurf() == null) return
        getGsurf()!!.login(call, result)
    }

    override fun onMethodCall(call: MethodCall, result: Result) {
        // Logged at error level for every incoming call, whatever its method.
        Log.e(this.getLog(), "Method: ${call.method}")
        when {
            call.method == "getPlatformVersion" -> {
                result.success(Build.VERSION.RELEASE)
            }
            call.method == "getSDKVersion" -> {
                result.success(Build.VERSION.SDK_INT)
            }
            call.method == "permissions" -> {
                // The !! throws when no activity is attached. After check starts the request, "ok"
                // is answered without waiting for its outcome.
                getGsurf()!!.permissions()
                result.success("ok")
            }
            call.method == "sale" -> {
                sale(call, result)
            }
            call.method == "reverse" -> {
                reverse(call, result)
            }
            call.method == "login" -> {
                login(call, result)
            }
            else -> {
                result.notImplemented()
            }
        }
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        channel.setMethodCallHandler(null)
    }

    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        // Any host activity will do, a FlutterActivity or a fragment-based one.
        activity = binding.activity
    }

    /**
     * A configuration change clears the activity until onReattachedToActivityForConfigChanges
     * restores it, so calls arriving in between find none.
     */
    override fun onDetachedFromActivityForConfigChanges() {
        activity = null
    }

    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
        onAttachedToActivity(binding)
    }

    override fun onDetachedFromActivity() {
        activity = null
    }

}
