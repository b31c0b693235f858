/*
 * Loads video lists, exercise and teaching detail, and runs the membership purchase flow, turning
 * each request's result into a LiveData value that observers read. Each method builds a request
 * map, calls VideoPlayModel, subscribes through subscribeUsual and adds the subscription to
 * mAutoDisposable, showing the loading hint at the start and hiding it in onComplete. Purchase
 * runs in steps: getAppMemberBuy publishes orderSn, getAppPayInfo publishes the pay string, goPay
 * hands that string to the Alipay PayTask, and a matching result status leads to queryOrder, which
 * sets queryOrderStatus. getMemberYear chains into getMemberPlan, so both member lists arrive
 * together in mMemberConfig.
 */
package org.bridato.gyfc.mvvm.viewmodel

import android.app.Activity
import android.util.Log

import androidx.lifecycle.MutableLiveData

import com.alipay.sdk.app.PayTask

import io.reactivex.Observable
import io.reactivex.functions.Consumer

import okhttp3.RequestBody

import org.bridato.gyfc.R
import org.bridato.gyfc.bean.AliResult
import org.bridato.gyfc.bean.ExerciseVideoDetails
import org.bridato.gyfc.bean.MemberConfig
import org.bridato.gyfc.bean.TeachContentDetail
import org.bridato.gyfc.bean.Video
import org.bridato.gyfc.bean.VideoPlay
import org.bridato.gyfc.ext.addTo
import org.bridato.gyfc.ext.logE
import org.bridato.gyfc.ext.logI
import org.bridato.gyfc.ext.showToast
import org.bridato.gyfc.ext.subscribeUsual
import org.bridato.gyfc.ext.toRequestBody
import org.bridato.gyfc.ext.toRequestBody2
import org.bridato.gyfc.ext.transformThread
import org.bridato.gyfc.http.listener.OnHttpListener
import org.bridato.gyfc.mvvm.model.VideoPlayModel
import org.bridato.gyfc.util.JsonUtil
import org.bridato.gyfc.util.UserUtils

/**
 * Extends MineViewModel, from which it uses showLoading, showToast, mToastPair and
 * mAutoDisposable; being open, it can be subclassed to reuse these requests.
 */
open class VideoPlayViewModel : MineViewModel() {
    private val mVideoPlayModel = VideoPlayModel()
    val mVideoList = MutableLiveData<ArrayList<Video>>()
    val mVideoExerciseList = MutableLiveData<ArrayList<ExerciseVideoDetails>>()
    val mTeachContentDetail = MutableLiveData<TeachContentDetail>()

    //支付
    val orderSn = MutableLiveData<String>()
    /**
     * The outer list holds at most two lists: index 0 is the getMemberYear result, and index 1 is
     * the getMemberPlan result when that body is not null.
     */
    val mMemberConfig = MutableLiveData<ArrayList<ArrayList<MemberConfig>>>()
    /**
     * First is the order number given to getAppPayInfo, second is the non-empty pay string from
     * the server; together they match goPay's orderSn and orderInfo arguments.
     */
    val resultPayInfo = MutableLiveData<Pair<String, String>>()
    /**
     * Only ever set to true, after queryOrder succeeds; a failed query shows a toast and leaves
     * this value as it was.
     */
    val queryOrderStatus = MutableLiveData<Boolean>()

    val resultOrderNumber = MutableLiveData<String>()
    val resultSubmit = MutableLiveData<String>()
    fun getVideoPlayList(contentId: String) {
        showLoading(true, R.string.loading_hint)
        val map = HashMap<String, Any>()
        map["contentId"] = contentId
        // The page size is sent as the text "100", and no page index is set here.
        map["pageSize"] = "100"
        mVideoPlayModel.getVideoPlayList(map.toRequestBody()).subscribeUsual(object :
            OnHttpListener<VideoPlay> {
            override fun onSuccess(result: VideoPlay?) {
                // A null body or null dataList publishes null rather than an empty list, so
                // observers must handle null.
                mVideoList.value = result?.dataList
            }

            override fun onFailure(code: Int, msg: String?) {
                // Hands the code and the possibly null message to mToastPair, the same path used
                // by the other detail requests.
                mToastPair.value = (Pair(code, msg))
            }

            override fun onComplete() {
                showLoading(false)
            }
        }).addTo(mAutoDisposable)
    }

    fun getExerciseDetail(courseId: String) {
        showLoading(true, R.string.loading_hint)
        mVideoPlayModel.getExerciseDetail(courseId).subscribeUsual(object : OnHttpListener<ExerciseVideoDetails> {
            override fun onSuccess(result: ExerciseVideoDetails?) {
                // Wraps the single detail in a list for observers: a non-null result gives a list
                // of size 1, and a null result gives an empty list, which is still published.
                val arrayList = arrayListOf<ExerciseVideoDetails>()
                if (result != null) {
                    arrayList.add(result)
                }
                mVideoExerciseList.value = arrayList
            }

            override fun onFailure(code: Int, msg: String?) {
                mToastPair.value = (Pair(code, msg))
            }

            override fun onComplete() {
                showLoading(false)
            }
        }).addTo(mAutoDisposable)

    }

