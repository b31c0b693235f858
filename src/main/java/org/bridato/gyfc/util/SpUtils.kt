/*
 * Wraps one private SharedPreferences file behind a shared singleton, opening it lazily through
 * the application instance on first use. Reads go straight to the preferences, while every write
 * goes through saveDataAsync, so a read made right after a save may still see the old value. User
 * info is stored as Gson JSON under the user key, and an empty string stands for no user.
 */
package org.bridato.gyfc.util

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import org.bridato.gyfc.MyApplication
import org.bridato.gyfc.bean.UserInfo

/**
 * 存储Sp工具类
 */
class SpUtils {

    private val mSp: SharedPreferences by lazy {
        MyApplication.instance.getSharedPreferences("tygj", Context.MODE_PRIVATE)
    }

    companion object {
        val instance = SpUtils()
        @JvmName("instanceOf")
        fun getInstance() = instance

        private const val KEY_ID = "id"

        const val KEY_SEED = "seed"

        const val KEY_USER = "user"

        const val KEY_TAKE = "take"
    }

    fun saveBoolean(key: String, value: Boolean) {
        mSp.saveDataAsync {
            putBoolean(key, value)
        }
    }

    fun getBooleanByKey(key: String, defValue: Boolean = false): Boolean {
        return mSp.getBoolean(key, defValue)
    }

    fun saveString(key: String, value: String) {
        mSp.saveDataAsync {
            putString(key, value)
        }
    }

    fun getStringByKey(key: String): String? {
        // Returns an empty string, not null, when the key is absent.
        return mSp.getString(key, "")
    }


    fun saveUserInfo(userInfo: UserInfo?, key: String = KEY_USER) {
        mSp.saveDataAsync {
            // Null is written as an empty string instead of removing the key, and
            // UserUtils.getUserInfo treats that the same as a missing entry.
            putString(key, if (userInfo == null) "" else Gson().toJson(userInfo))
        }
    }

    fun clearSp() {
        mSp.saveDataAsync {
            // The outer editor commits nothing itself, while the nested saveUserInfo schedules its
            // own separate write that blanks the user entry.
            saveUserInfo(null)
        }
    }

    private var mDeviceId: String? = null

    internal val mUserProtocolAgree = "user_protocol_agree"

    fun getUserProtocolAgreeState(): Boolean {
        return mSp.getBoolean(mUserProtocolAgree, false)
    }

    fun setUserProtocolAgree() {
        mSp.saveDataAsync {
            putBoolean(mUserProtocolAgree, true)
        }
    }
}
