/*
 * Checks the shop's business rules through its screens, with each state set up first through
 * ShopTest's Api helpers: cart lines, addresses and orders in chosen states. Each test then opens
 * a screen and reads what it shows, or what the server holds afterwards. The rules covered are:
 * which cart lines a total and an order take; the buttons and tips each order status gets; the
 * order in which the address form checks its fields; how a missing student price is shown; and
 * that a recycled cart row keeps each line's tick.
 */
package org.bridato.gyfc.shop

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.bridato.gyfc.R
import org.bridato.gyfc.mvvm.view.activity.AddressActivity
import org.bridato.gyfc.mvvm.view.activity.FillOrderActivity
import org.bridato.gyfc.mvvm.view.activity.GoodsDetailActivity
import org.bridato.gyfc.mvvm.view.activity.MallCarActivity
import org.bridato.gyfc.mvvm.view.activity.MoreListActivity
import org.bridato.gyfc.mvvm.view.activity.MyOrderActivity
import org.bridato.gyfc.mvvm.view.activity.OrderDetailActivity
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test

/** The rules the shop's jobs rest on. */
class ShopRulesTest : ShopTest() {

    @Before
    fun login() = shopper()

    @Test
    fun totalsCheckoutAndOrderTakeOnlyTheTickedLines() {
        address("张三")
        // Two units of 1401 and one of 1601 make three units in the cart.
        addToCart(1401, 14, 2)
        addToCart(1601, 16, 1)
        val detail = start(GoodsDetailActivity::class.java, Intent().putExtra("goodsId", "16")).get()
        assertEquals("3", detail.text(R.id.tv_cart_number)) // the count is of every line
        val car = start(MallCarActivity::class.java).get()
        // After one tap on the first row's box, only the 古筝胶布 line is ticked, and its ¥9.90 is the
        // total here and on the fill-order screen.
        rows(car.findViewById(R.id.rcl_content))[0].tap(R.id.cb_choice)
        assertEquals("¥9.90", car.text(R.id.tv_goods_price))
        car.click(R.id.tv_go_pay)
        val fill = next(car, FillOrderActivity::class.java)
        assertEquals("¥9.90", fill.text(R.id.tv_all_price))
        fill.click(R.id.tv_pay_now)
        // Paying makes one order holding only the ticked line. That line leaves the cart, and the
        // 1401 line stays behind unticked.
        assertEquals(listOf("古筝胶布" to 1), orderDetail(orders(1).single().orderSn).goodsList!!.map { it.goodsName to it.number })
        assertEquals(listOf(1401L to false), cart().cartList!!.map { it.productId to it.checked })
    }

    @Test
    fun eachOrderStatusHasItsOwnRowAndDetailTips() {
        val home = address("张三")
        // Five orders, one per status, are made oldest first: cancelled, received, shipped, paid
        // and unpaid. Payment goes through the billing ledger and the app's query.
        server.cancel(order(1801, 18, 1, home))
        received(paid(order(1701, 17, 1, home)).also { server.ship(it) })
        server.ship(paid(order(1201, 12, 1, home)))
        paid(order(1401, 14, 1, home))
        order(1501, 15, 1, home)
        val orders = start(MyOrderActivity::class.java).get()
        // Tab 0 lists every order newest first, so the rows run unpaid, paid, shipped, received,
        // cancelled. mapNotNull drops a button the row lacks, which is why a paid row gives an
        // empty list.
        val rows = orderRows(orderTab(orders, 0))
        val buttons = rows.map { row -> listOf(R.id.tv_order_pay, R.id.tv_buy_again).mapNotNull { row.findViewById<TextView>(it)?.text?.toString() } }
        assertEquals(listOf(listOf("去付款"), listOf(), listOf("确认收货"), listOf("再次购买"), listOf("再次购买")), buttons)
        val tips = rows.map { row ->
            row.tap(R.id.tv_goods_name)
            next(null, OrderDetailActivity::class.java).text(R.id.tv_order_tips)
        }
        assertEquals(listOf("您的订单等待支付", "您的订单等待商家发货", "您的订单已发货", "您的订单已签收，感谢您在示例商城购物，欢迎您再次光临！", "您的订单已经取消"), tips)
    }

    @Test
    fun addressFormRefusesTheFirstEmptyFieldInFormOrder() {
        address("张三")
        val saved = addresses().single()
        val form = start(AddressActivity::class.java, Intent().putExtra("address", saved)).get()
        // Fields are cleared from the last one up, so each pass makes the field just cleared the
        // first empty one in form order. For example, with 详细地址 and 区域 both empty, the refusal
        // names the area.
        val fields = listOf(R.id.et_detail_place to "请填写详细地址", R.id.et_area to "请选择区域", R.id.et_city to "请选择城市",
            R.id.et_province to "请选择省份", R.id.et_phone to "请填写手机号码", R.id.et_consignee to "请填写收货人")
        for ((field, refusal) in fields) {
            form.findViewById<TextView>(field).text = ""
            form.click(R.id.btn_save_use)
            assertEquals(refusal, lastToast())
        }
        // No refused save changes the stored addresses: the list still holds only 张三.
        assertEquals(listOf("张三"), addresses().map { it.name })
    }

    @Test
    fun pricesShowWithTheStudentPriceOrItsPlaceholder() {
        // from 2 with category 101 lists that category's goods. A goods with no student price
        // shows 学生价：暂无 in the list and the detail, while its 宝贝 card hides the field with GONE.
        val more = start(MoreListActivity::class.java, Intent().putExtra("from", 2).putExtra("category", 101L)).get()
        assertEquals(listOf(listOf("专业演奏古筝", "¥3980.00", "学生价：¥3580.00"), listOf("学生古筝", "¥1280.00", "学生价：暂无")),
            rows(more.findViewById(R.id.rcl_content)).map { row -> listOf(R.id.tv_name, R.id.tv_price, R.id.tv_student_price).map { row.textOf(it) } })
        val detail = start(GoodsDetailActivity::class.java, Intent().putExtra("goodsId", "12")).get()
        assertEquals(listOf("¥1280.00", "学生价：暂无"), listOf(R.id.tv_goods_price, R.id.tv_student_price).map { detail.text(it) })
        val treasure = moreTab(1).requireView()
        val (left, right) = listOf(R.id.include_profession_left, R.id.include_profession_right).map { treasure.findViewById<View>(it) }
        assertEquals("学生价：¥3580.00", left.textOf(R.id.tv_student_price))
        assertEquals(View.GONE, right.findViewById<View>(R.id.tv_student_price).visibility)
    }

    /** A cart row's holder bound to another line changes no line's tick. */
    @Test
    fun aReusedCartRowTicksNoOtherLine() {
        // Two lines of one unit each; the tap on row 0 changes the tick of one of them.
        addToCart(1401, 14)
        addToCart(1501, 15)
        val car = start(MallCarActivity::class.java).get()
        rows(car.findViewById(R.id.rcl_content))[0].tap(R.id.cb_choice)
        val list = car.findViewById<RecyclerView>(R.id.rcl_content)
        // A holder created for row 0 is bound to row 0 and then to row 1, as the list does when it
        // recycles a row. The unchecked cast allows calling the generic bind methods.
        val a = list.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
        val holder = a.createViewHolder(list, a.getItemViewType(0))
        a.bindViewHolder(holder, 0)
        a.bindViewHolder(holder, 1)
        idle()
        assertEquals(listOf(false, true), cart().cartList!!.map { it.checked })
    }
}