    fun getTeachCategoryContentDetail(contentId: String) {
        showLoading(true, R.string.loading_hint)
        val map = HashMap<String, Any>()
        map["contentId"] = contentId
        mVideoPlayModel.getTeachCategoryContentDetail(map.toRequestBody())
            .subscribeUsual(object : OnHttpListener<TeachContentDetail> {
                override fun onSuccess(result: TeachContentDetail?) {
                    mTeachContentDetail.value = result
                }

                override fun onFailure(code: Int, msg: String?) {
                    mToastPair.value = (Pair(code, msg))
                }

                override fun onComplete() {
                    showLoading(false)
                }
            }).addTo(mAutoDisposable)

    }

    /**用户会员购买*/
    fun getAppMemberBuy(memberConfigId: String) {
        showLoading(true, R.string.loading_hint)
        val map = HashMap<String, Any>()
        map["loginType"] = 1
        // With no user info, the null-checked call yields null and toString turns it into the text
        // "null", which is sent as the userId; the same holds in getAppPayInfo and getOrderNumber.
        map["userId"] = UserUtils.getInstance().getUserInfo()?.userId.toString()
        map["memberConfigId"] = memberConfigId
        mVideoPlayModel.getAppMemberBuy(map.toRequestBody2())
            .subscribeUsual(object : OnHttpListener<Map<String, String>?> {
                override fun onSuccess(result: Map<String, String>?) {
                    result?.let {
                        // A missing orderSn key publishes null, while a null body leaves orderSn
                        // unchanged.
                        orderSn.value = it["orderSn"]
                    }
                }

                override fun onFailure(code: Int, msg: String?) {
                    mToastPair.value = (Pair(code, msg))
                }

                override fun onComplete() {
                    showLoading(false)
                }
            }).addTo(mAutoDisposable)
    }

    fun getAppPayInfo(orderSn: String) {
        showLoading(true, R.string.loading_hint)
        val map = HashMap<String, Any>()
        map["userId"] = UserUtils.getInstance().getUserInfo()?.userId.toString()
        map["loginType"] = 1
        map["orderSn"] = orderSn
        mVideoPlayModel.getAppPayInfo(map.toRequestBody2())
            .subscribeUsual(object : OnHttpListener<String?> {
                override fun onFailure(code: Int, msg: String?) {
                    // Ignores the server's code and message and shows the same payment-failed
                    // toast used for an empty pay string.
                    showToast("支付失败")
                }

                override fun onComplete() {
                    super.onComplete()
                    showLoading(false)
                }

                override fun onSuccess(result: String?) {
                    // Both null and "" count as failure, and resultPayInfo is then not updated.
                    if (!result.isNullOrEmpty()) {
                        resultPayInfo.value = Pair(orderSn, result)
                    } else {
                        showToast("支付失败")
                    }
                }
            }).addTo(mAutoDisposable)
    }

    fun goPay(orderInfo: String, orderSn: String, activity: Activity) {
        showLoading(true, R.string.loading_hint)

        // payV2 waits until the payment screen returns its result, so the call is wrapped in an
        // Observable whose single emission reaches the consumer through transformThread.
        val observable = Observable.create<Map<String, String>> {
            val alipay = PayTask(activity)

            val result: Map<String, String> = alipay.payV2(orderInfo, true)
            Log.i("msp", result.toString())

            it.onNext(result)
            it.onComplete()
        }
        val consumer = Consumer<Map<String, String>> { t ->
            logI("支付回调信息 $t")
            // The hint is hidden before the status is checked; queryOrder shows it again only on
            // the path that goes on.
            showLoading(false)
            val signJson = t["result"]
            val code = t["resultStatus"]
            // Only status "9000" with a result string goes on; any other status, a missing
            // response object or a missing trade_no ends here with nothing published and no toast.
            if (code == "9000" && signJson != null) {
                // The result string is JSON parsed into AliResult to reach trade_no, which
                // queryOrder sends along with this method's orderSn.
                val aliResult = JsonUtil.getInstance().fromJson(signJson, AliResult::class.java)
                val alipay_trade_app_pay_response = aliResult.alipay_trade_app_pay_response
                if (alipay_trade_app_pay_response != null) {
                    val alipay_trade_app_pay_response1 = alipay_trade_app_pay_response.trade_no
                    if (alipay_trade_app_pay_response1 != null) {
                        queryOrder(orderSn, alipay_trade_app_pay_response1)
                    }
                }
            }
        }
        observable.transformThread().subscribe(consumer).addTo(mAutoDisposable)
    }

