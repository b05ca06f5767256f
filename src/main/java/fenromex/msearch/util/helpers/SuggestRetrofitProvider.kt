/*
 * Builds a new Retrofit on each invoke, with a fixed suggestion API base URL and Gson decoding of
 * JSON bodies.
 */
package fenromex.msearch.util.helpers

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object SuggestRetrofitProvider: Function0<Retrofit> {

    override fun invoke(): Retrofit =
        // Инициализация Retrofit
        Retrofit.Builder()
            .baseUrl("https://suggest-rc.takeads.com/api/v1/")
            .addConverterFactory(GsonConverterFactory.create())
            .build()
}
