/*
 * A Glide transformation that centre-crops the bitmap to the requested size. It then paints the
 * crop through a shader into a new ARGB bitmap, filling only a rounded rectangle whose four corner
 * radii are given in dp and scaled by the screen density. The four radii, together with a fixed
 * ID, make up its cache identity: updateDiskCacheKey, equals and hashCode all use them. Requests
 * with the same radii therefore count as the same transformation.
 */
package org.bridato.zhx.widget

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.graphics.Shader
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import com.bumptech.glide.load.resource.bitmap.TransformationUtils
import java.nio.ByteBuffer
import java.security.MessageDigest

/**
 * Glide transformation that centre-crops the bitmap to the target size and rounds each corner with
 * its own radius, given in dp. It replaces any earlier crop on the request, so it crops itself.
 */
class RoundCorner(
    context: Context,
    private val leftTop: Float,
    private val rightTop: Float,
    private val rightBottom: Float,
    private val leftBottom: Float
) : BitmapTransformation() {

    private val density = context.resources.displayMetrics.density

    override fun transform(
        pool: BitmapPool,
        toTransform: Bitmap,
        outWidth: Int,
        outHeight: Int
    ): Bitmap {
        val source = TransformationUtils.centerCrop(pool, toTransform, outWidth, outHeight)
        val result = pool.get(source.width, source.height, Bitmap.Config.ARGB_8888)
        // The corners outside the path are left unpainted, so the bitmap needs an alpha channel
        // for them.
        result.setHasAlpha(true)

        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        // The path covers exactly the source's bounds, so the CLAMP edge mode never actually
        // stretches any pixels.
        paint.shader = BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
        // Two values per corner, clockwise from the top left.
        val radii = floatArrayOf(
            leftTop, leftTop, rightTop, rightTop,
            rightBottom, rightBottom, leftBottom, leftBottom
        ).map { it * density }.toFloatArray()
        val path = Path()
        // After the map, each radius is in pixels; for example, 6dp at density 3 becomes 18px.
        path.addRoundRect(
            RectF(0f, 0f, source.width.toFloat(), source.height.toFloat()),
            radii,
            Path.Direction.CW
        )
        val canvas = Canvas(result)
        canvas.drawPath(path, paint)
        // Detaches the result from the canvas before it is handed back.
        canvas.setBitmap(null)
        // centerCrop can return the input itself; only a separate intermediate crop is given back
        // to the pool here.
        if (source !== toTransform) {
            pool.put(source)
        }
        return result
    }

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        // The fixed ID comes first, then the four radii as 16 bytes (four 4-byte floats) in the
        // same order as the constructor.
        messageDigest.update(ID_BYTES)
        messageDigest.update(
            ByteBuffer.allocate(16)
                .putFloat(leftTop).putFloat(rightTop).putFloat(rightBottom).putFloat(leftBottom)
                .array()
        )
    }

    override fun equals(other: Any?): Boolean =
        other is RoundCorner && other.leftTop == leftTop && other.rightTop == rightTop &&
                other.rightBottom == rightBottom && other.leftBottom == leftBottom

    /**
     * Uses the same fields as equals, so equal transformations get equal hash codes.
     */
    override fun hashCode(): Int {
        var result = ID.hashCode()
        result = 31 * result + leftTop.hashCode()
        result = 31 * result + rightTop.hashCode()
        result = 31 * result + rightBottom.hashCode()
        result = 31 * result + leftBottom.hashCode()
        return result
    }

    companion object {
        private const val ID = "org.bridato.zhx.widget.RoundCorner"
        private val ID_BYTES = ID.toByteArray(Charsets.UTF_8)
    }
}
