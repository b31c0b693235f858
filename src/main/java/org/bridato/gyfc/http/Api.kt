/*
 * Declares the Retrofit service for the app's backend, with one method per server endpoint,
 * covering login, teaching content and courses, classes, students and timetables, the shop, cart,
 * orders and addresses, membership and payment. Every method is a POST and returns an RxJava
 * Observable of a BaseRep wrapping the endpoint's result type. Most methods take a caller-built
 * RequestBody and declare a JSON Content-Type header. getCourseDetail, getSongCourseDetail and
 * getStudentDetail send form-encoded fields instead. A few, such as getUserInfo and
 * getRecommendGoods, send no body at all.
 */
package org.bridato.gyfc.http

import io.reactivex.Observable

import okhttp3.RequestBody

import org.bridato.gyfc.bean.Address
import org.bridato.gyfc.bean.BaseRep
import org.bridato.gyfc.bean.Category
import org.bridato.gyfc.bean.CategoryContent
import org.bridato.gyfc.bean.CategoryContentList
import org.bridato.gyfc.bean.CategoryWithCourse
import org.bridato.gyfc.bean.ClassifyChildProduct
import org.bridato.gyfc.bean.CourseList
import org.bridato.gyfc.bean.CourseTemplate
import org.bridato.gyfc.bean.ExerciseVideoDetails
import org.bridato.gyfc.bean.GoodsDetail
import org.bridato.gyfc.bean.GradeResult
import org.bridato.gyfc.bean.GroupDetails
import org.bridato.gyfc.bean.HistoryResult
import org.bridato.gyfc.bean.HistoryScore
import org.bridato.gyfc.bean.HomeBanners
import org.bridato.gyfc.bean.LoadSchedule
import org.bridato.gyfc.bean.MallCart
import org.bridato.gyfc.bean.MallCartCheckOut
import org.bridato.gyfc.bean.MemberConfig
import org.bridato.gyfc.bean.MyStudent
import org.bridato.gyfc.bean.OrderBean
import org.bridato.gyfc.bean.OrderList
import org.bridato.gyfc.bean.OrdinaryNewsList
import org.bridato.gyfc.bean.OssBean
import org.bridato.gyfc.bean.ProvinceCityArea
import org.bridato.gyfc.bean.RecommendGoods
import org.bridato.gyfc.bean.Record
import org.bridato.gyfc.bean.SongDetails
import org.bridato.gyfc.bean.Statistics
import org.bridato.gyfc.bean.StudentCurrentWeekTable
import org.bridato.gyfc.bean.StudentDetails
import org.bridato.gyfc.bean.StudentGroupList
import org.bridato.gyfc.bean.TeachContentDetail
import org.bridato.gyfc.bean.UserInfo
import org.bridato.gyfc.bean.VideoPlay
import org.bridato.gyfc.bean.WxPath

import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.Headers
import retrofit2.http.POST

interface Api {

    /**
     *  登录
     */
    @Headers("Content-Type: application/json", "Accept: */*")
    @POST("app/user/new/phoneLogin")
    fun loginTeacher(@Body info: RequestBody): Observable<BaseRep<UserInfo>>

    /**
     *  发送验证码
     */
    @POST("app/user/sendVcode")
    fun senCode(@Body info: RequestBody): Observable<BaseRep<Map<String, String>>>

    /**
     *  获取个人信息
     */
    @POST("app/user/getMyInfo")
    fun getUserInfo(): Observable<BaseRep<UserInfo>>

    /**
     *  更新个人信息
     */
    @Headers("Content-Type: application/json", "Accept: */*")
    @POST("app/user/updateMyInfo")
    fun updateUserInfo(@Body info: RequestBody): Observable<BaseRep<Map<String, String>>>

    /**
     *  搜索某分类下的所有内容
     */
    @Headers("Content-Type: application/json", "Accept: */*")
    @POST("app/teach/teachCategoryContentDetail")
    fun getTeachCategoryContentDetail(
        @Body info: RequestBody
    ): Observable<BaseRep<TeachContentDetail>>

    /**
     *  获得首页轮播图
     */
    @POST("app/banner/page")
    fun getHomeBanners(
        @Body info: RequestBody
    ): Observable<BaseRep<HomeBanners>>

    /**
     *  获得记录
     */
    @Headers("Content-Type: application/json", "Accept: */*")
    @POST("app/record/getMine")
    fun getMine(
        @Body info: RequestBody
    ): Observable<BaseRep<Record>>

