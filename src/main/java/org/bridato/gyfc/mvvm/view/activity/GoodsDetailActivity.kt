/*
 * Shows one goods item from GoodsDetailViewModel and lets the user add it to the cart or buy it at
 * once. initData requests the details and the cart. The observers in subscribeUi fill the banner,
 * name, prices and attribute list, keep the details in mGoodsDetail and refresh the cart count.
 * The two buttons open ProductSelectDialog. Its callback either sends the chosen product to
 * FillOrderActivity or asks the view model to add it to the cart, and a successful add reloads the
 * cart count. The dialog only opens once mGoodsDetail has arrived.
 */
package org.bridato.gyfc.mvvm.view.activity

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import kotlinx.android.synthetic.main.activity_goods_detail.*
import org.bridato.gyfc.R
import org.bridato.gyfc.adapter.GoodsDetailAdapter
import org.bridato.gyfc.adapter.RecyclerAdapter
import org.bridato.gyfc.bean.Attributes
import org.bridato.gyfc.bean.GoodsDetail
import org.bridato.gyfc.ext.jumpToActivity
import org.bridato.gyfc.ext.showToast
import org.bridato.gyfc.mvvm.view.fragment.morefragment.TreasureFragment
import org.bridato.gyfc.mvvm.viewmodel.GoodsDetailViewModel
import org.bridato.gyfc.util.GlideUtils
import org.bridato.gyfc.widget.ProductSelectDialog

/**
 * 商品详情: gallery, name, prices and attributes of the goods under TreasureFragment.GOODS_ID.
 * Add-to-cart and buy-now both pick a product and a number in ProductSelectDialog first.
 */
class GoodsDetailActivity : BaseActivity<GoodsDetailViewModel>() {

    /**
     * Holds only GoodsDetailAdapter, so every Attributes row gets view type 0: RecyclerAdapter
     * falls back to delegate 0 when no delegate accepts a row.
     */
    private lateinit var mAdapter: RecyclerAdapter<Attributes>
    /**
     * The latest value of resultGoodsDetail. While it is null, add-to-cart and buy-now do nothing.
     */
    private var mGoodsDetail: GoodsDetail? = null

    override fun providerViewModel(): Class<GoodsDetailViewModel> = GoodsDetailViewModel::class.java

    override fun providerContentId(): Int = R.layout.activity_goods_detail

    override fun providerTitleView(): View = tool_bar

    override fun providerTitleRes(): Int = R.string.goods_detail_title

    override fun initView() {
        super.initView()
        rcl_attributes.layoutManager = LinearLayoutManager(this)
        mAdapter = RecyclerAdapter<Attributes>().apply {
            addDelegateAdapter(GoodsDetailAdapter())
        }
        rcl_attributes.adapter = mAdapter
        // One listener serves the three views and tells them apart by identity in the when.
        setOnClickListener(arrayOf<View>(tv_mall_car, tv_add_cart, tv_buy_now), View.OnClickListener {
            when (it) {
                tv_mall_car -> jumpToActivity(MallCarActivity::class.java)
                tv_add_cart -> showProductDialog(false)
                tv_buy_now -> showProductDialog(true)
            }
        })
    }

    override fun initData() {
        // Without a GOODS_ID extra no details are requested, but the cart is still fetched so its
        // count shows.
        intent.getStringExtra(TreasureFragment.GOODS_ID)?.let { mViewModel?.getGoodsDetail(it) }
        mViewModel?.getMyCart()
    }

    override fun subscribeUi() {
        super.subscribeUi()
        mViewModel?.run {
            resultGoodsDetail.observe(this@GoodsDetailActivity, Observer {
                mGoodsDetail = it
                it?.goods?.let { goods ->
                    // With an empty gallery the cover picture is the only page.
                    val images = goods.gallery?.takeIf { list -> list.isNotEmpty() } ?: arrayListOf(goods.picUrl)
                    // The banner gets the page count and builds each page's ImageView from images
                    // by position.
                    banner_goods.setViews(images.size) { position ->
                        ImageView(this@GoodsDetailActivity).apply {
                            scaleType = ImageView.ScaleType.CENTER_CROP
                            GlideUtils.loadImageSimply(this@GoodsDetailActivity, images[position], this)
                        }
                    }
                    tv_goods_name.text = goods.name
                    // A price of -1f means no price: 12.5f is formatted into goods_price, while
                    // -1f shows goods_price_placeholder.
                    tv_goods_price.text = if (goods.price != -1f) getString(R.string.goods_price, goods.price)
                    else getString(R.string.goods_price_placeholder)
                    // Same rule for discountPrice, with student_price2 as the fallback text.
                    tv_student_price.text = if (goods.discountPrice != -1f) getString(R.string.student_price, goods.discountPrice)
                    else getString(R.string.student_price2)
                }
                // Replaces the attribute rows; a null list keeps the rows already shown.
                it?.attributes?.let { list -> mAdapter.setDataList(list) }
            })
            resultMallCart.observe(this@GoodsDetailActivity, Observer {
                // A null cart or missing total shows 0.
                tv_cart_number.text = (it?.cartTotal?.goodsCount ?: 0).toString()
            })
            // null means the add failed; on success the cart count is loaded again.
            resultAddMallCart.observe(this@GoodsDetailActivity, Observer {
                if (it == null) {
                    "加入购物车失败".showToast()
                } else {
                    "加入购物车成功".showToast()
                    getMyCart()
                }
            })
        }
    }

    /**
     * The dialog's list exists only once its view is built, so the show is executed at once
     * before the products are handed over.
     */
    private fun showProductDialog(buyNow: Boolean) {
        val detail = mGoodsDetail ?: return
        // The callback receives the product picked in the dialog and the chosen number.
        val dialog = ProductSelectDialog { product, number ->
            if (buyNow) {
                // FillOrderActivity shows url, name, brief and buyNumber for order_type 1.
                detail.goods?.let { goods ->
                    product.url = goods.picUrl
                    product.name = goods.name
                    product.brief = goods.brief
                }
                product.buyNumber = number
                // The product goes as a Serializable extra, so the cover, name and brief copied
                // above travel with it.
                jumpToActivity(FillOrderActivity::class.java, Bundle().apply {
                    putInt("order_type", 1)
                    putSerializable("product", product)
                })
            } else {
                // Sends the product id, goods id and number; the outcome arrives through
                // resultAddMallCart.
                mViewModel?.addMallCart(product.id, product.goodsId, number)
            }
        }
        dialog.show(supportFragmentManager, "product_select")
        supportFragmentManager.executePendingTransactions()
        // Goods without products open the dialog with an empty list.
        dialog.setData(detail.products ?: arrayListOf())
    }
}
