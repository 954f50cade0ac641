/*
 * Builds one identifier string for the device from the build's device, manufacturer and model
 * names plus a serial value and an IMEI-like value. The last two are read only when
 * READ_PHONE_STATE is granted and are picked by API level; otherwise both are null. The getters
 * are evaluated again on every getDeviceInfo call, so a change in permission shows up on the next
 * call.
 */
package cynevo.sc3androidclient.libgsurf.domain.interector

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.provider.Settings
import android.telephony.TelephonyManager

import androidx.core.content.ContextCompat

class DeviceInfo(
    private val context: Context,
) {
    /**
     * Appends the five parts in a fixed order with no separator, so the parts cannot be split
     * apart again. StringBuffer appends a null as the text "null", so with the permission denied
     * the result ends in "nullnull".
     */
    fun getDeviceInfo(): String {
        return StringBuffer()
            .append(device)
            .append(manufacture)
            .append(model)
            .append(serial)
            .append(imei)
            .toString()
    }

    private val device: String
        get() = Build.DEVICE
    private val manufacture: String
        get() = Build.MANUFACTURER
    private val model: String
        get() = Build.MODEL
    // From Android 10 on the hardware serial is not readable, so a fixed marker is used instead
    private val serial: String?
        @SuppressLint("HardwareIds", "MissingPermission")
        get() = when (ContextCompat.checkSelfPermission(
            context,
            Manifest.permission.READ_PHONE_STATE
        )) {
            PackageManager.PERMISSION_GRANTED -> {
                when {
                    // Branches are checked newest first: API 29 and up returns the fixed marker,
                    // 26 to 28 calls getSerial, and older versions read the SERIAL field.
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q -> {
                        "SerialNaoAutorizado"
                    }
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.O -> {
                        Build.getSerial()
                    }
                    else -> {
                        Build.SERIAL
                    }
                }
            }
            else -> {
                null
            }
        }
    // From Android 10 on the IMEI is not readable, so the ANDROID_ID takes its place
    private val imei: String?
        @SuppressLint("HardwareIds", "MissingPermission")
        get() = when (ContextCompat.checkSelfPermission(
            context,
            Manifest.permission.READ_PHONE_STATE
        )) {
            PackageManager.PERMISSION_GRANTED -> {
                // Null if the service is unavailable, and the ?. calls below then yield null.
                val mTelephony = ContextCompat.getSystemService(
                    this.context,
                    TelephonyManager::class.java
                )
                when {
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ->
                        Settings.Secure.getString(
                            context.contentResolver,
                            Settings.Secure.ANDROID_ID
                        )
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ->
                        mTelephony?.imei
                    else -> mTelephony?.deviceId
                }
            }
            else -> {
                null
            }
        }
}
