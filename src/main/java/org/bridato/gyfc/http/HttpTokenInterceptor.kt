/*
 * OkHttp interceptor that stamps every outgoing request with fixed client headers and the current
 * user's token. It turns any non-2xx reply into an IOException, so subscribers see HTTP failures
 * as errors rather than as bodies.
 */
package org.bridato.gyfc.http

import android.os.Build

import java.io.IOException

import okhttp3.Interceptor
import okhttp3.Response

import org.bridato.gyfc.ext.logE
import org.bridato.gyfc.util.UserUtils

class HttpTokenInterceptor : Interceptor {

    private val sysVersion = Build.DISPLAY
    private val vendor = Build.MODEL

    override fun intercept(chain: Interceptor.Chain): Response {

        val newBuilder = chain.request()
            .newBuilder()
            .addHeader("source", "TY-METRO-APP")
            .addHeader("system", "Android")
            .addHeader("sys-version", sysVersion)
            .addHeader("version", 20220930.toString())


        // Not logged in: send an empty authorization header
        val token = UserUtils.getInstance().userInfo?.token ?: ""

        // addHeader appends rather than replaces, so a request that already carries an
        // authorization header would send it twice.
        val response = chain.proceed(
            newBuilder
                .addHeader("authorization", token)
                .build()
        )

        // isSuccessful means a code from 200 to 299, so for example a 401 or a 500 ends here.
        if (!response.isSuccessful) {
            val errorCode = response.code
            logE("errorCode = $errorCode")
            // The response is released first. The exception message carries only the status code,
            // e.g. "404".
            response.close()
            throw IOException("$errorCode")
        }

        return response
    }
}
