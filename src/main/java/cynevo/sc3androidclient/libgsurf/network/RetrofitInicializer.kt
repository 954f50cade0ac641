package cynevo.sc3androidclient.libgsurf.network

import android.os.Handler
import android.os.Looper
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class RetrofitInicializer {
    /**
     * Retrofit needs the base URL to end with a slash so the relative paths resolve under it. The
     * system property gsurf.api.url points it elsewhere. Answers come on the main thread, as Retrofit
     * does on Android, whatever JVM runs it (the callbacks set LiveData and start loaders).
     */
    private val retrofit = Retrofit.Builder()
        .baseUrl(System.getProperty("gsurf.api.url", "https://mobile-api.example/api/ws-mobile/"))
        .callbackExecutor { Handler(Looper.getMainLooper()).post(it) }
        .addConverterFactory(GsonConverterFactory.create())
        .build()

    /**
     * Each call builds a new service proxy over the shared Retrofit instance.
     */
    fun searchGsurf(): SC3Service {
        return retrofit.create(SC3Service::class.java)
    }
}
