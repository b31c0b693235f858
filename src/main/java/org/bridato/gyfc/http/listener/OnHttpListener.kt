/*
 * Defines the callbacks for HTTP results, plus local codes for data-parsing and connectivity
 * failures; onError turns a short error key into a code and a user-facing message for onFailure.
 */
package org.bridato.gyfc.http.listener

const val CODE_ERROR_DATA=666
const val CODE_ERROR_NETWORK=888

interface OnHttpListener<in T> {

    /**
     * 成功回调
     */
    fun onSuccess(result: T?)

    /**
     * 完成回调
     */
    fun onComplete() {

    }

    /**
     * 错误回调
     */
    fun onError(msg: String?) {
        // For example, "404" yields (404, server-error text), while null or any unlisted key
        // yields (-1, generic network text).
        val (code,message)=when(msg){
            "json" -> Pair(CODE_ERROR_DATA,"数据解析异常，请核查")
            "network" -> Pair(CODE_ERROR_NETWORK,"请连接网络")
            "500" -> Pair(500,"服务器异常，请稍后重试")
            "502" -> Pair(502,"服务器异常，请稍后重试")
            "404" -> Pair(404,"服务器异常，请稍后重试")
            else -> Pair(-1,"网络异常，请稍后重试")
        }

        onFailure(code, message)
    }

    /**
     * 失败回调
     */
    fun onFailure(code: Int, msg: String?)

}
