package cynevo.sc3androidclient.libgsurf.repository

import android.util.Base64

/** Base64 (no line breaks) of this text's UTF-8 bytes. */
fun String.toBase64(): String = Base64.encodeToString(toByteArray(Charsets.UTF_8), Base64.NO_WRAP)

/** The UTF-8 text whose Base64 this is. */
fun String.fromBase64(): String = String(Base64.decode(this, Base64.NO_WRAP), Charsets.UTF_8)
