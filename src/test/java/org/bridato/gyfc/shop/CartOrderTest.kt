/*
 * Tests the shop's cart, order filling and payment, address book and order list against the test
 * server, using helpers from ShopTest such as addToCart, address, order, paid and rows. The
 * @Before login makes every test act as the shopper. Each test sets up cart lines, addresses or
 * orders through the API, then drives a screen and checks both what it shows and what cart(),
 * addresses(), orders() and status() report afterwards. Screens opened by other screens are
 * started by hand from the intent that was started, and results go back through receiveResult.
 * Paying through the app ends with the "用户中途取消" toast in these tests, and the orders stay unpaid.
 */
package org.bridato.gyfc.shop

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import org.bridato.gyfc.R
import org.bridato.gyfc.bean.Address
import org.bridato.gyfc.bean.ChoiceAreaItem
import org.bridato.gyfc.bean.Product
import org.bridato.gyfc.mvvm.view.activity.AddressActivity
import org.bridato.gyfc.mvvm.view.activity.AddressListActivity
import org.bridato.gyfc.mvvm.view.activity.FillOrderActivity
import org.bridato.gyfc.mvvm.view.activity.MallCarActivity
import org.bridato.gyfc.mvvm.view.activity.MyOrderActivity
import org.bridato.gyfc.mvvm.view.activity.OrderDetailActivity
import org.bridato.gyfc.widget.CommonTipsDialog
import org.bridato.gyfc.widget.simplechoice.SimplePickerDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import top.defaults.view.PickerView

/** The cart, filling and paying an order, addresses, and my orders by status. */
class CartOrderTest : ShopTest() {

    /**
     * Runs before each test, so every test acts as the logged-in shopper.
     */
    @Before
    fun login() = shopper()

    /**
     * Each call starts a new cart screen, which loads the cart afresh; this is why checkout starts
     * the screen again after adding goods.
     */
    private fun mallCar() = start(MallCarActivity::class.java).get()

    private fun MallCarActivity.lines() = rows(findViewById(R.id.rcl_content))

    @Test
    fun cartTicksLinesAndAllAndChangesANumberWithTheServersTotals() {
        // With both lines ticked the total is ¥224.00: one of product 1401 plus two of 1501.
        // Unticking the first leaves 2 × ¥28 = ¥56.00, so the first line is ¥168.00.
        addToCart(1401, 14)
        addToCart(1501, 15, 2)
        val car = mallCar()
        assertEquals(listOf("古筝琴弦套装", "义甲"), car.lines().map { it.textOf(R.id.tv_goods_name) })
        assertEquals("¥224.00", car.text(R.id.tv_goods_price))
        car.lines()[0].tap(R.id.cb_choice)
        assertEquals("¥56.00", car.text(R.id.tv_goods_price))
        // The plus button raises line two to 3, giving 3 × ¥28 = ¥84.00, and the server's cart
        // agrees: line one unticked with 1 piece, line two ticked with 3.
        car.lines()[1].findViewById<View>(R.id.asv).tap(R.id.iv_add)
        assertEquals("¥84.00", car.text(R.id.tv_goods_price))
        assertEquals(listOf(false to 1, true to 3), cart().cartList!!.map { it.checked to it.number })
        // Ticking all again gives 168 + 84 = ¥252.00, and every row's box shows as checked.
        car.click(R.id.cb_all)
        assertEquals("¥252.00", car.text(R.id.tv_goods_price))
        assertEquals(listOf(true, true), car.lines().map { it.findViewById<CheckBox>(R.id.cb_choice).isChecked })
    }

    @Test
    fun deletingTicksOnlyTheTickedLinesAndRefusesNone() {
        addToCart(1401, 14)
        addToCart(1501, 15)
        val car = mallCar()
        car.click(R.id.cb_all)
        car.click(R.id.cb_all) // all ticked, then none
        car.click(R.id.tv_edit)
        assertEquals("删除", car.text(R.id.tv_go_pay))
        // With nothing ticked, delete is refused with a toast and the server still holds both
        // lines; after ticking line two, only line one is left.
        car.click(R.id.tv_go_pay)
        assertEquals("请选择要删除的商品", lastToast())
        assertEquals(2, cart().cartList!!.size)
        car.lines()[1].tap(R.id.cb_choice)
        car.click(R.id.tv_go_pay)
        assertEquals(listOf("古筝琴弦套装"), car.lines().map { it.textOf(R.id.tv_goods_name) })
        assertEquals(listOf(1401L), cart().cartList!!.map { it.productId })
    }

