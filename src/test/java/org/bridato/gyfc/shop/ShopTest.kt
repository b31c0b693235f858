package org.bridato.gyfc.shop

import android.app.Activity
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import org.bridato.gyfc.AppTest
import org.bridato.gyfc.R
import org.bridato.gyfc.bean.UserInfo
import org.bridato.gyfc.ext.toRequestBody2
import org.bridato.gyfc.http.HttpRepository
import org.bridato.gyfc.mvvm.view.activity.MainActivity
import org.bridato.gyfc.mvvm.view.activity.MyOrderActivity
import org.bridato.gyfc.mvvm.view.fragment.oderfragment.OrderFragment
import org.bridato.gyfc.mvvm.view.fragment.morefragment.MainMoreFragment
import org.bridato.gyfc.stubserver.BillingLedger
import org.junit.Assert.assertEquals
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The shop's tests: a logged-in student, and the shop's state read and set through the app's own Api. */
abstract class ShopTest : AppTest() {
    lateinit var user: UserInfo
    val api get() = HttpRepository.instance.apiClass

    fun shopper(phone: String = "13900000006") {
        user = login(phone)
    }

    private fun body(vararg kv: Pair<String, Any>) = hashMapOf<String, Any?>("userId" to user.userId, *kv).toRequestBody2()

    fun addToCart(productId: Long, goodsId: Long, number: Int = 1) =
        api.addMallCar(body("productId" to productId, "goodsId" to goodsId, "number" to number)).blockingFirst().data

    fun cart() = api.getMyCart(body()).blockingFirst().data!!

    /** Saves an address in Beijing, Dongcheng through the app's Api and returns its id. */
    fun address(name: String, isDefault: Boolean = true): Long {
        api.addAddress(body("name" to name, "mobile" to "13800001111", "provinceId" to 1, "cityId" to 11, "areaId" to 111,
            "address" to "$name 路1号", "isDefault" to isDefault)).blockingFirst()
        return addresses().last().id
    }

    fun addresses() = api.getAllAddress(body()).blockingFirst().data!!

    /** An order of number of product (bought now), unpaid; its order number. */
    fun order(productId: Long, goodsId: Long, number: Int, addressId: Long): String {
        val sn = api.getOrderNumber(body()).blockingFirst().data!!["orderSn"]!!
        val rep = api.submitOrder(body("loginType" to 1, "orderSn" to sn, "goodsId" to goodsId, "productId" to productId,
            "payNumber" to number, "addressId" to addressId, "message" to "")).blockingFirst()
        assertEquals(rep.message, 200, rep.code)
        return sn
    }

    /** The billing service confirms the order paid, and the app's query tells the backend. */
    fun paid(sn: String) = sn.also {
        BillingLedger.record(sn, "t$sn")
        assertEquals(200, api.queryOrder(hashMapOf<String, Any?>("tradeNo" to "t$sn", "orderSn" to sn).toRequestBody2()).blockingFirst().code)
    }

    fun received(sn: String) = api.confirm(body("orderSn" to sn)).blockingFirst()

    fun orderDetail(sn: String) = api.getOrderDetail(body("orderSn" to sn)).blockingFirst().data!!

    fun status(sn: String) = orderDetail(sn).orderStatus

    fun orders(showType: Int) = api.getOrderList(body("showType" to showType, "pageSize" to 100, "lastId" to 0)).blockingFirst().data!!.dataList

    /** The page of the More tab's pager (0 news, 1 宝贝, 2 分类), shown as a user reaches it from the main screen. */
    fun moreTab(page: Int): Fragment {
        val main = start(MainActivity::class.java).get()
        main.click(R.id.tv_main_more)
        val more = main.supportFragmentManager.fragments.single { it is MainMoreFragment }
        more.requireView().findViewById<ViewPager>(R.id.viewpager_home).currentItem = page
        idle()
        return more.childFragmentManager.fragments.single { it.isResumed }
    }

    /** The page of MyOrderActivity's tab, shown. */
    fun orderTab(orders: MyOrderActivity, tab: Int): OrderFragment {
        orders.findViewById<ViewPager>(R.id.viewpager_home).currentItem = tab
        idle()
        return orders.supportFragmentManager.fragments.filterIsInstance<OrderFragment>().single { it.isResumed }
    }

    fun orderRows(page: Fragment) = rows(page.requireView().findViewById(R.id.rcl_content))

    /** Pulls the list of a SmartRefreshLayout up past its end, as a user asks for the next page. */
    fun pullUp(layout: View) {
        rows(layout.findViewById(R.id.rcl_content))
        val slop = ViewConfiguration.get(layout.context).scaledTouchSlop
        val far = 400 * layout.resources.displayMetrics.density
        for ((action, y) in listOf(MotionEvent.ACTION_DOWN to 2000f, MotionEvent.ACTION_MOVE to 1999f - slop,
                MotionEvent.ACTION_MOVE to 1999f - slop - far, MotionEvent.ACTION_UP to 1999f - slop - far)) {
            layout.onTouchEvent(MotionEvent.obtain(0, 0, action, 10f, y, 0))
        }
        idle()
    }

    /** The activity that from started last, asserted to be cls, started with its intent. */
    fun <A : Activity> next(from: Activity?, cls: Class<A>): A {
        val intent = if (from == null) shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        else shadowOf(from).nextStartedActivity
        assertEquals(cls.name, intent?.component?.className)
        return start(cls, intent).get()
    }

    /** The shown rows of a list, laid out at once. */
    fun rows(list: RecyclerView): List<View> {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST))
        list.layout(0, 0, 1080, list.measuredHeight)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    fun View.textOf(id: Int): String = findViewById<TextView>(id).text.toString()

    fun View.tap(id: Int) {
        findViewById<View>(id).performClick()
        idle()
    }
}