    /**
     *  获得积分
     */
    @POST("app/integral/getUserIntegral")
    fun getUserIntegral(
        @Body info: RequestBody
    ): Observable<BaseRep<Map<String, String>>>


    /**
     * 创建评级
     */
    @Headers("Content-Type: application/json", "Accept: */*")
    @POST("app/record/grade")
    fun recordAdd(@Body info: RequestBody): Observable<BaseRep<GradeResult>>

    /**
     * 获取阿里云oss策略
     */
    @Headers("Content-Type: application/json", "Accept: */*")
    @POST("app/upload/getToken")
    fun getAliOssHost(@Body info: RequestBody): Observable<BaseRep<OssBean>>

    /**
     * 获取某个课程详情
     */
    @FormUrlEncoded
    @POST("app/teach/courseDetail")
    fun getCourseDetail(
        @Field("courseId") courseId: String
    ): Observable<BaseRep<ExerciseVideoDetails>>

    /**
     * 获取课程列表
     */
    @Headers("Content-Type: application/json", "Accept: */*")
    @POST("app/teach/courseList")
    fun getCourseList(@Body info: RequestBody): Observable<BaseRep<CourseList>>

    /**
     * 获取历史成绩
     */
    @Headers("Content-Type: application/json", "Accept: */*")
    @POST("app/user/getScoreHistory")
    fun getScoreHistory(@Body info: RequestBody): Observable<BaseRep<HistoryResult>>

    /**
     * 获取订单号
     */
    @Headers("Content-Type: application/json", "Accept: */*")
    @POST("app/order/getOrderSn")
    fun getOrderNumber(@Body info: RequestBody): Observable<BaseRep<Map<String, String>>>

    /**
     * 查询支付结果
     */
    @Headers("Content-Type: application/json", "Accept: */*")
    @POST("app/order/alipay/queryOrder")
    fun queryOrder(@Body info: RequestBody): Observable<BaseRep<Map<String, String>>>






    /**
     * 获取分类信息
     */
    @Headers("Content-Type: application/json", "Accept: */*")
    @POST("app/category/searchList")
    fun geCategoryList(@Body body: RequestBody): Observable<BaseRep<Category>>

    /**
     * 获取商品列表
     */
    @Headers("Content-Type: application/json", "Accept: */*")
    @POST("app/goods/list")
    fun geGoodsList(@Body body: RequestBody): Observable<BaseRep<ClassifyChildProduct>>

    /**
     * 获取商品详情
     */
    @Headers("Content-Type: application/json", "Accept: */*")
    @POST("app/goods/getDetail")
    fun getGoodsDetail(@Body body: RequestBody): Observable<BaseRep<GoodsDetail>>

    /**
     * 获取推荐商品
     */
    @Headers("Content-Type: application/json", "Accept: */*")
    @POST("app/goods/getRecommendGoods")
    fun getRecommendGoods(): Observable<BaseRep<ArrayList<RecommendGoods>>>

    /**
     * 获取现有可购买的会员及其价格
     */
    @Headers("Content-Type: application/json", "Accept: */*")
    @POST("app/member/config")
    fun getMemberConfig(): Observable<BaseRep<ArrayList<MemberConfig>>>

    /**
     * 获取会员计划配置
     */
    @Headers("Content-Type: application/json", "Accept: */*")
    @POST("app/member/plan/config")
    fun getMemberPlanConfig(): Observable<BaseRep<ArrayList<MemberConfig>>>

    /**
     * 购买会员
     */
    @Headers("Content-Type: application/json", "Accept: */*")
    @POST("app/member/buy")
    fun getAppMemberBuy(@Body body: RequestBody): Observable<BaseRep<Map<String, String>>>

    /**
     * 支付宝app支付
     */
    @Headers("Content-Type: application/json", "Accept: */*")
    @POST("app/aipay/appPay")
    fun getAppPayInfo(@Body body: RequestBody): Observable<BaseRep<String>>

    /**
     * 确认订单
     */
    @Headers("Content-Type: application/json", "Accept: */*")
    @POST("app/order/confirm")
    fun confirm(@Body body: RequestBody): Observable<BaseRep<Map<String, String>>>



    /**
     * 提交订单
     */
    @Headers("Content-Type: application/json", "Accept: */*")
    @POST("app/order/submit")
    fun submitOrder(@Body body: RequestBody): Observable<BaseRep<Map<String, String>>>

