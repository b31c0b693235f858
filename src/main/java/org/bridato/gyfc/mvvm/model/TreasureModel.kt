/*
 * Fetches categories, the goods within a category and recommended goods. Each method hands its
 * argument to the same-named apiClass call and returns the transformThread-wrapped Observable.
 */
package org.bridato.gyfc.mvvm.model

import io.reactivex.Observable
import okhttp3.RequestBody
import org.bridato.gyfc.bean.BaseRep
import org.bridato.gyfc.bean.Category
import org.bridato.gyfc.bean.ClassifyChildProduct
import org.bridato.gyfc.bean.RecommendGoods
import org.bridato.gyfc.ext.transformThread
import org.bridato.gyfc.http.HttpRepository

/**
 * Model：福宝
 *
 */
class TreasureModel : BaseModel() {

    //获取分类列表
    fun geCategoryList(
        info: RequestBody
    ): Observable<BaseRep<Category>> {
        return transformThread(HttpRepository.instance.apiClass.geCategoryList(info))
    }

    //查询分类下商品列表
    fun geGoodsList(
        info: RequestBody
    ): Observable<BaseRep<ClassifyChildProduct>> {
        return transformThread(HttpRepository.instance.apiClass.geGoodsList(info))
    }

    //推荐商品
    fun getRecommendGoods()
            : Observable<BaseRep<ArrayList<RecommendGoods>>> {
        // Unlike the two category methods, this one takes no request body. Its result is an
        // ArrayList inside BaseRep rather than a bean that holds the list.
        return transformThread(HttpRepository.instance.apiClass.getRecommendGoods())
    }

}
