/*
 * Uploads a file to OSS on a client built from per-call STS credentials. A caller chains
 * getInstance, then setUploadCompleted, then upLoad, and gets the outcome on the main thread. The
 * init block configures timeouts, concurrency and retries before the client exists.
 */
package org.bridato.gyfc.util

import android.os.Handler
import android.os.Looper
import com.alibaba.sdk.android.oss.ClientConfiguration
import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.OSSClient
import com.alibaba.sdk.android.oss.ServiceException
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider
import com.alibaba.sdk.android.oss.model.PutObjectRequest
import com.alibaba.sdk.android.oss.model.PutObjectResult
import org.bridato.gyfc.MyApplication
import org.bridato.gyfc.ext.logE
import org.bridato.gyfc.ext.logI

/**
 * Uploads one local file to Aliyun OSS with the temporary STS credentials the server hands out.
 * Every getInstance builds a new client, because each upload comes with its own token.
 * The completion callback is posted to the main thread, since callers update LiveData from it.
 */
class AliOssUtils private constructor(
    endpoint: String,
    accessKeyId: String,
    accessKeySecret: String,
    securityToken: String?
) {

    /**
     * Built once in init and used only by upLoad.
     */
    private val mClient: OSSClient

    /**
     * Stays null unless setUploadCompleted is called; the outcome is then only logged.
     */
    private var mUploadCompleted: OnUploadCompleted? = null

    private val mMainHandler = Handler(Looper.getMainLooper())

    init {
        val credentialProvider =
            OSSStsTokenCredentialProvider(accessKeyId, accessKeySecret, securityToken)
        val conf = ClientConfiguration().apply {
            // 15 * 1000 gives 15000 ms for connecting and for socket reads; a failed request is
            // retried at most twice.
            connectionTimeout = 15 * 1000
            socketTimeout = 15 * 1000
            maxConcurrentRequest = 5
            maxErrorRetry = 2
        }
        // The client gets the application context rather than a caller's context.
        mClient = OSSClient(MyApplication.instance, endpoint, credentialProvider, conf)
    }

    companion object {
        /**
         * Returns a new object on every call; nothing is cached.
         */
        fun getInstance(
            endpoint: String,
            accessKeyId: String,
            accessKeySecret: String,
            securityToken: String?
        ): AliOssUtils = AliOssUtils(endpoint, accessKeyId, accessKeySecret, securityToken)
    }

    /**
     * Returns this so it chains between getInstance and upLoad.
     */
    fun setUploadCompleted(uploadCompleted: OnUploadCompleted): AliOssUtils {
        mUploadCompleted = uploadCompleted
        return this
    }

    /**
     * Puts the file at localPath into bucket under objectKey. A missing path fails at once.
     */
    fun upLoad(bucket: String, objectKey: String, localPath: String?) {
        // Even this early failure is posted, so the callback always arrives after upLoad returns,
        // as in the asynchronous cases.
        if (localPath.isNullOrEmpty()) {
            "上传文件路径为空".logE("AliOssUtils")
            mMainHandler.post { mUploadCompleted?.onFailure() }
            return
        }
        val request = PutObjectRequest(bucket, objectKey, localPath)
        // asyncPutObject returns at once; the SDK calls back on its own threads, and the result is
        // then posted to mMainHandler.
        mClient.asyncPutObject(
            request,
            object : OSSCompletedCallback<PutObjectRequest, PutObjectResult> {
                override fun onSuccess(request: PutObjectRequest?, result: PutObjectResult?) {
                    "上传成功:${request?.objectKey}".logI("AliOssUtils")
                    mMainHandler.post { mUploadCompleted?.onSuccess() }
                }

                override fun onFailure(
                    request: PutObjectRequest?,
                    clientException: ClientException?,
                    serviceException: ServiceException?
                ) {
                    ("上传失败:${clientException?.message ?: ""} ${serviceException?.rawMessage ?: ""}")
                        .logE("AliOssUtils")
                    // The logged text joins the client and service messages, each empty when
                    // absent.
                    mMainHandler.post { mUploadCompleted?.onFailure() }
                }
            })
    }

    /**
     * Both methods run on the main thread.
     */
    interface OnUploadCompleted {
        fun onSuccess()
        fun onFailure()
    }
}
