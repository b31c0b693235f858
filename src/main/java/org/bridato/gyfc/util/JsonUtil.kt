/*
 * Holds one lazily created Gson instance behind a double-checked singleton, and parses JSON
 * strings into a given class or into a map.
 */
package org.bridato.gyfc.util

import com.google.gson.Gson
import com.google.gson.GsonBuilder

class JsonUtil private constructor() {
    companion object {
        @Volatile
        private var instance: JsonUtil? = null

        fun getInstance(): JsonUtil {
            // The volatile field and the second null check inside the lock keep concurrent first
            // callers from building two instances.
            return instance ?: synchronized(this) {
                instance ?: JsonUtil().also { instance = it }
            }
        }
    }

    private var mGson: Gson = GsonBuilder()
        .create()

    fun <T> fromJson(data: String, clz: Class<T>): T {
        return mGson.fromJson(data, clz)
    }


    fun gson(): Gson {
        return mGson
    }

    fun getMapFromJson(json: String): Map<String, String> {
        return mGson.fromJson(json, Map::class.java) as Map<String, String>
    }

}
