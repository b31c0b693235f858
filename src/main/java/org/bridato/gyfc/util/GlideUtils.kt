/*
 * Wraps Glide image loading into ImageViews behind a few helpers that all funnel into one private
 * loadImage. Each helper picks a different transformation: a plain center crop with a placeholder,
 * uniform or per-corner rounded corners applied through RequestOptions, or a circle crop.
 */
package org.bridato.gyfc.util

import android.content.Context
import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import org.bridato.gyfc.R
import org.bridato.zhx.widget.RoundCorner

object GlideUtils {
    private fun loadImage(
        context: Context, url: String, iv: ImageView,
        isCircle: Boolean = false,
        isCenterCrop: Boolean = true,
        placeHolderId: Int = -1,
        option: RequestOptions? = null
    ) {
        val builder: RequestBuilder<Drawable> = Glide.with(context).load(url)
        builder.apply {
            // The flags are applied to the same builder in this order, and any options passed in
            // are applied last, after the crop calls.
            if (isCircle) {
                circleCrop()
            }
            if (isCenterCrop) {
                centerCrop()
            }
            // Any id that is not above zero, such as the default -1, leaves the request without a
            // placeholder.
            if (placeHolderId > 0) {
                placeholder(placeHolderId)
            }
            if (option != null) {
                apply(option)
            }
        }.into(iv)
    }

    fun loadImageSimply(
        context: Context,
        url: String,
        iv: ImageView,
        placeHolderId: Int = R.mipmap.ic_no_data
    ) {
        loadImage(context, url, iv, placeHolderId = placeHolderId)
    }

    fun loadImageRound(
        context: Context, url: String, iv: ImageView,
        round: Int,
        placeHolderId: Int = -1
    ) {
        val options = RequestOptions.bitmapTransform(RoundedCorners(round))
        // isCenterCrop keeps its default of true, so centerCrop is set before the rounded-corner
        // options are applied.
        loadImage(context, url, iv, placeHolderId = placeHolderId, option = options)
    }

    fun loadImageRound(
        context: Context, url: String, iv: ImageView,
        leftTop: Float = 8f,
        rightTop: Float = 50f,
        rightBottom: Float = 8f,
        leftBottom: Float = 8f,
        placeHolderId: Int = -1
    ) {
        val options = RequestOptions.bitmapTransform(
            RoundCorner(
                context,
                leftTop,
                rightTop,
                rightBottom,
                leftBottom
            )
        )
        loadImage(context, url, iv, placeHolderId = placeHolderId, option = options)
    }

    fun loadImageCircle(context: Context, url: String, iv: ImageView, placeHolderId: Int = -1) {
        // Passes isCircle as true and isCenterCrop as false, so only the circle crop is requested.
        loadImage(context, url, iv, true, false, placeHolderId = placeHolderId)
    }
}
