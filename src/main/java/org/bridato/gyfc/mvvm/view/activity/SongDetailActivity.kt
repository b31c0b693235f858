/*
 * Shows one song course's detail image by the id passed in the intent and runs its purchase flow
 * through SongViewModel. Each detail load stores the result in detail, toggles the buy overlay and
 * loads the image through Glide. The buy button starts a chain of view model results: order
 * number, then submitted order, then pay info, then goPay. Each step is triggered by the previous
 * LiveData result. The order can only be built after a detail has loaded. A queryOrderStatus
 * result reloads the detail, so the overlay reflects the new purchase state.
 */
package org.bridato.gyfc.mvvm.view.activity

import android.graphics.Bitmap
import android.view.View
import androidx.lifecycle.Observer
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.davemorrissey.labs.subscaleview.ImageSource
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView
import kotlinx.android.synthetic.main.activity_song_details.*
import org.bridato.gyfc.R
import org.bridato.gyfc.bean.SongDetails
import org.bridato.gyfc.ext.showToast
import org.bridato.gyfc.ext.toRequestBody2
import org.bridato.gyfc.mvvm.viewmodel.SongViewModel
import org.bridato.gyfc.util.UserUtils

class SongDetailActivity : BaseActivity<SongViewModel>() {

    private lateinit var mId: String
    /**
     * Holds the last loaded detail; the order observer reads it, and while it is null an order
     * number is ignored.
     */
    var detail: SongDetails? = null

    override fun providerViewModel(): Class<SongViewModel>? {
        return SongViewModel :: class.java
    }

    override fun providerContentId(): Int {
        return R.layout.activity_song_details
    }

    override fun initView() {
        super.initView()
        // A missing extra becomes an empty string, which makes initData skip the detail request.
        mId = intent?.getStringExtra("id") ?:""
        iv_song_details.setMinimumScaleType(SubsamplingScaleImageView.SCALE_TYPE_START)
        btn_by_video_play.setOnClickListener {
            mViewModel?.getOrderNumber()
        }
    }

    override fun initData() {
        super.initData()
        if (mId.isNotEmpty()){
            mViewModel?.getSongCourseDetail(mId)
        }
    }

    override fun subscribeUi() {
        super.subscribeUi()
        mViewModel?.apply {
            mSongDetails.observe(this@SongDetailActivity, Observer<SongDetails>{
                detail = it
                // The overlay shows only for paid, unbought content; for example free=false with
                // purchase=true hides it, and free=true hides it whatever purchase is.
                if (!it.free){
                    if(!it.purchase){
                        view_bg.visibility = View.VISIBLE
                        ll_buy.visibility = View.VISIBLE
                    }else{
                        view_bg.visibility = View.GONE
                        ll_buy.visibility = View.GONE
                    }
                }else{
                    view_bg.visibility = View.GONE
                    ll_buy.visibility = View.GONE
                }
                // The image is loaded as a bitmap and handed to the subsampling view so it can be
                // zoomed and panned.
                Glide.with(this@SongDetailActivity).asBitmap()
                    .load(it.url).into(object : SimpleTarget<Bitmap>(){
                        override fun onResourceReady(bitmap: Bitmap, transition: Transition<in Bitmap>?) {
                            this@SongDetailActivity.iv_song_details.setImage(ImageSource.bitmap(bitmap))
                        }
                    })
            })
            // observeForever delivers results whatever the activity's lifecycle state is, unlike
            // the observe calls above and below.
            resultOrderNumber.observeForever(Observer {
                detail?.apply {
                    val map = HashMap<String, Any>()
                    map["orderSn"] = it
                    map["message"] = title
                    // Assumes the detail has a goods entry and at least one product, using the
                    // first product's id.
                    map["goodsId"] = goodsDetail.goods!!.id
                    // Without user info, loginType falls back to 0 and userId to 0L.
                    map["loginType"] = UserUtils.getInstance().userInfo?.loginType ?: 0
                    map["userId"] = UserUtils.getInstance().userInfo?.userId ?: 0L
                    map["payNumber"] = 1
                    map["productId"] = goodsDetail.products!![0].id
                    mViewModel?.submitOrder(map.toRequestBody2())
                }
            })
            queryOrderStatus.observeForever (Observer {
                mViewModel?.getSongCourseDetail(mId)
            })
            resultSubmit.observeForever(Observer {
                // A null or empty order result stops the flow with a toast instead of requesting
                // pay info.
                if (it != null && it.isNotEmpty()){
                    mViewModel?.getAppPayInfo(it)
                }else{
                    this@SongDetailActivity.getString(R.string.submit_order_number_fail).showToast()
                }
            })
            resultPayInfo.observe(
                this@SongDetailActivity,
                Observer<Pair<String,String>>{
                    mViewModel?.goPay(it.second,it.first, this@SongDetailActivity)
                }
            )
        }
    }

}
