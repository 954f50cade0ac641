/*
 * Persists and reads login state in one private SharedPreferences file named by
 * SC3LoginInfo.SHARED_PREF_NAME. Credentials and the identification key are written through
 * toBase64 and read back through fromBase64. The merchant name, city and state from GsurfSC3 are
 * stored as given. Until saveLoginShared has run, loadSharedPreferencesLogin returns null
 * credential fields and a type of UserType.NONE.
 */
package cynevo.sc3androidclient.libgsurf.repository

import android.content.Context
import com.cynevo.libgsurfsc3.GsurfSC3
import cynevo.sc3androidclient.libgsurf.model.SC3AppConstants
import cynevo.sc3androidclient.libgsurf.model.SC3LoginInfo
import cynevo.sc3androidclient.libgsurf.model.User
import cynevo.sc3androidclient.libgsurf.model.UserType

class RepositoryShared(private val androidContext: Context) {

    fun loadSharedPreferencesLogin(gsurfSC3: GsurfSC3) : User {
        val prefs = androidContext.getSharedPreferences(SC3LoginInfo.SHARED_PREF_NAME.value, Context.MODE_PRIVATE)

        // The first apply is Kotlin's scope function grouping the puts, and the trailing apply()
        // is the editor's asynchronous write, so the merchant fields are refreshed on every load.
        prefs.edit().apply {
            putString(SC3AppConstants.USER_NAME.value, gsurfSC3.merchant.name)
            putString(SC3AppConstants.USER_CITY.value, gsurfSC3.merchant.city)
            putString(SC3AppConstants.USER_UF.value, gsurfSC3.merchant.state)
        }.apply()

        // Each stored string is decoded only if present, so a missing key stays null instead of
        // failing.
        return User(
            id = null,
            username = prefs.getString(SC3LoginInfo.USERNAME.value,null)?.
            fromBase64(),
            password = prefs.getString(SC3LoginInfo.PASSWORD.value,null)?.
            fromBase64(),
            type = prefs.getInt(SC3LoginInfo.TYPE.value, UserType.NONE.value),
            identificationKey = prefs.getString(SC3LoginInfo.IDENTIFICATION_KEY.value, null)?.
            fromBase64()
        )
    }

    fun getLoginType(): Int {
        val prefs = androidContext.getSharedPreferences(SC3LoginInfo.SHARED_PREF_NAME.value, Context.MODE_PRIVATE)
        return prefs.getInt(SC3LoginInfo.TYPE.value, UserType.NONE.value)
    }

    fun saveLoginShared(identificationKey: String, userType: UserType,
                        gsurfSC3: GsurfSC3, username: String, password: String): Unit {

        val prefs = androidContext.getSharedPreferences(SC3LoginInfo.SHARED_PREF_NAME.value, Context.MODE_PRIVATE)

        prefs.edit().apply {
            putString(SC3LoginInfo.USERNAME.value, username.toBase64())
            putString(SC3LoginInfo.PASSWORD.value, password.toBase64())
            putInt(SC3LoginInfo.TYPE.value, userType.value)
            putString(SC3LoginInfo.IDENTIFICATION_KEY.value, identificationKey.toBase64())
            putString(SC3AppConstants.USER_NAME.value, gsurfSC3.merchant.name)
            putString(SC3AppConstants.USER_CITY.value, gsurfSC3.merchant.city)
            putString(SC3AppConstants.USER_UF.value, gsurfSC3.merchant.state)
        }.apply()
    }

    /**
     * Suits only keys saved Base64-encoded, such as the credential keys; the merchant fields
     * written by this class are plain text.
     */
    fun loadSharedPrefValue(key: String) : String? {
        val prefs = androidContext.getSharedPreferences(SC3LoginInfo.SHARED_PREF_NAME.value, Context.MODE_PRIVATE)
        return prefs.getString(key,null)?.fromBase64()
    }

    fun loadLastTransaction() : String {
        val prefs = androidContext.getSharedPreferences(SC3LoginInfo.SHARED_PREF_NAME.value, Context.MODE_PRIVATE)
        // Defaults to "000" when no document number has been saved. Unlike loadSharedPrefValue,
        // the value is returned without fromBase64.
        return prefs.getString(SC3AppConstants.LAST_TRANSACTION_DOC_NUMBER.value, "000") ?: ""
    }
}
