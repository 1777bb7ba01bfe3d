/*
 * Builds a Retrofit service implementation for a given API interface, picking a Gson or Moshi
 * converter and an RxJava2 or coroutine call adapter from the two nested enums. create drives the
 * whole flow, and makeOkHttpClient and makeLoggingInterceptor only come into play when
 * isInterceptor is true. Without them, Retrofit falls back to its own default OkHttpClient.
 */
package io.fendetro.ncore.nhttp

import com.jakewharton.retrofit2.adapter.kotlin.coroutines.CoroutineCallAdapterFactory
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.moshi.MoshiConverterFactory

object RetrofitFactory {
    const val BASE_URL: String = "https://jsonplaceholder.typicode.com"

    /**
     * With no optional arguments this gives Gson plus RxJava2 plus the custom client. url becomes
     * the base URL that the relative paths declared in api resolve against.
     */
    fun <T> create(api: Class<T>, url: String, convert: Convert = Convert.gson, adapter:Adapter = Adapter.rxjava2, isInterceptor: Boolean = true): T {
        val builder = Retrofit.Builder()
        (when (convert) {
            Convert.gson -> GsonConverterFactory.create()
            Convert.mosh -> MoshiConverterFactory.create()
        }).let {
            builder.addConverterFactory(it)
        }

        (when (adapter) {
            Adapter.rxjava2 -> RxJava2CallAdapterFactory.create()
            Adapter.coroutines -> CoroutineCallAdapterFactory()
        }).let {
            builder.addCallAdapterFactory(it)
        }

        if(isInterceptor) {
            builder.client(makeOkHttpClient(makeLoggingInterceptor()))
        }

        return builder.baseUrl(url).build().create(api)
    }

    /**
     * Each call through this client may take up to 120 s to connect and 120 s to read, and up to
     * 90 s to write.
     */
    fun makeOkHttpClient(interceptor: HttpLoggingInterceptor): OkHttpClient {
        return OkHttpClient.Builder()
                .addInterceptor(interceptor)
                .connectTimeout(120, TimeUnit.SECONDS)
                .readTimeout(120, TimeUnit.SECONDS)
                .writeTimeout(90, TimeUnit.SECONDS)
                .build()
    }

    fun makeLoggingInterceptor(): HttpLoggingInterceptor {
        return HttpLoggingInterceptor()
                .apply {
                    // At level NONE the interceptor passes requests through without logging
                    // headers or bodies.
                    level = HttpLoggingInterceptor.Level.NONE
                }
    }

    public enum class Convert {
        gson, mosh
    }

    public enum class Adapter {
        rxjava2, coroutines
    }
}
