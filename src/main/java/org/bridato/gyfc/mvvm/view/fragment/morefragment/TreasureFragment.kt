/*
 * Renders the treasure page: a banner with two goods cards, then three category sections, each
 * filled from a category's goods list. The view model is asked for recommended goods on load and
 * on pull-to-refresh, and the results come back through two observers set in subscribeUi. The
 * category observer matches each category by name against string resources and hands it to
 * setProfessional, setAccessories or setRim, which show or hide cards by goods count. When a
 * section has more goods than cards, its setter stores the category in a field that the section's
 * more button later reads. Card taps open goods detail by id.
 */
package org.bridato.gyfc.mvvm.view.fragment.morefragment

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import kotlinx.android.synthetic.main.fragment_treasure_page.*
import kotlinx.android.synthetic.main.fragment_treasure_page.view.*
import org.bridato.gyfc.MyApplication
import org.bridato.gyfc.R
import org.bridato.gyfc.bean.CategoryList
import org.bridato.gyfc.bean.RecommendGoods
import org.bridato.gyfc.ext.gone
import org.bridato.gyfc.ext.getMString
import org.bridato.gyfc.ext.invisible
import org.bridato.gyfc.ext.jumpToActivity
import org.bridato.gyfc.ext.visible
import org.bridato.gyfc.mvvm.view.activity.GoodsDetailActivity
import org.bridato.gyfc.mvvm.view.activity.MallCarActivity
import org.bridato.gyfc.mvvm.view.activity.MoreListActivity
import org.bridato.gyfc.mvvm.view.fragment.BaseFragment
import org.bridato.gyfc.mvvm.viewmodel.TreasureViewModel
import org.bridato.gyfc.util.GlideUtils

class TreasureFragment : BaseFragment<TreasureViewModel>() {
    /**
     * Bundle keys for the two launch helpers at the end of the class. GOODS_ID carries the goods
     * id string to GoodsDetailActivity, and FROM and CATEGORY carry an int flag and the serialized
     * category to MoreListActivity.
     */
    companion object{
        const val FROM = "from"
        const val GOODS_ID = "goodsId"
        const val CATEGORY = "category"
    }
    /**
     * These three stay null until the matching setter sees more goods than its section has cards.
     * The more buttons read them with ?.let, so a tap while a field is null does nothing.
     */
    private var professionalCategoryList : CategoryList? = null //专业乐器查看更多的对应的专业
    private var accessoriesCategoryList :CategoryList? = null //配件周边查看更多的对应数据
    private var rimCategoryList :CategoryList?= null //周边新品查看更多的对应数据
    override fun providerViewModel()= TreasureViewModel::class.java
    /**
     * Only starts the request, and the data is consumed by the observers in subscribeUi. With
     * mViewModel null, the safe call skips the request.
     */
    override fun loadData() {
        mViewModel?.getRecommendGoods()
    }

    override fun providerLayoutId():Int  = R.layout.fragment_treasure_page
    /**
     * super.initView runs first, and the synthetic view ids used below resolve against the layout
     * from providerLayoutId.
     */
    override fun initView() {
        super.initView()
        // One shared listener handles all four views. It receives the tapped view, and the when
        // below picks the branch by comparing it with each view.
        setOnClickListener(iv_mall_car,tv_profession_more,tv_accessories_more,tv_area_more){
            when(it){
                iv_mall_car->{//购物车图标
                    // activity is null when the fragment is not attached, and then the tap is
                    // ignored.
                    activity?.run {
                        jumpToActivity(this,MallCarActivity::class.java)
                    }
                }
                // The three more buttons differ only in which stored category they pass.
                // Professional gets its category stored once it has over two goods, and the other
                // two sections once they have over three.
                tv_profession_more->{//查看更多专业乐器
                        professionalCategoryList?.let { list -> startMoreActivity(list) }
                }
                tv_accessories_more->{//查看更多配件周边
                    accessoriesCategoryList?.let { list -> startMoreActivity(list) }
                }
                tv_area_more->{//查看更多周边新品
                    rimCategoryList?.let { list -> startMoreActivity(list) }
                }
            }
        }
        // A pull repeats the same request as loadData. The spinner is stopped in the category
        // observer, not here.
        refresh.setOnRefreshListener{//下拉刷新逻辑
            mViewModel?.getRecommendGoods()
        }
        // Only pull-down refresh is used, so the page has no paging.
        refresh.setEnableLoadMore(false)//关闭上拉加载
    }

