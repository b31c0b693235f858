/*
 * Fetches the home screen's banners and its per-tab lists, and exposes each result through its own
 * LiveData. getHomeBanners posts a fixed pageSize of 10, and getHomeTabData picks one of two
 * category requests by tab index. Every request shows the loading indicator before it starts and
 * hides it in onComplete. Failures go to mToastPair as an error code and message pair for the view
 * to show. Each subscription is collected in mAutoDisposable.
 */
package org.bridato.gyfc.mvvm.viewmodel

import androidx.lifecycle.MutableLiveData
import org.bridato.gyfc.R
import org.bridato.gyfc.bean.CategoryContent
import org.bridato.gyfc.bean.CategoryWithCourse
import org.bridato.gyfc.bean.HomeBanners
import org.bridato.gyfc.ext.addTo
import org.bridato.gyfc.ext.subscribeUsual
import org.bridato.gyfc.ext.toRequestBody2
import org.bridato.gyfc.http.listener.OnHttpListener
import org.bridato.gyfc.mvvm.model.HomeFragmentModel

open class HomeFragmentViewModel : MoreHomeContentViewModel() {
    private val mHomeFragmentModel = HomeFragmentModel()

    val mBanners = MutableLiveData<HomeBanners>()
    val mCategoryContents = MutableLiveData<ArrayList<CategoryContent>>()
    val mCategoryWithCourses = MutableLiveData<ArrayList<CategoryWithCourse>>()

    /**
     * 首页顶部广播数据
     */
    fun getHomeBanners() {
        showLoading(true, R.string.loading_hint)
        val map = HashMap<String, Any>().apply {
            put("pageSize", 10)
        }
        mHomeFragmentModel.getHomeBanners(map.toRequestBody2())
            .subscribeUsual(object : OnHttpListener<HomeBanners> {
                override fun onSuccess(data: HomeBanners?) {
                    // A null body is passed through, so observers can receive null.
                    mBanners.value = data
                }

                override fun onFailure(errorCode: Int, msg: String?) {
                    // The message may be null, so the observer gets the error code alongside it.
                    mToastPair.value = (errorCode to msg)
                }

                override fun onComplete() {
                    showLoading(false)
                }
            }).addTo(mAutoDisposable)
    }

    fun getHomeTabData(tabId: Int) {
        showLoading(true, R.string.loading_hint)
        // Even indexes 0, 2 and 4 load category content, and odd indexes 1, 3 and 5 load
        // categories with courses. Only these six indexes start a request, so tabId 6 makes no
        // network call.
        when (tabId) {
            0, 2, 4 -> mHomeFragmentModel.getCategoryWithContent()
                .subscribeUsual(object : OnHttpListener<ArrayList<CategoryContent>> {
                    override fun onSuccess(data: ArrayList<CategoryContent>?) {
                        mCategoryContents.value = data
                    }

                    override fun onFailure(errorCode: Int, msg: String?) {
                        mToastPair.value = (errorCode to msg)
                    }

                    override fun onComplete() {
                        showLoading(false)
                    }
                }).addTo(mAutoDisposable)
            1, 3, 5 -> mHomeFragmentModel.getCategoryWithCourse()
                .subscribeUsual(object : OnHttpListener<ArrayList<CategoryWithCourse>> {
                    override fun onSuccess(data: ArrayList<CategoryWithCourse>?) {
                        mCategoryWithCourses.value = data
                    }

                    override fun onFailure(errorCode: Int, msg: String?) {
                        mToastPair.value = (errorCode to msg)
                    }

                    override fun onComplete() {
                        showLoading(false)
                    }
                }).addTo(mAutoDisposable)
        }
    }

}
