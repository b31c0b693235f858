package org.bridato.gyfc.http

import okhttp3.OkHttpClient

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

/**
 * 描述：网络请求仓库，提供Retrofit的Api
 * Requests carry the headers of HttpTokenInterceptor; bodies are read with Gson and calls return
 * RxJava2 Observables.
 */
class HttpRepository private constructor(baseUrl: String) {

    /**
     * A field, so that the Kotlin getter getApiClass() below can sit beside it.
     */
    @JvmField
    val apiClass: Api = Retrofit.Builder()
        .baseUrl(baseUrl)
        .client(OkHttpClient.Builder().addInterceptor(HttpTokenInterceptor()).build())
        .addConverterFactory(GsonConverterFactory.create())
        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        .build()
        .create(Api::class.java)

    fun getApiClass() = apiClass

    companion object {
        /**
         * The server, on this machine unless the system property gyfc.baseUrl names another. Setting
         * it makes the next use of instance build a new repository for it.
         */
        var baseUrl: String = System.getProperty("gyfc.baseUrl") ?: "http://127.0.0.1:8080/"
            @Synchronized set(value) {
                field = value
                mInstance = null
            }

        private var mInstance: HttpRepository? = null

        val instance: HttpRepository
            @Synchronized get() = mInstance ?: HttpRepository(baseUrl).also { mInstance = it }
    }
}
