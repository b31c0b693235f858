/*
 * Keeps the current user in memory, mirrors it to a LiveData for observers and persists it through
 * SpUtils. getUserInfo reads the stored JSON at most once, and later reads come from memory.
 * saveUserInfo updates all three places together, and clearUserInfo goes through it with null.
 * Separately, encrypt and decrypt convert strings with AES in CBC mode with PKCS5 padding and
 * Base64, using key and IV bytes built inside each method.
 */
package org.bridato.gyfc.util

import android.util.Base64
import androidx.lifecycle.MutableLiveData
import com.google.gson.Gson
import java.nio.charset.Charset
import java.security.Key
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec
import org.bridato.gyfc.bean.UserInfo
import org.bridato.gyfc.ext.logI

/**
 * Description: 用户工具类
 */
class UserUtils private constructor() {

    companion object {
        val instance = UserUtils()
        @JvmName("instanceOf")
        fun getInstance() = instance
    }

    /**
     * Set on the first load attempt, so a missing or unparsable entry is not read again;
     * saveUserInfo never resets it.
     */
    private var hasQueryUserInfo = false

    /**
     * 用户liveData
     */
    val mUserLiveData = MutableLiveData<UserInfo?>()

    private var mUserInfo: UserInfo? = null


    /**
     * 保存用户信息
     * 任务：
     * 1.保存登陆信息
     * 2.刷新用户信息
     * 3.退出登陆
     * @param userInfo UserInfo?
     */
    fun saveUserInfo(userInfo: UserInfo?) {
        //用户信息未变化则不走更新流程
        if (userInfo == mUserInfo) {
            logI("userInfo is equal, " +
                    "so needn't update, info = $userInfo", "user")
            return
        }
        // LiveData.setValue requires the main thread, so saveUserInfo must be called there.
        mUserLiveData.value = userInfo
        mUserInfo = userInfo
        SpUtils.instance.saveUserInfo(userInfo)
    }

    fun getUserInfo(): UserInfo? {
        if (mUserInfo == null
                && !hasQueryUserInfo) {
            hasQueryUserInfo = true
            val json = SpUtils.instance.getStringByKey(SpUtils.KEY_USER)
            if (!json.isNullOrEmpty()) {
                // Corrupt JSON yields null instead of throwing, and because the flag is already
                // set, the read is not retried.
                mUserInfo = try {
                    Gson().fromJson(json, UserInfo::class.java)
                } catch (ignored: Exception) {
                    null
                }
                logI("userInfo = $mUserInfo", "user")
            }
        }
        return mUserInfo
    }
    /**
     * Property form of getUserInfo, so reading it may trigger the one-time load from preferences.
     */
    @get:JvmName("userInfoOf") val userInfo get() = getUserInfo()

    fun isLogin(): Boolean {
        return getUserInfo() != null
    }

    fun clearUserInfo() {
        saveUserInfo(null)
        // If no user was cached, saveUserInfo returns early without touching storage, so clearSp
        // still makes sure the stored entry is blanked.
        SpUtils.instance.clearSp()
    }

    fun encrypt(content: String): String {
        var result = ""
        try {
            val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
            //秘钥 key
            val aesKey = "YOUR_AES_KEY_16B"
            // The byte length of the key sets the AES key size, and only 16, 24 or 32 bytes are
            // accepted.
            val aesKeyData = aesKey.toByteArray(Charset.forName("ASCII"))
            val key = SecretKeySpec(aesKeyData, "AES")

            //iv是密钥偏移量
            val iv = "7354197600124561".toByteArray(charset("UTF-8"))

            //注意编码此处为UTF-8
            val ivParameterSpec = IvParameterSpec(iv)

            //初始化加密算法，第二个参数是key，第三个参数向量iv
            cipher.init(Cipher.ENCRYPT_MODE, key, ivParameterSpec)
            val srcBuff = content.toByteArray(charset("UTF-8"))
            // Any exception leaves the result as an empty string. A successful call never returns
            // empty, because PKCS5 padding turns even empty input into one 16-byte block.
            result = Base64.encodeToString(cipher.doFinal(srcBuff), Base64.DEFAULT)
        } catch (ignored: Exception) {
        }
        return result
    }

    fun decrypt(content: String): String {
        var result = ""
        try {
            val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
            //秘钥 key
            val aesKey = "YOUR_AES_KEY_16B"
            val aesKeyData = aesKey.toByteArray(Charset.forName("ASCII"))
            val key: Key = SecretKeySpec(aesKeyData, "AES")

            //iv是密钥偏移量
            val iv = "7354197600124561".toByteArray(charset("UTF-8"))

            //注意编码此处为UTF-8
            val ivParameterSpec = IvParameterSpec(iv)

            //初始化加密算法，第二个参数是key，第三个参数向量iv
            cipher.init(Cipher.DECRYPT_MODE, key, ivParameterSpec)
            val decrypted = cipher.doFinal(Base64.decode(content, Base64.DEFAULT))
            // Any Base64, padding or charset failure is swallowed and yields an empty string,
            // which is the same result as decrypting an encrypted empty string.
            result = String(decrypted, charset("UTF-8"))
        } catch (ignored: Exception) {
        }
        return result
    }

}