    /**
     * Registers two observers on the view model. With mViewModel null, none are registered and the
     * page stays as inflated.
     */
    override fun subscribeUi() {
        super.subscribeUi()
        mViewModel?.run {
            // Passing the fragment as lifecycle owner ties delivery to the fragment's lifecycle.
            // Each emission carries a dataList of categories, which may be null.
            resultCategory.observe(this@TreasureFragment, Observer{
                // A null dataList skips all sections and leaves them as they were, but the refresh
                // spinner is still finished below.
                it.dataList?.run {
                    for(categoryList in this){
                        val categoryTypeName = categoryList.name //获取大分类的名字
                        // Matching is by exact name equality with localized strings, so a category
                        // whose name differs from all three is skipped. If two categories share a
                        // name, the later one overwrites the section filled by the earlier.
                        when{
                            categoryTypeName == getString(R.string.professional_musical_instrument)->{   //专业乐器
                                setProfessional(categoryList)
                            }
                            categoryTypeName == getString(R.string.musical_instrument_accessories)->{ //乐器配件
                                setAccessories(categoryList)
                            }
                            categoryTypeName == getString(R.string.rim)->{ //周边新品
                                setRim(categoryList)
                            }
                        }
                    }
                }
                // Runs for every category emission, so a pull ends when this result arrives. The
                // head observer below does not stop it.
                refresh.finishRefresh() //结束下拉刷新
            })
            // Head entries arrive as a list of RecommendGoods, and only the first three are read.
            resultHeadCategory.observe(this@TreasureFragment, Observer{
                // Entry 0 always fills the banner from its coverImage. Entries 1 and 2 fill the
                // left and right cards and must carry a non-null goods. An empty list changes
                // nothing; the else branch reads three entries.
                when(it.size){
                    0 ->{}
                    1 ->{
                        // The banner shows the entry's coverImage, while the side cards show their
                        // goods picUrl and price.
                        setImage(it[0].coverImage,banner_pager_home)
                        setOnClick(it[0],banner_pager_home)
                    }
                    2->{
                        setImage(it[0].coverImage,banner_pager_home)
                        // The left card's price text is formatted by setTextAndImage from the
                        // nested goods, not from the head entry itself.
                        setTextAndImage(it[1].goods!!.picUrl,iv_image_left,tv_content_left,it[1].goods!!.price)
                        setOnClick(it[0],banner_pager_home)
                        setOnClick(it[1],iv_image_left)
                    }
                    else->{
                        setImage(it[0].coverImage,banner_pager_home)
                        setTextAndImage(it[1].goods!!.picUrl,iv_image_left,tv_content_left,it[1].goods!!.price)
                        setTextAndImage(it[2].goods!!.picUrl,iv_image_right,tv_content_right,it[2].goods!!.price)
                        setOnClick(it[0],banner_pager_home)
                        setOnClick(it[1],iv_image_left)
                        setOnClick(it[2],iv_image_right)
                    }
                }
            })
        }
    }

    /**
     * 设置点击事件
     */
    private fun setOnClick(recommendGoods: RecommendGoods,view : View){
        // The entry is captured in the listener, so a later emission replaces it by calling this
        // again on the same view.
        view.setOnClickListener {
            // The id comes from the nested goods when present, else from the entry itself. For
            // example, goods id 42 opens detail for "42", and with goods null and entry id 7 it
            // opens "7".
            startGoodsDetail((recommendGoods.goods?.id?:recommendGoods.id).toString())
        }
    }
    /**
     * 设置带文字和图片的样式
     */
    private fun setTextAndImage(url :String,imageView: ImageView,textView: TextView,price : Float){
        setImage(url,imageView)
        // getMString formats the goods_price resource with the float price as its argument.
        textView.text = getMString(R.string.goods_price,price)
    }

    /**
     * 设置图片
     */
    private fun setImage(url : String,imageView: ImageView){
        // Loads through the application instance rather than the activity, unlike the section
        // setters, which pass activity!!.
        GlideUtils.loadImageSimply(MyApplication.instance,url,imageView)
    }