    @Test
    fun checkingOutTheCartOpensTheOrderWithTheDefaultAddressAndRefusesAnEmptyCart() {
        var car = mallCar()
        // An empty cart is refused at checkout; the address and the line are added afterwards, and
        // a new cart screen is needed to see them.
        car.click(R.id.tv_go_pay)
        assertEquals("请选择要结算的商品", lastToast())
        address("张三")
        addToCart(1401, 14, 2)
        car = mallCar()
        car.click(R.id.tv_go_pay)
        // Checkout finishes the cart and opens the fill-order screen with order_type 2, showing
        // the default address and 2 × ¥168 = ¥336.00.
        assertTrue(car.isFinishing)
        val fill = next(car, FillOrderActivity::class.java)
        assertEquals(2, fill.intent.getIntExtra("order_type", 0))
        assertEquals(listOf("张三  13800001111", "¥336.00"), listOf(R.id.tv_name_phone, R.id.tv_all_price).map { fill.text(it) })
        assertEquals(listOf("古筝琴弦套装", "×2"), rows(fill.findViewById(R.id.rcl_content)).map { listOf(it.textOf(R.id.tv_goods_name), it.textOf(R.id.tv_number)) }.single())
    }

    @Test
    fun fillingAnOrderWithAChosenAddressLeavesItUnpaidIn待付款() {
        val product = Product(id = 1501, goodsId = 15, price = 28f, name = "义甲", buyNumber = 3)
        // A direct purchase uses order_type 1 with the product in the extras: 3 × ¥28 = ¥84.00.
        val fill = start(FillOrderActivity::class.java, Intent().putExtra("order_type", 1).putExtra("product", product)).get()
        assertEquals("¥84.00", fill.text(R.id.tv_all_price))
        fill.click(R.id.tv_pay_now)
        assertEquals("请先选择收货地址", lastToast())
        // The address is not the default one, so the form still shows no address and the test has
        // to pick one.
        address("李四", isDefault = false)
        fill.click(R.id.tv_no_address)
        // The request started for a result is replayed into AddressListActivity; tapping a row's
        // name finishes the list, and its result code and intent are handed back to the form.
        val request = shadowOf(fill).nextStartedActivityForResult
        val list = start(AddressListActivity::class.java, request.intent).get()
        rows(list.findViewById(R.id.rcl_content)).single().tap(R.id.tv_name_phone)
        assertTrue(list.isFinishing)
        shadowOf(fill).receiveResult(request.intent, shadowOf(list).resultCode, shadowOf(list).resultIntent)
        assertEquals("李四  13800001111", fill.text(R.id.tv_name_phone))
        fill.findViewById<EditText>(R.id.et_leave_message).setText("周末送")
        fill.click(R.id.tv_pay_now)
        // Payment is not completed, yet the screen still opens MyOrderActivity and finishes; the
        // order keeps its consignee, message and price of 84.0.
        assertEquals("用户中途取消", lastToast())
        val orders = next(fill, MyOrderActivity::class.java)
        assertTrue(fill.isFinishing)
        val order = orders(1).single()
        assertEquals(listOf("李四", "周末送", "84.0"), listOf(order.consignee, order.message, order.actualPrice.toString()))
        val row = orderRows(orderTab(orders, 1)).single()
        assertEquals(listOf("未付款", "义甲", "实付：¥84.00"), listOf(R.id.tv_order_status_obligation, R.id.tv_goods_name, R.id.tv_goods_price).map { row.textOf(it) })
    }

