package org.bridato.gyfc.widget.indicator

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Typeface
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager
import net.lucode.hackware.magicindicator.IPagerNavigator

/**
 * Row of title tabs for a MagicIndicator. The selected title is bold, dark and selectedTextSize
 * sp on the selectedColor background; the others are grey, normalTextSize sp on normalColor. With
 * showIndicator a short gold line under the selected title follows the pager while it scrolls.
 * In adjust mode the tabs share the width equally; otherwise they keep their own width and the
 * row scrolls to keep the selected tab in view. Tapping a tab moves the pager to that page
 * (smoothly when smoothScroll) and then calls onTabClick with its index.
 */
@SuppressLint("ViewConstructor")
class LinePagerNavigator(
    context: Context,
    titles: List<String>,
    private val viewPager: ViewPager,
    private val smoothScroll: Boolean,
    private val normalTextSize: Int = 14,
    private val selectedTextSize: Int = 16,
    private val showIndicator: Boolean = false,
    @ColorRes normalColor: Int = android.R.color.transparent,
    @ColorRes selectedColor: Int = android.R.color.transparent,
    private val isAdjustMode: Boolean = false,
    private val onTabClick: (Int) -> Unit = {}
) : FrameLayout(context), IPagerNavigator {

    private val density = resources.displayMetrics.density

    private val normalBgColor = ContextCompat.getColor(context, normalColor)

    private val selectedBgColor = ContextCompat.getColor(context, selectedColor)

    private val tabStrip = TabStrip(context)

    private val scrollView: HorizontalScrollView? =
        if (isAdjustMode) null else HorizontalScrollView(context)

    private var selectedIndex = -1

    init {
        titles.forEachIndexed { index, title ->
            val tab = TextView(context).apply {
                text = title
                gravity = Gravity.CENTER
                maxLines = 1
                val padding = (10 * density).toInt()
                setPadding(padding, 0, padding, 0)
                setOnClickListener {
                    viewPager.setCurrentItem(index, smoothScroll)
                    onTabClick(index)
                }
            }
            val params = if (isAdjustMode) {
                LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f)
            } else {
                LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT)
            }
            tabStrip.addView(tab, params)
        }
        val matchParent = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        if (scrollView == null) {
            addView(tabStrip, matchParent)
        } else {
            scrollView.isHorizontalScrollBarEnabled = false
            scrollView.isFillViewport = true
            scrollView.addView(tabStrip, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT))
            addView(scrollView, matchParent)
        }
        select(viewPager.currentItem)
    }

    private fun select(position: Int) {
        if (position == selectedIndex) return
        selectedIndex = position
        for (i in 0 until tabStrip.childCount) {
            val tab = tabStrip.getChildAt(i) as TextView
            val selected = i == position
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, (if (selected) selectedTextSize else normalTextSize).toFloat())
            tab.setTextColor(if (selected) Color.parseColor("#231815") else Color.parseColor("#999999"))
            tab.typeface = if (selected) Typeface.DEFAULT_BOLD else Typeface.DEFAULT
            tab.setBackgroundColor(if (selected) selectedBgColor else normalBgColor)
        }
        tabStrip.moveLine(position, 0f)
        scrollToTab(position)
    }

    /**
     * Centres the tab in the scrolling row; waits for layout when the row is not measured yet.
     */
    private fun scrollToTab(position: Int) {
        val scroll = scrollView ?: return
        scroll.post {
            val tab = tabStrip.getChildAt(position) ?: return@post
            scroll.smoothScrollTo(tab.left + tab.width / 2 - scroll.width / 2, 0)
        }
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        tabStrip.moveLine(position, positionOffset)
    }

    override fun onPageSelected(position: Int) {
        select(position)
    }

    override fun onPageScrollStateChanged(state: Int) {
    }

    /**
     * The tab row; it draws the indicator line over its bottom edge after the tabs.
     */
    private inner class TabStrip(context: Context) : LinearLayout(context) {

        private val linePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.parseColor("#DEC563") }

        private val lineWidth = 20 * density

        private val lineHeight = 3 * density

        private val lineRect = RectF()

        private var linePosition = 0

        private var lineOffset = 0f

        init {
            orientation = HORIZONTAL
        }

        fun moveLine(position: Int, offset: Float) {
            linePosition = position
            lineOffset = offset
            invalidate()
        }

        override fun dispatchDraw(canvas: Canvas) {
            super.dispatchDraw(canvas)
            if (!showIndicator) return
            val current = getChildAt(linePosition) ?: return
            val next = getChildAt(linePosition + 1) ?: current
            val currentCenter = (current.left + current.right) / 2f
            val nextCenter = (next.left + next.right) / 2f
            val center = currentCenter + (nextCenter - currentCenter) * lineOffset
            lineRect.set(center - lineWidth / 2, height - lineHeight, center + lineWidth / 2, height.toFloat())
            canvas.drawRoundRect(lineRect, lineHeight / 2, lineHeight / 2, linePaint)
        }
    }
}
