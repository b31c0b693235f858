/*
 * Gathers the video-list, course-content and membership requests. Each method forwards its
 * argument to an apiClass call and returns the Observable after transformThread, keeping no state
 * and never subscribing. Several methods return only a string-to-string map, so callers read those
 * fields by key.
 */
package org.bridato.gyfc.mvvm.model

import io.reactivex.Observable
import okhttp3.RequestBody
import org.bridato.gyfc.bean.BaseRep
import org.bridato.gyfc.bean.ExerciseVideoDetails
import org.bridato.gyfc.bean.MemberConfig
import org.bridato.gyfc.bean.TeachContentDetail
import org.bridato.gyfc.bean.VideoPlay
import org.bridato.gyfc.ext.transformThread
import org.bridato.gyfc.http.HttpRepository

/**
 * Model：视频播放
 *
 */
class VideoPlayModel : BaseModel() {

    //获取视频列表
    fun getVideoPlayList(
        info: RequestBody
    ): Observable<BaseRep<VideoPlay>> {
        return transformThread(HttpRepository.instance.apiClass.getVideoPlayList(info))
    }

    //获取练功中心视频详情
    fun getExerciseDetail(
        courseId: String
    ): Observable<BaseRep<ExerciseVideoDetails>> {
        // This calls apiClass.getCourseDetail, not a same-named call, and sends courseId as a
        // plain string with no request body.
        return transformThread(HttpRepository.instance.apiClass.getCourseDetail(courseId))
    }

    //获取教学资料，课程内容详情
    fun getTeachCategoryContentDetail(
        info: RequestBody
    ): Observable<BaseRep<TeachContentDetail>> {
        return transformThread(HttpRepository.instance.apiClass.getTeachCategoryContentDetail(info))
    }

    //获取年度会员升级配置列表
    fun getMemberYear(): Observable<BaseRep<ArrayList<MemberConfig>>> {
        // getMemberYear and getMemberPlan differ only in which config call they make,
        // getMemberConfig versus getMemberPlanConfig. Both yield an ArrayList of MemberConfig.
        return transformThread(HttpRepository.instance.apiClass.getMemberConfig())
    }

    //获取会员计划配置列表
    fun getMemberPlan(): Observable<BaseRep<ArrayList<MemberConfig>>> {
        return transformThread(HttpRepository.instance.apiClass.getMemberPlanConfig())
    }

    //获取年度会员信息
    fun getAppMemberBuy(
        info: RequestBody
    ): Observable<BaseRep<Map<String, String>>> {
        return transformThread(HttpRepository.instance.apiClass.getAppMemberBuy(info))
    }

    //获取APP支付信息
    fun getAppPayInfo(
        info: RequestBody
    ): Observable<BaseRep<String>> {
        // This and queryOrder make the same api calls as OrderModel's methods of the same names,
        // so either model sends the same request.
        return transformThread(HttpRepository.instance.apiClass.getAppPayInfo(info))
    }

    //查询订单状态
    fun queryOrder(
        info: RequestBody
    ): Observable<BaseRep<Map<String, String>>> {
        return transformThread(HttpRepository.instance.apiClass.queryOrder(info))
    }

    fun getOrderNumber(
        info: RequestBody
    ): Observable<BaseRep<Map<String, String>>> {
        return transformThread(HttpRepository.instance.apiClass.getOrderNumber(info))
    }

    fun submitOrder(
        info: RequestBody
    ): Observable<BaseRep<Map<String, String>>> {
        return transformThread(HttpRepository.instance.apiClass.submitOrder(info))
    }

}