    /**
     * 设置周边新品的数据
     */
    private fun setRim(categoryList :CategoryList){
        // A null goodsList counts as zero, so a missing list hides the whole section just like an
        // empty one.
        val goodsCount  = categoryList.goodsList?.size?:0
        when(goodsCount){
            // Hides the row, title and more button. The cards inside keep whatever they showed
            // before.
            0 ->{
                ll_area.gone()
                tv_area_title.gone()
                tv_area_more.gone()
            }
            // The unused slots are made invisible rather than gone, so they still take their space
            // in the row and the left card stays in place.
            1 ->{ //有一个的时候设置左边的
                ll_area.visible()
                tv_area_title.visible()
                include_area_left.visible()
                include_area_middle.invisible()
                include_area_right.invisible()
                tv_area_more.gone()
                // Fills the left card with image, name, brief and formatted price. The student
                // price line is set and shown only when discountPrice is not -1f, the value this
                // code treats as no discount.
                var goods = categoryList.goodsList!![0]
                GlideUtils.loadImageSimply(activity!!, goods.picUrl,include_area_left.iv_image_middle)
                include_area_left.tv_company_left.text = goods.name
                include_area_left.tv_profession_content_left.text = goods.brief
                include_area_left.tv_price_left.text = getString(R.string.goods_price,goods.price)
                if(goods.discountPrice != -1f){
                    include_area_left.tv_student_price_left.text = getString(R.string.student_price,goods.discountPrice)
                    include_area_left.tv_student_price_left.visible()
                }
                // The listener captures this goods, so each new emission rebinds the card to the
                // newest data.
                include_area_left.setOnClickListener {
                    startGoodsDetail(goods.id.toString())
                }
            }
            // Same as the one-goods case plus the middle card. The right card stays invisible and
            // more stays hidden, since two goods fit.
            2->{  //有两个的时候  设置左边和中间的布局
                ll_area.visible()
                tv_area_title.visible()
                include_area_left.visible()
                include_area_middle.visible()
                include_area_right.invisible()
                tv_area_more.gone()
                var goods = categoryList.goodsList!![0]
                GlideUtils.loadImageSimply(activity!!, goods.picUrl,include_area_left.iv_image_middle)
                include_area_left.tv_company_left.text = goods.name
                include_area_left.tv_profession_content_left.text = goods.brief
                include_area_left.tv_price_left.text = getString(R.string.goods_price,goods.price)
                if(goods.discountPrice != -1f){
                    include_area_left.tv_student_price_left.text = getString(R.string.student_price,goods.discountPrice)
                    include_area_left.tv_student_price_left.visible()
                }
                var goodsTwo = categoryList.goodsList!![1]
                GlideUtils.loadImageSimply(activity!!, goodsTwo.picUrl,include_area_middle.iv_image_middle)
                include_area_middle.tv_company_left.text = goodsTwo.name
                include_area_middle.tv_profession_content_left.text = goodsTwo.brief
                include_area_middle.tv_price_left.text = getString(R.string.goods_price,goodsTwo.price)
                if(goodsTwo.discountPrice != -1f){
                    include_area_middle.tv_student_price_left.text = getString(R.string.student_price,goodsTwo.discountPrice)
                    include_area_middle.tv_student_price_left.visible()
                }
                include_area_left.setOnClickListener {
                    startGoodsDetail(goods.id.toString())
                }
                include_area_middle.setOnClickListener {
                    startGoodsDetail(goodsTwo.id.toString())
                }
            }
            else ->{
                // Three or more goods fill all three cards from the first three entries. Goods
                // past index 2 are reached only through the more list.
                ll_area.visible()
                tv_area_title.visible()
                include_area_left.visible()
                include_area_middle.visible()
                include_area_right.visible()
                // For example, five goods fill three cards, show more and store this category.
                // Exactly three goods hide more and leave rimCategoryList as it was.
                if(goodsCount > 3){
                    rimCategoryList = categoryList
                    tv_area_more.visible()
                }else{
                    tv_area_more.gone()
                }
                var goods = categoryList.goodsList!![0]
                GlideUtils.loadImageSimply(activity!!, goods.picUrl,include_area_left.iv_image_middle)
                include_area_left.tv_company_left.text = goods.name
                include_area_left.tv_profession_content_left.text = goods.brief
                include_area_left.tv_price_left.text = getString(R.string.goods_price,goods.price)
                if(goods.discountPrice != -1f){
                    include_area_left.tv_student_price_left.text = getString(R.string.student_price,goods.discountPrice)
                    include_area_left.tv_student_price_left.visible()
                }
                var goodsTwo = categoryList.goodsList!![1]
                GlideUtils.loadImageSimply(activity!!, goodsTwo.picUrl,include_area_middle.iv_image_middle)
                include_area_middle.tv_company_left.text = goodsTwo.name
                include_area_middle.tv_profession_content_left.text = goodsTwo.brief
                include_area_middle.tv_price_left.text = getString(R.string.goods_price,goodsTwo.price)
                if(goodsTwo.discountPrice != -1f){
                    include_area_middle.tv_student_price_left.text = getString(R.string.student_price,goodsTwo.discountPrice)
                    include_area_middle.tv_student_price_left.visible()
                }
                // The third goods goes to the right card, with the same fields and discount rule
                // as the first two.
                var goodsThree = categoryList.goodsList!![2]
                GlideUtils.loadImageSimply(activity!!, goodsThree.picUrl,include_area_right.iv_image_middle)
                include_area_right.tv_company_left.text = goodsThree.name
                include_area_right.tv_profession_content_left.text = goodsThree.brief
                include_area_right.tv_price_left.text = getString(R.string.goods_price,goodsThree.price)
                if(goodsThree.discountPrice != -1f){
                    include_area_right.tv_student_price_left.text = getString(R.string.student_price,goodsThree.discountPrice)
                    include_area_right.tv_student_price_left.visible()
                }
                include_area_left.setOnClickListener {
                    startGoodsDetail(goods.id.toString())
                }
                include_area_middle.setOnClickListener {
                    startGoodsDetail(goodsTwo.id.toString())
                }
                include_area_right.setOnClickListener {
                    startGoodsDetail(goodsThree.id.toString())
                }
            }
        }
    }

