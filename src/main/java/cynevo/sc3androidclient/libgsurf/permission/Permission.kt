/*
 * Checks whether the app currently holds READ_PHONE_STATE or WRITE_EXTERNAL_STORAGE. Each method
 * returns true only when ContextCompat reports PERMISSION_GRANTED, and neither one requests the
 * permission.
 */
package cynevo.sc3androidclient.libgsurf.permission

import android.Manifest.permission.READ_PHONE_STATE
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.content.Context
import android.content.pm.PackageManager

import androidx.core.content.ContextCompat

class Permission (private val context: Context) {
    fun checkPermissionReadPhoneState(): Boolean {
        val result = ContextCompat.checkSelfPermission(context, READ_PHONE_STATE)
        return result == PackageManager.PERMISSION_GRANTED
    }
    
    fun checkPermissionWriteExternalStorage(): Boolean {
        val result = ContextCompat.checkSelfPermission(context, WRITE_EXTERNAL_STORAGE)
        return result == PackageManager.PERMISSION_GRANTED
    }

}
