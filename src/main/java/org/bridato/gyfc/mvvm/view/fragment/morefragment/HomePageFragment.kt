/*
 * Shows a news home page made of a banner pager, up to two featured items and a vertical list, all
 * filled from one view-model result. initView sets up the list and the cart button. loadData asks
 * the view model to refresh. subscribeUi observes newsResult and splits each emission across the
 * three areas. Every clickable news item goes through startWebView, which puts the News in a
 * Bundle and opens WebActivity.
 */
package org.bridato.gyfc.mvvm.view.fragment.morefragment

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import kotlinx.android.synthetic.main.fragment_home_page.*
import org.bridato.gyfc.R
import org.bridato.gyfc.adapter.HomePageAdapter
import org.bridato.gyfc.bean.News
import org.bridato.gyfc.ext.gone
import org.bridato.gyfc.ext.invisible
import org.bridato.gyfc.ext.jumpToActivity
import org.bridato.gyfc.ext.logI
import org.bridato.gyfc.mvvm.view.activity.MallCarActivity
import org.bridato.gyfc.mvvm.view.activity.WebActivity
import org.bridato.gyfc.mvvm.view.fragment.BaseFragment
import org.bridato.gyfc.mvvm.viewmodel.HomePageViewModel
import org.bridato.gyfc.util.GlideUtils
import org.bridato.gyfc.widget.BannerPagerLayout
import org.bridato.gyfc.widget.RadiuImageView

class HomePageFragment : BaseFragment<HomePageViewModel>() {
    /**
     * Created in initView, which must run before subscribeUi feeds it data; it stays null until
     * then, so setData calls are skipped.
     */
    private var mAdapter: HomePageAdapter? = null
    override fun providerLayoutId(): Int = R.layout.fragment_home_page
    override fun providerViewModel(): Class<HomePageViewModel> = HomePageViewModel::class.java

    override fun initView() {
        super.initView()
        val layoutManager = LinearLayoutManager(this@HomePageFragment.activity)
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        rcl_content.layoutManager = layoutManager
        mAdapter = HomePageAdapter()
        rcl_content.adapter = mAdapter
        // The listener is attached only to the cart icon, so the equality check passes on each of
        // its clicks.
        setOnClickListener(iv_mall_car) {
            if (it == iv_mall_car) {
                this.activity?.jumpToActivity(MallCarActivity::class.java)
            }
        }
    }

    override fun subscribeUi() {
        super.subscribeUi()
        // The fragment is the lifecycle owner, so emissions arrive only while it is active.
        mViewModel?.newsResult?.observe(this, Observer {
            include_no_data.gone()
            logI("banner新闻长度 ${it.bannerNewsList?.size}")
            it.bannerNewsList?.run {
                // Builds one banner page per entry; the factory is called with each position and
                // must return the inflated item view.
                banner_pager.setViews(size) { position ->
                    val news = this[position]
                    val item =
                        layoutInflater.inflate(
                            R.layout.item_one_content,
                            null,
                            false
                        )
                    val imageView = item.findViewById<RadiuImageView>(R.id.iv_image)
                    val textView = item.findViewById<TextView>(org.gyfc.student.R.id.tv_profession_content_left)
                    // With an empty cover URL, only the launcher icon is shown and the title text
                    // is left unset.
                    if (news.coverImg.isNotEmpty()) {
                        imageView.scaleType = ImageView.ScaleType.FIT_XY
                        GlideUtils.loadImageSimply(
                            activity!!,
                            news.coverImg,
                            imageView
                        )
                        textView.text = news.title
                    } else {
                        imageView.setImageResource(R.mipmap.ic_launcher)
                    }
                    item
                }

                banner_pager.setOnBannerItemClickListener(object : BannerPagerLayout.OnBannerItemClickListener {
                    override fun onItemClick(position: Int) {
                        // this@run is the banner list, so a click at position p opens the same
                        // entry that built page p.
                        startWebView(this@run[position])
                    }
                })
            }
            logI("中间新闻长度 ${it.topNewsList?.size}")
            it.topNewsList?.run {
                // Only the first two entries are used. A list of 5 fills the left slot from index
                // 0 and the right slot from index 1 and ignores the rest. An empty list leaves
                // both slots as they were.
                when (size) {
                    0 -> {
                    }
                    1 -> {
                        GlideUtils.loadImageSimply(
                            activity!!,
                            this[0].coverImg,
                            iv_image_left
                        )
                        tv_content_left.text = this[0].title
                        // invisible keeps the right slot's space in the layout while hiding its
                        // content.
                        iv_image_right.invisible()
                        tv_content_right.invisible()
                        // The click lambdas capture this emission's list, so a later emission
                        // replaces them only when it reaches the same branch.
                        iv_image_left.setOnClickListener { startWebView(this[0]) }
                        tv_content_left.setOnClickListener { startWebView(this[0]) }
                    }
                    else -> {
                        GlideUtils.loadImageSimply(
                            activity!!,
                            this[0].coverImg,
                            iv_image_left
                        )
                        tv_content_left.text = this[0].title
                        iv_image_left.setOnClickListener { startWebView(this[0]) }
                        tv_content_left.setOnClickListener { startWebView(this[0]) }

                        GlideUtils.loadImageSimply(
                            activity!!,
                            this[1].coverImg,
                            iv_image_right
                        )
                        tv_content_right.text = this[1].title
                        iv_image_right.setOnClickListener { startWebView(this[1]) }
                        tv_content_right.setOnClickListener { startWebView(this[1]) }
                    }
                }
            }
            logI("底部新闻长度 ${it.dataList?.size}")
            it.dataList?.run {
                mAdapter?.setData(this)
            }
            // Both end calls run on every emission, so the indicator stops whether a
            // pull-to-refresh or a load-more started the request.
            refresh.finishRefresh()
            refresh.finishLoadMore()
        })
    }

    fun startWebView(news: News) {
        val bundles = Bundle()
        bundles.putSerializable(NEWS, news)
        bundles.putInt("type", 2)
        activity?.jumpToActivity(WebActivity::class.java, bundles)
    }

    /**
     * Results come back through the newsResult observer set up in subscribeUi, not through a
     * return value.
     */
    override fun loadData() {
        mViewModel?.refresh()
    }

    companion object {
        /**
         * Bundle key under which startWebView stores the serialized News for WebActivity.
         */
        const val NEWS = "news"
    }
}