    @Test
    fun addressListChoosesOrDeletesAfterConfirming() {
        address("张三")
        address("李四", isDefault = false)
        val list = start(AddressListActivity::class.java).get()
        var shown = rows(list.findViewById(R.id.rcl_content))
        assertEquals(listOf("北京市 北京市 东城区 张三 路1号", "北京市 北京市 东城区 李四 路1号"), shown.map { it.textOf(R.id.tv_address_area) })
        shown[0].tap(R.id.iv_delete)
        val ask = ShadowDialog.getLatestDialog() as CommonTipsDialog
        assertEquals("确定要删除该收货地址吗？", (ask.findViewById<TextView>(R.id.tv_tips)).text.toString())
        // Cancelling the confirmation keeps both addresses; only tv_ensure deletes.
        ask.findViewById<TextView>(R.id.tv_cancel).performClick()
        assertEquals(2, addresses().size)
        shown[0].tap(R.id.iv_delete)
        (ShadowDialog.getLatestDialog() as CommonTipsDialog).findViewById<TextView>(R.id.tv_ensure).performClick()
        idle()
        assertEquals("删除成功", lastToast())
        shown = rows(list.findViewById(R.id.rcl_content))
        assertEquals(listOf("李四 13800001111"), shown.map { it.textOf(R.id.tv_name_phone) })
        // In the list, tapping a row's area returns that address as an OK result.
        shown[0].tap(R.id.tv_address_area)
        assertEquals(Activity.RESULT_OK, shadowOf(list).resultCode)
        assertEquals("李四", (shadowOf(list).resultIntent.getSerializableExtra("address") as Address).name)
    }

    /**
     * Opens the field's picker, presses done on item index item, and returns the names that were
     * offered. ChoiceAreaItem.getData() is read after the click, so it holds the list for this
     * field, which depends on the levels picked before.
     */
    private fun AddressActivity.pick(field: Int, item: Int): List<String> {
        click(field)
        val picker = fragmentManager.findFragmentByTag("dialog") as SimplePickerDialog
        val wheel = picker.view!!.findViewById<PickerView>(R.id.picker_view)
        val items = ChoiceAreaItem.getData().map { it.text }
        wheel.selectedItemPosition = item
        picker.view!!.findViewById<View>(R.id.tv_picker_done).performClick()
        idle()
        return items
    }

    @Test
    fun addingAnAddressPicksProvinceCityAndAreaFromTheRegionsAndEditingUpdatesIt() {
        val form = start(AddressActivity::class.java).get()
        form.findViewById<EditText>(R.id.et_consignee).setText("王五")
        form.findViewById<EditText>(R.id.et_phone).setText("13900001234")
        // Index 1 of the provinces, then index 1 of that province's cities, then index 0 of that
        // city's areas.
        assertEquals(listOf("北京市", "广东省"), form.pick(R.id.et_province, 1))
        assertEquals(listOf("广州市", "深圳市"), form.pick(R.id.et_city, 1))
        assertEquals(listOf("南山区"), form.pick(R.id.et_area, 0))
        form.findViewById<EditText>(R.id.et_detail_place).setText("科技园1号")
        form.click(R.id.btn_save_use)
        assertEquals("添加地址成功", lastToast())
        assertTrue(form.isFinishing)
        val saved = addresses().single()
        assertEquals(listOf("王五", "广东省", "深圳市", "南山区", "科技园1号"), listOf(saved.name, saved.provinceName, saved.cityName, saved.areaName, saved.address))

        val edit = start(AddressActivity::class.java, Intent().putExtra("address", saved)).get()
        assertEquals("深圳市", edit.text(R.id.et_city))
        edit.findViewById<EditText>(R.id.et_consignee).setText("王六")
        // On editing, the city picker lists the saved province's cities; choosing index 0 changes
        // the city and then the area, and the update replaces the single saved address rather than
        // adding one.
        assertEquals(listOf("广州市", "深圳市"), edit.pick(R.id.et_city, 0)) // the cities of the address's province
        assertEquals(listOf("天河区"), edit.pick(R.id.et_area, 0))
        edit.click(R.id.btn_save_use)
        assertEquals("修改地址成功", lastToast())
        assertEquals(listOf(listOf("王六", "广州市", "天河区")), addresses().map { listOf(it.name, it.cityName, it.areaName) })
    }