    private fun queryOrder(orderSn: String, tradeNo: String) {
        showLoading(true, R.string.loading_hint)
        val map = HashMap<String, Any>()
        map["tradeNo"] = tradeNo
        map["orderSn"] = orderSn
        mVideoPlayModel.queryOrder(map.toRequestBody2())
            .subscribeUsual(object : OnHttpListener<Map<String, String>?> {
                override fun onComplete() {
                    super.onComplete()
                    showLoading(false)
                }

                override fun onSuccess(result: Map<String, String>?) {
                    logI("查询订单信息 $result")
                    // The body is only logged; any successful reply marks the order as paid.
                    queryOrderStatus.value = true
                }

                override fun onFailure(code: Int, msg: String?) {
                    // No false value is published here, so observers of queryOrderStatus get no
                    // update on failure.
                    showToast("暂时未查询到支付宝支付信息")
                }
            }).addTo(mAutoDisposable)
    }

    fun getMemberYear() {
        showLoading(true, R.string.loading_hint)
        mVideoPlayModel.getMemberYear().subscribeUsual(object : OnHttpListener<ArrayList<MemberConfig>> {

            override fun onSuccess(result: ArrayList<MemberConfig>?) {
                if (result != null) {
                    // Passes the year list on so getMemberPlan can pair it with the plan list,
                    // leaving the loading hint from this method up.
                    getMemberPlan(result)
                } else {
                    showLoading(false)
                }
            }

            // Left empty on purpose: on success the loading hint stays up until getMemberPlan's
            // onComplete, so it spans both requests. On failure or an empty body it is hidden in
            // onFailure or onSuccess instead.
            override fun onComplete() {
            }

            override fun onFailure(code: Int, msg: String?) {
                logE("code:$code" + "---mst:$msg", "getMemberYear：")
                mToastPair.value = (Pair(code, msg))
                showLoading(false)
            }
        }).addTo(mAutoDisposable)
    }

    /**
     * Public, so it can be called without getMemberYear; in that case it never shows the hint but
     * still hides it in onComplete.
     */
    fun getMemberPlan(data: ArrayList<MemberConfig>) {
        mVideoPlayModel.getMemberPlan().subscribeUsual(object : OnHttpListener<ArrayList<MemberConfig>> {
            // Logs the message before falling back to the listener's default handling.
            override fun onError(msg: String?) {
                logE("msg----$msg")
                super.onError(msg)
            }


            override fun onSuccess(result: ArrayList<MemberConfig>?) {
                val listArray = arrayListOf<ArrayList<MemberConfig>>()
                listArray.add(data)
                // A null plan body gives a one-element list holding only data, so observers cannot
                // rely on index 1 being present.
                result?.let { listArray.add(it) }
                mMemberConfig.value = listArray
            }

            override fun onComplete() {
                showLoading(false)
            }

            override fun onFailure(code: Int, msg: String?) {
                mToastPair.value = (Pair(code, msg))
            }
        }).addTo(mAutoDisposable)
    }

    /**
     * 获取订单号
     */
    fun getOrderNumber() {
        showLoading(true, R.string.loading_hint)
        val map = HashMap<String, Any>()
        map["userId"] = UserUtils.getInstance().getUserInfo()?.userId.toString()
        mVideoPlayModel.getOrderNumber(map.toRequestBody())
            .subscribeUsual(object : OnHttpListener<Map<String, String?>?> {
                override fun onSuccess(result: Map<String, String?>?) {
                    result?.let {
                        val orderNumber = it["orderSn"]
                        // A null body or a null orderSn leaves resultOrderNumber unchanged, so
                        // observers see no update.
                        orderNumber?.let {
                            resultOrderNumber.value = it
                        }
                    }
                }

                override fun onFailure(code: Int, msg: String?) {
                    // A null message shows no toast at all; the code is not used.
                    msg?.let { showToast(msg) }

                }

                override fun onComplete() {
                    super.onComplete()
                    showLoading(false)
                }
            }).addTo(mAutoDisposable)
    }

    /**
     * 提交订单信息
     */
    fun submitOrder(info: RequestBody) {
        showLoading(true, R.string.loading_hint)
        mVideoPlayModel.submitOrder(info).subscribeUsual(object : OnHttpListener<Map<String, String?>?> {
            override fun onSuccess(result: Map<String, String?>?) {
                // Unlike getOrderNumber, a null body or a missing orderSn still publishes null.
                resultSubmit.value = result?.get("orderSn")
            }

            override fun onFailure(code: Int, msg: String?) {
                msg?.let { showToast(msg) }
            }

            override fun onComplete() {
                super.onComplete()
                showLoading(false)
            }

        }).addTo(mAutoDisposable)
    }
}
