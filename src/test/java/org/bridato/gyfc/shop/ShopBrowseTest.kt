/*
 * Drives the shop's browse screens as a logged-in student would. Each test opens a More-tab page
 * or the goods detail and checks the texts and visibility the server's data leads to. It then taps
 * through and follows the started activity with next. Taps go through performClick plus idle, so
 * each click's work is done before the next assertion. The two private helpers open the goods
 * detail's product dialog by its fragment tag and tick a row in it, and the last test uses both in
 * that order.
 */
package org.bridato.gyfc.shop

import android.content.Intent
import android.view.View
import android.widget.CheckBox
import android.widget.GridView
import androidx.recyclerview.widget.RecyclerView
import org.bridato.gyfc.R
import org.bridato.gyfc.bean.Product
import org.bridato.gyfc.mvvm.view.activity.FillOrderActivity
import org.bridato.gyfc.mvvm.view.activity.GoodsDetailActivity
import org.bridato.gyfc.mvvm.view.activity.MoreListActivity
import org.bridato.gyfc.mvvm.view.activity.WebActivity
import org.bridato.gyfc.widget.BannerPagerLayout
import org.bridato.gyfc.widget.ProductSelectDialog
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test

/** News, the 宝贝 and 分类 pages, a category's goods and the goods detail with its product dialog. */
class ShopBrowseTest : ShopTest() {

    /**
     * Every test runs as the default shopper, so each cart and order call carries that user's id.
     */
    @Before
    fun login() = shopper()

    @Test
    fun newsFeedShowsBannerTopAndListAndOpensAnItem() {
        // Page 0 of the More pager is the news feed, where the two top cards and the three list
        // rows below are separate views.
        val page = moreTab(0)
        assertEquals("如何保养古筝", page.text(R.id.tv_content_left))
        assertEquals("义甲的正确佩戴", page.text(R.id.tv_content_right))
        assertEquals(listOf("琴弦多久换一次", "春江花月夜赏析", "练琴时间怎么安排"),
            rows(page.requireView().findViewById(R.id.rcl_content)).map { it.textOf(R.id.tv_profession_content_left) })
        val banner = page.requireView().findViewById<BannerPagerLayout>(R.id.banner_pager)
        // Clicking the banner pager's first child opens that banner's article in WebActivity,
        // started with type 2 and the banner's title.
        banner.pager!!.getChildAt(0).performClick()
        val web = next(page.activity, WebActivity::class.java)
        assertEquals(2, web.intent.getIntExtra("type", 0))
        assertEquals("古筝考级报名开始", web.text(R.id.tv_title))

        // The right top card opens its own article, so the title shown is that card's, not the
        // banner's.
        page.requireView().tap(R.id.tv_content_right)
        assertEquals("义甲的正确佩戴", next(page.activity, WebActivity::class.java).text(R.id.tv_title))
    }

    @Test
    fun treasurePageShowsRecommendedGoodsAndTheThreeCategoryRows() {
        // Page 1 is the 宝贝 page, with two recommended goods on top and then one row per category.
        val page = moreTab(1)
        val view = page.requireView()
        assertEquals("¥2680.00", page.text(R.id.tv_content_left))
        assertEquals("¥168.00", page.text(R.id.tv_content_right))
        // each row is the server's category of the same name as its title's string resource
        assertEquals(page.getString(R.string.professional_musical_instrument), page.text(R.id.tv_profession_instrument_title))
        // The professional row shows two goods cards, and the second has no student price.
        // visibleTexts skips hidden views, so there are seven card texts before the 查看更多 link.
        assertEquals(listOf("专业演奏古筝", "精选泡桐面板", "¥3980.00", "学生价：¥3580.00", "学生古筝", "初学者适用", "¥1280.00", "查看更多"),
            visibleTexts(view.findViewById(R.id.ll_profession_instrument)) + page.text(R.id.tv_profession_more))
        assertEquals(listOf("古筝琴弦套装", "义甲", "古筝胶布"),
            listOf(R.id.include_accessories_left, R.id.include_accessories_middle, R.id.include_accessories_right)
                .map { view.findViewById<View>(it).textOf(R.id.tv_company_left) })
        // The accessories row shows three goods and hides its more link with GONE.
        assertEquals(View.GONE, view.findViewById<View>(R.id.tv_accessories_more).visibility)
        assertEquals(listOf("国风帆布包", "乐器主题书签"), listOf(R.id.include_area_left, R.id.include_area_middle)
            .map { view.findViewById<View>(it).textOf(R.id.tv_company_left) })
        // The area row has only two goods; its empty third slot is INVISIBLE rather than GONE, so
        // it still takes its space in the row.
        assertEquals(View.INVISIBLE, view.findViewById<View>(R.id.include_area_right).visibility)

        // The more link lists the whole category in MoreListActivity, including 红木琵琶, which the
        // row itself does not show.
        view.tap(R.id.tv_profession_more)
        val more = next(page.activity, MoreListActivity::class.java)
        assertEquals("专业乐器", more.text(R.id.tv_title))
        assertEquals(listOf("专业演奏古筝", "学生古筝", "红木琵琶"), rows(more.findViewById(R.id.rcl_content)).map { it.textOf(R.id.tv_name) })

        // Tapping a card opens that goods' detail; the right card is 学生古筝.
        view.tap(R.id.include_profession_right)
        assertEquals("学生古筝", next(page.activity, GoodsDetailActivity::class.java).text(R.id.tv_goods_name))
    }