    @Test
    fun myOrdersShowEachStatusUnderItsTabAndPageOn() {
        // Eleven orders in all: one unpaid, one paid, one shipped, one cancelled, one received,
        // and six more unpaid. The first page of the All tab holds 10, and a pull-up brings the
        // 11th.
        val home = address("张三")
        order(1501, 15, 1, home)
        paid(order(1401, 14, 1, home))
        server.ship(paid(order(1201, 12, 1, home)))
        server.cancel(order(1801, 18, 1, home))
        received(paid(order(1701, 17, 1, home)).also { server.ship(it) })
        repeat(6) { order(1501, 15, 1, home) }
        val orders = start(MyOrderActivity::class.java).get()
        val all = orderTab(orders, 0)
        assertEquals(10, orderRows(all).size)
        pullUp(all.requireView().findViewById(R.id.refresh))
        assertEquals(11, orderRows(all).size)
        val expected = listOf(1 to listOf("未付款", "义甲"), 2 to listOf("已付款", "古筝琴弦套装"), 3 to listOf("已发货", "学生古筝"),
            4 to listOf("已收货", "国风帆布包"), 5 to listOf("已取消", "乐器主题书签"))
        for ((tab, texts) in expected) {
            val rows = orderRows(orderTab(orders, tab))
            // Tab 1 holds the 1 + 6 unpaid orders; every other status tab holds one.
            assertEquals(if (tab == 1) 7 else 1, rows.size)
            assertTrue("$tab: ${visibleTexts(rows[0])}", visibleTexts(rows[0]).containsAll(texts))
        }
    }

    @Test
    fun payingAnUnpaidOrderFromTheListLeavesItUnpaid() {
        val sn = order(1501, 15, 1, address("张三"))
        val orders = start(MyOrderActivity::class.java).get()
        orderRows(orderTab(orders, 1)).single().tap(R.id.tv_order_pay)
        assertEquals("用户中途取消", lastToast())
        // The server still reports status 101, and tab 1 still shows the row as unpaid.
        assertEquals(101, status(sn))
        assertEquals("未付款", orderRows(orderTab(orders, 1)).single().textOf(R.id.tv_order_status_obligation))
    }

    @Test
    fun confirmingReceiptOfAShippedOrderMovesItToDone() {
        val sn = paid(order(1501, 15, 1, address("张三")))
        server.ship(sn)
        val orders = start(MyOrderActivity::class.java).get()
        val page = orderTab(orders, 3)
        // On a shipped row this button confirms receipt: the server reports 402, the order leaves
        // tab 3 and appears under tab 4.
        orderRows(page).single().tap(R.id.tv_buy_again)
        assertEquals(402, status(sn))
        assertEquals(0, orderRows(page).size)
        assertEquals("已收货", orderRows(orderTab(orders, 4)).single().textOf(R.id.tv_order_status))
    }

    @Test
    fun buyingAgainPutsTheOrdersGoodsBackIntoTheCart() {
        val sn = order(1402, 14, 2, address("张三"))
        server.cancel(sn)
        val orders = start(MyOrderActivity::class.java).get()
        // The cancelled order held product 1402 × 2; buying again puts the same product and number
        // into the cart.
        orderRows(orderTab(orders, 5)).single().tap(R.id.tv_buy_again)
        assertEquals("加入购物车成功", lastToast())
        assertEquals(listOf(1402L to 2), cart().cartList!!.map { it.productId to it.number })
    }

    @Test
    fun anOrdersDetailOpensFromItsRow() {
        val sn = order(1501, 15, 2, address("张三"))
        val orders = start(MyOrderActivity::class.java).get()
        orderRows(orderTab(orders, 1)).single().tap(R.id.tv_goods_name)
        val detail = next(null, OrderDetailActivity::class.java)
        // The detail screen shows the order number returned by order(), and its price is 2 × ¥28 =
        // ¥56.00.
        assertEquals(listOf("未付款", "张三:   13800001111", "义甲", "共1件商品", sn, "¥56.00"),
            listOf(R.id.tv_order_type, R.id.tv_name_phone, R.id.tv_goods_name, R.id.tv_number, R.id.tv_order_no, R.id.tv_goods_price)
                .map { detail.text(it) })
    }
}