    /**
     * 设置配件周边的数据
     */
    private fun setAccessories(categoryList :CategoryList){
        // Follows the same steps as setRim for the accessories section: the same count cases, the
        // same three include cards and the same more threshold of over three goods.
        val goodsCount  = categoryList.goodsList?.size?:0
        when(goodsCount){
            // Hides the accessories row, more button and title when the list is null or empty.
            0->{
                ll_accessories.gone()
                tv_accessories_more.gone()
                tv_accessories_title.gone()
            }
            // With one goods, only the left card is shown, and middle and right stay invisible in
            // place.
            1 ->{
                ll_accessories.visible()
                tv_accessories_title.visible()
                include_accessories_left.visible()
                include_accessories_right.invisible()
                include_accessories_middle.invisible()
                tv_accessories_more.gone()
                var goods = categoryList.goodsList!![0]

                GlideUtils.loadImageSimply(activity!!, goods.picUrl,include_accessories_left.iv_image_middle)
                include_accessories_left.tv_company_left.text = goods.name
                include_accessories_left.tv_profession_content_left.text = goods.brief
                include_accessories_left.tv_price_left.text = getString(R.string.goods_price,goods.price)

                if(goods.discountPrice != -1f){
                    include_accessories_left.tv_student_price_left.text = getString(R.string.student_price,goods.discountPrice)
                    include_accessories_left.tv_student_price_left.visible()
                }
                include_accessories_left.setOnClickListener {
                    startGoodsDetail(goods.id.toString())
                }
            }
            // Two goods fill left and middle, and more stays hidden.
            2->{
                ll_accessories.visible()
                tv_accessories_title.visible()
                include_accessories_left.visible()
                include_accessories_middle.visible()
                include_accessories_right.invisible()
                tv_accessories_more.gone()
                var goods = categoryList.goodsList!![0]

                GlideUtils.loadImageSimply(activity!!, goods.picUrl,include_accessories_left.iv_image_middle)
                include_accessories_left.tv_company_left.text = goods.name
                include_accessories_left.tv_profession_content_left.text = goods.brief
                include_accessories_left.tv_price_left.text = getString(R.string.goods_price,goods.price)
                if(goods.discountPrice != -1f){
                    include_accessories_left.tv_student_price_left.text = getString(R.string.student_price,goods.discountPrice)
                    include_accessories_left.tv_student_price_left.visible()
                }

                include_accessories_left.setOnClickListener {
                    startGoodsDetail(goods.id.toString())
                }

                var goodsTwo = categoryList.goodsList!![1]
                GlideUtils.loadImageSimply(activity!!, goodsTwo.picUrl,include_accessories_middle.iv_image_middle)
                include_accessories_middle.tv_company_left.text = goodsTwo.name
                include_accessories_middle.tv_profession_content_left.text = goodsTwo.brief
                include_accessories_middle.tv_price_left.text = getString(R.string.goods_price,goodsTwo.price)
                if(goodsTwo.discountPrice != -1f){
                    include_accessories_middle.tv_student_price_left.text = getString(R.string.student_price,goodsTwo.discountPrice)
                    include_accessories_middle.tv_student_price_left.visible()
                }
                include_accessories_middle.setOnClickListener {
                    startGoodsDetail(goodsTwo.id.toString())
                }
            }
            else ->{
                ll_accessories.visible()
                tv_accessories_title.visible()
                include_accessories_left.visible()
                include_accessories_middle.visible()
                include_accessories_right.visible()
                // For example, four goods show three cards and the more button. Tapping it passes
                // this whole category, with all four goods, to MoreListActivity.
                if(goodsCount > 3){
                    accessoriesCategoryList = categoryList
                    tv_accessories_more.visible()
                }else{
                    tv_accessories_more.gone()
                }
                //第一个的数据
                var goods = categoryList.goodsList!![0]
                GlideUtils.loadImageSimply(activity!!, goods.picUrl,include_accessories_left.iv_image_middle)
                include_accessories_left.tv_company_left.text = goods.name
                include_accessories_left.tv_profession_content_left.text = goods.brief
                include_accessories_left.tv_price_left.text = getString(R.string.goods_price,goods.price)
                if(goods.discountPrice != -1f){
                    include_accessories_left.tv_student_price_left.text = getString(R.string.student_price,goods.discountPrice)
                    include_accessories_left.tv_student_price_left.visible()
                }

                include_accessories_left.setOnClickListener {
                    startGoodsDetail(goods.id.toString())
                }

                //第二个的数据
                var goodsTwo = categoryList.goodsList!![1]
                GlideUtils.loadImageSimply(activity!!, goodsTwo.picUrl,include_accessories_middle.iv_image_middle)
                include_accessories_middle.tv_company_left.text = goodsTwo.name
                include_accessories_middle.tv_profession_content_left.text = goodsTwo.brief
                include_accessories_middle.tv_price_left.text = getString(R.string.goods_price,goodsTwo.price)
                if(goodsTwo.discountPrice != -1f){
                    include_accessories_middle.tv_student_price_left.text = getString(R.string.student_price,goodsTwo.discountPrice)
                    include_accessories_middle.tv_student_price_left.visible()
                }
                include_accessories_middle.setOnClickListener {
                    startGoodsDetail(goodsTwo.id.toString())
                }
                //第三 个的数据
                var goodsThree = categoryList.goodsList!![2]
                GlideUtils.loadImageSimply(activity!!, goodsThree.picUrl,include_accessories_right.iv_image_middle)
                include_accessories_right.tv_company_left.text = goodsThree.name
                include_accessories_right.tv_profession_content_left.text = goodsThree.brief
                include_accessories_right.tv_price_left.text = getString(R.string.goods_price,goodsThree.price)
                if(goodsThree.discountPrice != -1f){
                    include_accessories_right.tv_student_price_left.text = getString(R.string.student_price,goodsThree.discountPrice)
                    include_accessories_right.tv_student_price_left.visible()
                }

                include_accessories_right.setOnClickListener {
                    startGoodsDetail(goodsThree.id.toString())
                }
            }
        }
    }