    @Test
    fun classifyGridOpensASubCategorysGoodsPage() {
        // Page 2, 分类, is a list of blocks, one per top category, each holding a grid of its
        // subcategories.
        val page = moreTab(2)
        val blocks = rows(page.requireView().findViewById(R.id.rcl_content))
        assertEquals(listOf("专业乐器", "乐器配件", "周边新品"), blocks.map { it.textOf(R.id.tv_profession_instrument_title) })
        val grid = blocks[1].findViewById<GridView>(R.id.gv_content)
        assertEquals(listOf("琴弦", "义甲"), (0 until grid.adapter.count).map { grid.adapter.getView(it, null, grid).textOf(R.id.tv_grid_view) })
        // Clicking grid position 1 (义甲) opens that subcategory's goods. Neither has a student
        // price, so each row shows the 暂无 placeholder.
        grid.performItemClick(null, 1, 1)
        val more = next(page.activity, MoreListActivity::class.java)
        assertEquals(listOf("义甲" to "学生价：暂无", "古筝胶布" to "学生价：暂无"),
            rows(more.findViewById(R.id.rcl_content)).map { it.textOf(R.id.tv_name) to it.textOf(R.id.tv_student_price) })
    }

    /**
     * Clicks the detail's add-to-cart or buy-now button and returns the dialog it shows, found by
     * the tag product_select. The non-null cast throws if no such fragment was added.
     */
    private fun productDialog(detail: GoodsDetailActivity, button: Int): ProductSelectDialog {
        detail.click(button)
        return detail.supportFragmentManager.findFragmentByTag("product_select") as ProductSelectDialog
    }

    /**
     * Looks a view up in the shown Dialog; dialog!! throws if the fragment has no dialog yet.
     */
    private fun ProductSelectDialog.view(id: Int): View = dialog!!.findViewById(id)

    /**
     * Ticks the CheckBox of the product row at position row, then idles so the dialog's price and
     * number are updated before they are read.
     */
    private fun ProductSelectDialog.choose(row: Int) {
        rows(view(R.id.rcl_product) as RecyclerView)[row].findViewById<CheckBox>(R.id.tv_product_name).performClick()
        idle()
    }

    @Test
    fun goodsDetailAddsTheChosenProductToTheCartAndBuysNow() {
        // goodsId goes in as a String extra, and get() returns the started activity.
        val detail = start(GoodsDetailActivity::class.java, Intent().putExtra("goodsId", "11")).get()
        assertEquals(listOf("专业演奏古筝", "¥3980.00", "学生价：¥3580.00", "0"),
            listOf(R.id.tv_goods_name, R.id.tv_goods_price, R.id.tv_student_price, R.id.tv_cart_number).map { detail.text(it) })
        assertEquals(listOf("面板", "泡桐木", "长度", "163cm"), visibleTexts(detail.findViewById(R.id.rcl_attributes)))
        assertEquals(4, detail.findViewById<BannerPagerLayout>(R.id.banner_goods).itemCount) // two pictures, doubled to loop

        // Adding before any product is ticked is refused with a toast, and the quantity stays 0.
        var dialog = productDialog(detail, R.id.tv_add_cart)
        dialog.view(R.id.asv).tap(R.id.iv_add)
        assertEquals("请先选择产品类型", lastToast())
        assertEquals("0", dialog.view(R.id.asv).textOf(R.id.tv_number))
        // Ticking row 1 starts the quantity at 1 and one add makes it 2. ¥8560.00 is two units at
        // ¥4280.00.
        dialog.choose(1)
        dialog.view(R.id.asv).tap(R.id.iv_add)
        assertEquals("¥8560.00", dialog.view(R.id.tv_price).textOf(R.id.tv_price))
        dialog.view(R.id.tv_sure).performClick()
        idle()
        assertEquals("加入购物车成功", lastToast())
        // The badge counts units (2), and the server's cart holds one line for product 1102 with
        // number 2, so row 1 is product 1102.
        assertEquals("2", detail.text(R.id.tv_cart_number))
        assertEquals(listOf(1102L to 2), cart().cartList!!.map { it.productId to it.number })

        // Buy now opens a fresh dialog. Switching from row 1 to row 0 drops the quantity back to 1
        // and the price to row 0's ¥3980.00.
        dialog = productDialog(detail, R.id.tv_buy_now)
        dialog.choose(1)
        dialog.view(R.id.asv).tap(R.id.iv_add)
        dialog.choose(0) // another product starts again at one
        assertEquals(listOf("¥3980.00", "1"), listOf(dialog.view(R.id.tv_price).textOf(R.id.tv_price), dialog.view(R.id.asv).textOf(R.id.tv_number)))
        dialog.view(R.id.tv_sure).performClick()
        idle()
        // FillOrderActivity gets the chosen Product serialized under product, with buyNumber 1 and
        // order_type 1, and its total is that one unit.
        val fill = next(detail, FillOrderActivity::class.java)
        val product = fill.intent.getSerializableExtra("product") as Product
        assertEquals(Triple(1101L, 1, 1), Triple(product.id, product.buyNumber, fill.intent.getIntExtra("order_type", 0)))
        assertEquals("¥3980.00", fill.text(R.id.tv_all_price))
    }
}