    /**
     * 再次购买
     */
    @Headers("Content-Type: application/json", "Accept: */*")
    @POST("app/order/repurchase")
    fun repurchase(@Body body: RequestBody): Observable<BaseRep<Map<String, String>>>

    /**
     * 可用的优惠卷
     */
    @Headers("Content-Type: application/json", "Accept: */*")
    @POST("app/coupon/useful")
    fun getCoupon(@Body body: RequestBody): Observable<BaseRep<Map<String, String>>>

    /**
     * 获得所有产品订单列表
     */
    @Headers("Content-Type: application/json", "Accept: */*")
    @POST("app/order/list")
    fun getOrderList(@Body body: RequestBody): Observable<BaseRep<OrderList>>

    /**
     * 获得产品订单详情
     */
    @Headers("Content-Type: application/json", "Accept: */*")
    @POST("app/order/detail")
    fun getOrderDetail(@Body body: RequestBody): Observable<BaseRep<OrderBean>>

    /**
     * 获得我的购物车
     */
    @Headers("Content-Type: application/json", "Accept: */*")
    @POST("app/cart/my")
    fun getMyCart(@Body body: RequestBody): Observable<BaseRep<MallCart>>

    /**
     * 勾选购物车产品
     */
    @Headers("Content-Type: application/json", "Accept: */*")
    @POST("app/cart/checked")
    fun checkMallCart(@Body body: RequestBody): Observable<BaseRep<MallCart>>

    /**
     * 结算购物车
     */
    @Headers("Content-Type: application/json", "Accept: */*")
    @POST("app/cart/checkout")
    fun checkOutMallCart(@Body body: RequestBody): Observable<BaseRep<MallCartCheckOut>>

    /**
     * 删除购物车产品
     */
    @Headers("Content-Type: application/json", "Accept: */*")
    @POST("app/cart/delete")
    fun deleteMallCart(@Body body: RequestBody): Observable<BaseRep<MallCart>>

    /**
     * 修改购物车
     */
    @Headers("Content-Type: application/json", "Accept: */*")
    @POST("app/cart/update")
    fun updateMallCart(@Body body: RequestBody): Observable<BaseRep<MallCart>>

    /**
     * 添加购物车
     */
    @Headers("Content-Type: application/json", "Accept: */*")
    @POST("app/cart/add")
    fun addMallCar(@Body body: RequestBody): Observable<BaseRep<Int>>

    /**
     * 查询所有地址信息
     */
    @Headers("Content-Type: application/json", "Accept: */*")
    @POST("app/address/getUserAddress")
    fun getAllAddress(@Body body: RequestBody): Observable<BaseRep<ArrayList<Address>>>

    /**
     * 删除地址
     */
    @Headers("Content-Type: application/json", "Accept: */*")
    @POST("app/address/delete")
    fun deleteAddress(@Body body: RequestBody): Observable<BaseRep<String>>

    /**
     * 添加或修改地址
     */
    @Headers("Content-Type: application/json", "Accept: */*")
    @POST("app/address/saveOrUpdate")
    fun addAddress(@Body body: RequestBody): Observable<BaseRep<String>>

    /**
     * 获得省市区
     */
    @Headers("Content-Type: application/json", "Accept: */*")
    @POST("app/region/list")
    fun getProvinceCityAres(@Body body: RequestBody): Observable<BaseRep<ArrayList<ProvinceCityArea>>>

    /**
     * 获得各种类型的新闻
     */
    @Headers("Content-Type: application/json", "Accept: */*")
    @POST("app/news/list")
    fun getNewsList(@Body body: RequestBody): Observable<BaseRep<OrdinaryNewsList>>


    /**
     * 搜索课程模板下的所有内容
     */
    @Headers("Content-Type: application/json", "Accept: */*")
    @POST("app/courseTemplate/searchList")
    fun getCourseTemplateList(@Body body: RequestBody): Observable<BaseRep<CourseTemplate>>

    /**
     * 导入课程模板
     */
    @Headers("Content-Type: application/json", "Accept: */*")
    @POST("app/class/importCourseTemplate")
    fun importCourseTemplate(@Body body: RequestBody): Observable<BaseRep<Any>>

    /**
     * 添加班级及学员
     */
    @Headers("Content-Type: application/json", "Accept: */*")
    @POST("app/class/addOrUpdate")
    fun addOrUpdate(@Body body: RequestBody): Observable<BaseRep<Any>>

    /**
     * 删除班级
     */
    @Headers("Content-Type: application/json", "Accept: */*")
    @POST("app/class/del")
    fun delGroup(@Body body: RequestBody): Observable<BaseRep<Any>>

