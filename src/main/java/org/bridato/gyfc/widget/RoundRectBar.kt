package org.bridato.gyfc.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

/**
 * Horizontal progress bar drawn as a rounded grey track with a rounded gold fill from the left, or,
 * when vertical, rising from the bottom. Progress is a percent; values outside 0..100 are clamped.
 */
open class RoundRectBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    private val vertical: Boolean = false
) : View(context, attrs, defStyleAttr) {

    private var mProgress = 0

    private val mTrackPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.parseColor("#EEEEEE") }

    private val mProgressPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.parseColor("#DEC563") }

    private val mRect = RectF()

    fun setProgress(progress: Int) {
        mProgress = progress.coerceIn(0, 100)
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val w = (width - paddingLeft - paddingRight).toFloat()
        val h = (height - paddingTop - paddingBottom).toFloat()
        if (w <= 0 || h <= 0) return
        val radius = (if (vertical) w else h) / 2
        mRect.set(paddingLeft.toFloat(), paddingTop.toFloat(), paddingLeft + w, paddingTop + h)
        canvas.drawRoundRect(mRect, radius, radius, mTrackPaint)
        if (mProgress > 0) {
            // The fill is never shorter than the bar is thick, so a small percent still shows round.
            if (vertical) mRect.top = mRect.bottom - maxOf(h * mProgress / 100, w.coerceAtMost(h))
            else mRect.right = paddingLeft + maxOf(w * mProgress / 100, h.coerceAtMost(w))
            canvas.drawRoundRect(mRect, radius, radius, mProgressPaint)
        }
    }
}
