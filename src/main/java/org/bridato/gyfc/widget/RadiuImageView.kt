package org.bridato.gyfc.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

/**
 * ImageView whose four corners are cut round by clipping the canvas to a rounded rectangle before
 * the image is drawn. The radius is a fixed 6dp.
 */
class RadiuImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    private val mRadius = 6 * resources.displayMetrics.density

    private val mPath = Path()

    private val mRect = RectF()

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        mRect.set(0f, 0f, w.toFloat(), h.toFloat())
        mPath.reset()
        mPath.addRoundRect(mRect, mRadius, mRadius, Path.Direction.CW)
    }

    override fun onDraw(canvas: Canvas) {
        val save = canvas.save()
        canvas.clipPath(mPath)
        super.onDraw(canvas)
        canvas.restoreToCount(save)
    }
}
