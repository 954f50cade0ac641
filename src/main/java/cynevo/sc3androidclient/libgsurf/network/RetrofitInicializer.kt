package cynevo.sc3androidclient.libgsurf.network

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class RetrofitInicializer {
    /**
     * Retrofit needs the base URL to end with a slash so the relative paths resolve under it.
     */
    private val retrofit = Retrofit.Builder()
        .baseUrl("https://mobile-api.example/api/ws-mobile/")
        .addConverterFactory(GsonConverterFactory.create())
        .build()

    /**
     * Each call builds a new service proxy over the shared Retrofit instance.
     */
    fun searchGsurf(): SC3Service {
        return retrofit.create(SC3Service::class.java)
    }
}