    /**
     * 设置专业乐器的数据
     */
    private fun setProfessional(categoryList :CategoryList){
        // The professional section has only two cards, left and right, and uses its own view ids
        // such as tv_name and iv_profession_image.
        val goodsCount  = categoryList.goodsList?.size?:0
        when(goodsCount){
            // A null or empty list hides the row, title and more button.
            0 ->{
                ll_profession_instrument.gone()
                tv_profession_instrument_title.gone()
                tv_profession_more.gone()
            }
            // One goods fills the left card, and the right one is invisible so the left keeps its
            // slot.
            1 ->{ //只有一项的时候
                ll_profession_instrument.visible()
                tv_profession_instrument_title.visible()
                include_profession_left.visible()
                include_profession_right.invisible() //右边不可见
                tv_profession_more.gone()
                val goods = categoryList.goodsList!![0]
                GlideUtils.loadImageSimply(activity!!, goods.picUrl,include_profession_left.iv_profession_image)
                include_profession_left.tv_name.text = goods.name
                include_profession_left.tv_profession_content.text = goods.brief
                include_profession_left.tv_price.text = getString(R.string.goods_price,goods.price)
                if(goods.discountPrice != -1f){
                    include_profession_left.tv_student_price.text = getString(R.string.student_price,goods.discountPrice)
                    include_profession_left.tv_student_price.visible()
                }
                include_profession_left.setOnClickListener {
                    startGoodsDetail(goods.id.toString())
                }
            }else ->{
            // Two or more goods fill both cards from entries 0 and 1.
            ll_profession_instrument.visible()
            tv_profession_instrument_title.visible()
            include_profession_left.visible()
            include_profession_right.visible() //右边可见
            // The threshold here is two, matching the two cards. Three goods show more and store
            // the category, while exactly two hide it.
            if(goodsCount > 2){
                tv_profession_more.visible()
                professionalCategoryList = categoryList
            }else{
                tv_profession_more.gone()
            }
                    val goods = categoryList.goodsList!![0]
                    GlideUtils.loadImageSimply(activity!!, goods.picUrl,include_profession_left.iv_profession_image)
                    include_profession_left.tv_name.text = goods.name
                    include_profession_left.tv_profession_content.text = goods.brief
                    include_profession_left.tv_price.text = getString(R.string.goods_price,goods.price)
                    if(goods.discountPrice != -1f){
                        include_profession_left.tv_student_price.text = getString(R.string.student_price,goods.discountPrice)
                        include_profession_left.tv_student_price.visible()
                    }
                    // The second goods goes to the right card, with -1f again meaning no student
                    // price.
                    val goods2 = categoryList.goodsList!![1]
                    GlideUtils.loadImageSimply(activity!!, goods2.picUrl,include_profession_right.iv_profession_image)
                include_profession_right.tv_name.text = goods2.name
                include_profession_right.tv_profession_content.text = goods2.brief
                include_profession_right.tv_price.text = getString(R.string.goods_price,goods2.price)
                if(goods2.discountPrice != -1f){
                    include_profession_right.tv_student_price.text = getString(R.string.student_price,goods2.discountPrice)
                    include_profession_right.tv_student_price.visible()
                }
            // Each card's listener captures its own goods, so taps open detail for entry 0 or
            // entry 1.
            include_profession_left.setOnClickListener {
                startGoodsDetail(goods.id.toString())
            }
                    include_profession_right.setOnClickListener {
                        startGoodsDetail(goods2.id.toString())
                    }
        }
    }

          }

    /**
     * 跳转到商品详情
     * @param goodsId 商品的ID
     */
    private fun startGoodsDetail( goodsId: String){
        // The id travels as a string under GOODS_ID, and callers convert numeric ids with
        // toString.
        val bundle = Bundle().apply {
            putString(GOODS_ID,goodsId)
        }
        // When the fragment has no activity, no navigation happens.
        activity?.run {
            jumpToActivity(this,GoodsDetailActivity::class.java,bundle)
        }
    }

    /**
     * 跳转到查看更多列表
     */
    private fun startMoreActivity(category: CategoryList){
        val bundle = Bundle().apply {
            // FROM is always 1 when launched from this fragment.
            putInt(FROM,1)
            // The whole category, with its full goods list, goes into the bundle, so CategoryList
            // must be Serializable.
            putSerializable(CATEGORY,category)
        }
        // As with goods detail, a detached fragment opens nothing.
        activity?.run {
            jumpToActivity(this,MoreListActivity::class.java,bundle)
        }
    }
}