    /**
     * 获取班级详情
     */
    @Headers("Content-Type: application/json", "Accept: */*")
    @POST("app/class/getDetail")
    fun getStudentGroupDetails(@Body body: RequestBody): Observable<BaseRep<GroupDetails>>

    /**
     * 学生班级列表
     */
    @Headers("Content-Type: application/json", "Accept: */*")
    @POST("app/class/searchList")
    fun getStudentGroupList(@Body body: RequestBody): Observable<BaseRep<StudentGroupList>>

    /**
     * 获取所有学员
     */
    @Headers("Content-Type: application/json", "Accept: */*")
    @POST("app/teacher/getMyStudent")
    fun getMyStudent(@Body body: RequestBody): Observable<BaseRep<MyStudent>>

    /**
     * 获取学生的历史成绩
     */
    @Headers("Content-Type: application/json", "Accept: */*")
    @POST("app/user/getScoreHistory")
    fun getStudentHistoryScore(@Body body: RequestBody): Observable<BaseRep<HistoryScore>>

    /**
     * 内容下的课程列表
     */
    @Headers("Content-Type: application/json", "Accept: */*")
    @POST("app/teach/content/courseList")
    fun getContentCourseList(@Body body: RequestBody): Observable<BaseRep<CourseList>>

    /**
     * 获取学生详情
     */
    @FormUrlEncoded
    @POST("app/teacher/getStudentDetail")
    fun getStudentDetail(
        @Field("studentId") studentId: Int
    ): Observable<BaseRep<StudentDetails>>
    /**
     * 获取我的上周课表
     */
    @POST("app/teacher/getTimetableOfLastWeek")
    fun getTimetableOfLastWeek(@Body body :RequestBody): Observable<BaseRep<LoadSchedule>>

    /**
     * 获取我的本周课表
     */
    @Headers("Content-Type: application/json", "Accept: */*")
    @POST("app/teacher/getTimetableOfCurrWeek")
    fun getTimetableOfCurrWeek(@Body body :RequestBody): Observable<BaseRep<StudentCurrentWeekTable>>

    /**
     * 设置排课表
     */
    @Headers("Content-Type: application/json", "Accept: */*")
    @POST("app/teacher/makeTimetable")
    fun makeTimetable(@Body body :RequestBody): Observable<BaseRep<Any>>

    /**
     * 上周课表评分
     */
    @Headers("Content-Type: application/json", "Accept: */*")
    @POST("app/teacher/scoreLastWeek")
    fun teacherScore(@Body body :RequestBody): Observable<BaseRep<Any>>

    /**
     * 获取素材内容和分类
     */
    @Headers("Content-Type: application/json", "Accept: */*")
    @POST("app/teach/categoryWithContent")
    fun getCategoryWithContent(): Observable<BaseRep<ArrayList<CategoryContent>>>

    /**
     * 获取分类及其课程
     */
    @Headers("Content-Type: application/json", "Accept: */*")
    @POST("app/teach/categoryWithCourse")
    fun getCategoryWithCourse(): Observable<BaseRep<ArrayList<CategoryWithCourse>>>

    /**
     * 获取分类内容列表
     */
    @Headers("Content-Type: application/json", "Accept: */*")
    @POST("app/teach/categoryContentList")
    fun getCategoryContentList(@Body info: RequestBody): Observable<BaseRep<CategoryContentList>>

    /**
     * 获取个人中心可播放视频列表
     */
    @Headers("Content-Type: application/json", "Accept: */*")
    @POST("app/teach/content/courseList")
    fun getVideoPlayList(@Body info: RequestBody): Observable<BaseRep<VideoPlay>>

    /**
     * 获取歌曲课程详情
     */
    @FormUrlEncoded
    @POST("app/teach/courseDetail")
    fun getSongCourseDetail(
        @Field("courseId") courseId: String
    ): Observable<BaseRep<SongDetails>>

    /**
     * 获取学习统计
     */
    @Headers("Content-Type: application/json", "Accept: */*")
    @POST("app/user/getStudyStatistics")
    fun getStudyTime(@Body info: RequestBody): Observable<BaseRep<Statistics>>

    /**
     * 获取path码
     */
    @Headers("Content-Type: application/json", "Accept: */*")
    @POST("app/payUnk/getPath")
    fun getPath(@Body info: RequestBody): Observable<BaseRep<WxPath>>
}
