/*
 * Shows a looping banner of caller-built views with a row of dot indicators and optional timed
 * auto-advance. Each call to setViews builds a fresh ViewPager and indicator row. It hands the
 * views to an adapter that reports Integer.MAX_VALUE pages and maps each page to views[position %
 * size], and it starts the pager near the middle of that range so it can be swiped both ways. A
 * page-change listener keeps currentPosition and the selected dot in step, while a Handler message
 * loop advances the pager every autoPlayDuration ms. Touch, attach/detach and window visibility
 * pause and resume that loop, and a reflected scroller fixes the page animation length.
 */
package org.bridato.gyfc.widget

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.os.Handler
import android.os.Message
import android.os.Parcel
import android.os.Parcelable
import android.util.AttributeSet
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.Interpolator
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Scroller

import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import org.bridato.gyfc.R

import kotlin.math.abs

/**
 * 轮播静态图
 */
class BannerPagerLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    RelativeLayout(context, attrs, defStyleAttr) {

    /**
     * Null until the first setViews with a non-zero count. Each such call removes the old pager
     * and adds a new one, so references kept by callers go stale.
     */
    var pager: ViewPager? = null
        private set
    /**
     * Message code for the auto-play loop; the handler ignores any other code.
     */
    private var waitAutoWhat = 1000
    private var indicatorContainer: LinearLayout? = null
    /**
     * Number of views handed to the adapter, which is 4 when the caller supplies two views; used
     * as the modulus for page positions.
     */
    var itemCount = 0
    /**
     * Raw pager position, a large number such as 1073741820, not an index into the caller's data;
     * posToTrueIndex converts it.
     */
    private var currentPosition = 0
    private var isAutoPlay = true
    /** The auto play flag from the layout, restored when a later setViews has several views. */
    private var isStyledAutoPlay = true
    private var selectedIndicatorColor = Color.RED
    private var unSelectedIndicatorColor = -0x77777778
    private var indicatorShape = Shape.Oval
    private var indicatorRadius: Float = 0f
    /**
     * Indicator sizes, spacing and margin are in pixels: the layout values come from getDimension,
     * while these defaults are raw pixel counts.
     */
    private var selectedIndicatorHeight = 6
    private var selectedIndicatorWidth = 6
    private var unSelectedIndicatorHeight = 6
    private var unSelectedIndicatorWidth = 6
    private var indicatorPosition = Position.CenterBottom
    /**
     * Delay in milliseconds between automatic page advances. It is read on each send, so a change
     * applies from the next queued message.
     */
    var autoPlayDuration = 4000
    /**
     * Page animation length in milliseconds, forced onto every scroll by FixedSpeedScroller.
     */
    private var scrollDuration = 900
    private var indicatorSpace = 3
    private var indicatorMargin = 10
    private var unSelectedDrawable: Drawable? = null
    private var selectedDrawable: Drawable? = null
    /**
     * When false, TouchViewPager swallows all touches and only reports taps.
     */
    private var enableTouchScroll = true
    /**
     * Count passed by the caller to setViews. posToTrueIndex picks its mapping from this value,
     * unlike itemCount, which may be larger.
     */
    private var outsideViewCount = 0

    private var onBannerItemClickListener: OnBannerItemClickListener? = null

    /**
     * Each handled message moves one page forward with animation and posts the next message, so a
     * single queued message keeps the loop going. Once isAutoPlay is false, a pending message does
     * nothing and the loop ends. Handler() binds to the looper of the thread that builds the view.
     */
    private val mHandler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if (msg.what == waitAutoWhat && pager != null && isAutoPlay) {
                pager!!.setCurrentItem(pager!!.currentItem + 1, true)
                sendEmptyMessageDelayed(waitAutoWhat, autoPlayDuration.toLong())
            }
        }
    }

    /**
     * Resumes the loop when attached. Paired with onDetachedFromWindow, this stops messages from
     * being posted for a view that is no longer in a window.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        startAutoPlay()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        stopAutoPlay()
    }

    init {
        init(attrs, defStyleAttr)
    }

    /**
     * Reads the styled attributes, then builds the two indicator drawables that switchIndicator
     * later swaps between.
     */
    private fun init(attrs: AttributeSet?, defStyle: Int) {
        val array = context.obtainStyledAttributes(attrs, R.styleable.BannerLayoutStyle, defStyle, 0)

        selectedIndicatorColor = array.getColor(R.styleable.BannerLayoutStyle_selectedIndicatorColor, selectedIndicatorColor)
        unSelectedIndicatorColor = array.getColor(R.styleable.BannerLayoutStyle_unSelectedIndicatorColor, unSelectedIndicatorColor)
        val shapeValue = array.getInt(R.styleable.BannerLayoutStyle_indicatorShape, Shape.Oval.ordinal)
        // An out-of-range enum value matches nothing and leaves the Oval default.
        for (s in Shape.values()) {
            if (s.ordinal == shapeValue) {
                indicatorShape = s
                break
            }
        }
        selectedIndicatorHeight = array.getDimension(R.styleable.BannerLayoutStyle_selectedIndicatorHeight, selectedIndicatorHeight.toFloat()).toInt()
        selectedIndicatorWidth = array.getDimension(R.styleable.BannerLayoutStyle_selectedIndicatorWidth, selectedIndicatorWidth.toFloat()).toInt()
        unSelectedIndicatorHeight = array.getDimension(R.styleable.BannerLayoutStyle_unSelectedIndicatorHeight, unSelectedIndicatorHeight.toFloat()).toInt()
        unSelectedIndicatorWidth = array.getDimension(R.styleable.BannerLayoutStyle_unSelectedIndicatorWidth, unSelectedIndicatorWidth.toFloat()).toInt()
        val positionValue = array.getInt(R.styleable.BannerLayoutStyle_indicatorPosition, Position.CenterBottom.ordinal)
        // Same fallback: an unknown value keeps CenterBottom.
        for (p in Position.values()) {
            if (positionValue == p.ordinal) {
                indicatorPosition = p
            }
        }
        indicatorSpace = array.getDimension(R.styleable.BannerLayoutStyle_indicatorSpace, indicatorSpace.toFloat()).toInt()
        indicatorMargin = array.getDimension(R.styleable.BannerLayoutStyle_indicatorMargin, indicatorMargin.toFloat()).toInt()
        indicatorRadius = array.getDimension(R.styleable.BannerLayoutStyle_indicatorRadius, indicatorRadius)
        autoPlayDuration = array.getInt(R.styleable.BannerLayoutStyle_autoPlayDuration, autoPlayDuration)
        scrollDuration = array.getInt(R.styleable.BannerLayoutStyle_scrollDuration, scrollDuration)
        // auto play flag
        isAutoPlay = array.getBoolean(R.styleable.BannerLayoutStyle_isAutoPlay, isAutoPlay)
        isStyledAutoPlay = isAutoPlay
        array.recycle()

        val unSelectedSelectDrawable = GradientDrawable()
        val selectDrawable = GradientDrawable()
        // Corner radius applies only to rectangles; ovals ignore indicatorRadius.
        when (indicatorShape) {
            Shape.Rect -> {
                unSelectedSelectDrawable.shape = GradientDrawable.RECTANGLE
                selectDrawable.shape = GradientDrawable.RECTANGLE
                unSelectedSelectDrawable.cornerRadius = indicatorRadius
                selectDrawable.cornerRadius = indicatorRadius
            }
            Shape.Oval -> {
                unSelectedSelectDrawable.shape = GradientDrawable.OVAL
                selectDrawable.shape = GradientDrawable.OVAL
            }
        }
        unSelectedSelectDrawable.setColor(unSelectedIndicatorColor)
        unSelectedSelectDrawable.setSize(unSelectedIndicatorWidth, unSelectedIndicatorHeight)

        // setSize gives the dot its intrinsic size, which the WRAP_CONTENT ImageView uses. The
        // same drawable object is set on every unselected dot.
        unSelectedDrawable = LayerDrawable(arrayOf<Drawable>(unSelectedSelectDrawable))

        selectDrawable.setColor(selectedIndicatorColor)
        selectDrawable.setSize(selectedIndicatorWidth, selectedIndicatorHeight)

        selectedDrawable = LayerDrawable(arrayOf<Drawable>(selectDrawable))
    }

    /**
     * Replaces the whole banner. Views are built through viewCreater, which receives the data
     * index; in two-view mode it is asked for each index twice, and distinct instances are what
     * give the four separate pages. A zero count only empties the current pager and dots and
     * returns, leaving itemCount and the other state unchanged.
     */
    fun setViews(viewCount: Int, viewCreater: (Int) -> View) {
        val views = ArrayList<View>()

        if (viewCount == 0) {
            pager?.removeAllViews()
            indicatorContainer?.removeAllViews()
            return
        }

        outsideViewCount = viewCount
        // Several views swipe and auto play again after an earlier call with one view.
        if (viewCount > 1) {
            enableTouchScroll(true)
            setAutoPlay(isStyledAutoPlay)
        }

        // With one view, swiping and auto-play are turned off and the single page sits at position
        // 0.
        when (viewCount) {
            1 -> {
                enableTouchScroll(false)
                setAutoPlay(false)
                views.add(viewCreater(0))
            }
            // Two views are wrapped as four, ordered 0,1,0,1 by data index, so page p shows data
            // index p % 2. Positions p-1, p and p+1 then always hold three different View objects,
            // since a View can sit in only one parent at a time. The tag records the data index.
            2 -> {
                val view1 = viewCreater(1).apply {
                    tag = 1
                }
                val view2 = viewCreater(0).apply {
                    tag = 0
                }
                val view3 = viewCreater(1).apply {
                    tag = 1
                }
                val view4 = viewCreater(0).apply {
                    tag = 0
                }
                views.add(view4)
                views.add(view3)
                views.add(view2)
                views.add(view1)
            }
            else -> {
                for (i in 0 until viewCount) {
                    val view = viewCreater(i).apply {
                        tag = i
                    }
                    views.add(view)
                }
            }
        }

        // The click reports the data index of the current pager position, not the tag of the
        // clicked view.
        for (v in views) {
            v.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    if (onBannerItemClickListener != null) {
                        onBannerItemClickListener!!.onItemClick(posToTrueIndex(currentPosition))
                    }
                }
            })
        }
        itemCount = views.size

        // A fresh pager is made on each call, so the old adapter pages and page-change listener
        // are discarded with it.
        if (pager != null) {
            this.removeView(pager)
        }
        pager = TouchViewPager(context)
        super.addView(pager)
        // Must follow the new pager's creation, since it reaches into that pager by reflection.
        setSliderTransformDuration(scrollDuration)

        if (indicatorContainer != null) {
            super.removeView(indicatorContainer)
        }
        indicatorContainer = LinearLayout(context)
        indicatorContainer!!.gravity = Gravity.CENTER_VERTICAL
        val params = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        when (indicatorPosition) {
            Position.CenterBottom -> {
                params.addRule(RelativeLayout.CENTER_HORIZONTAL)
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
            }
            Position.CenterTop -> {
                params.addRule(RelativeLayout.CENTER_HORIZONTAL)
                params.addRule(RelativeLayout.ALIGN_PARENT_TOP)
            }
            Position.LeftBottom -> {
                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT)
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
            }
            Position.LeftTop -> {
                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT)
                params.addRule(RelativeLayout.ALIGN_PARENT_TOP)
            }
            Position.RightBottom -> {
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
            }
            Position.RightTop -> {
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
                params.addRule(RelativeLayout.ALIGN_PARENT_TOP)
            }
        }
        params.setMargins(indicatorMargin, indicatorMargin, indicatorMargin, indicatorMargin)
        super.addView(indicatorContainer, params)
        // One dot per caller view, so two views give two dots even though the adapter holds four.
        indicatorContainer?.removeAllViews()
        for (i in 0 until viewCount) {
            val indicator = ImageView(context)
            indicator.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            indicator.setPadding(indicatorSpace, indicatorSpace, indicatorSpace,
                indicatorSpace)
            indicator.setImageDrawable(unSelectedDrawable)
            indicatorContainer!!.addView(indicator)
        }
        // A single view hides the dots, but INVISIBLE still keeps their space in the layout.
        if (viewCount <= 1) {
            indicatorContainer?.visibility = View.INVISIBLE
        } else {
            indicatorContainer?.visibility = View.VISIBLE
        }

        val pagerAdapter = LoopPagerAdapter(views)
        pager!!.adapter = pagerAdapter

        // Start near the middle of the Int range, rounded down to a multiple of itemCount so the
        // first page is data index 0. With 4 views, 1073741823 % 4 = 3 gives 1073741820; with 3
        // views the remainder is 0. viewCount must be at least 1 here, since a negative count
        // leaves itemCount at 0 and this modulo would throw.
        val startItem = 0x3FFFFFFF - 0x3FFFFFFF % itemCount
        currentPosition = if (viewCount == 1) 0 else startItem

        pager!!.currentItem = currentPosition
        switchIndicator(currentPosition % itemCount)
        // Keeps currentPosition and the selected dot in step for swipes and auto-play alike.
        pager!!.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                currentPosition = position
                val vpos = posToTrueIndex(currentPosition)
                switchIndicator(vpos)
            }
        })
        if (isAutoPlay) {
            startAutoPlay()
        }
    }

    /**
     * Maps a raw pager position to the caller's data index. One view always gives 0, and two views
     * use % 2 because the four pages repeat 0,1,0,1. Any other count uses % itemCount; for
     * example, 1073741825 with 3 views gives 2.
     */
    fun posToTrueIndex(position: Int): Int {
        var vpos = position
        if (outsideViewCount == 1) { // 一张为0
            vpos = 0
        } else if (outsideViewCount == 2) {
            vpos = vpos % 2
        } else {
            vpos = vpos % itemCount
        }
        return vpos
    }

    /**
     * Swaps ViewPager's private scroller field for a FixedSpeedScroller so smooth page changes
     * take duration ms. Any reflection failure is printed and the default scroller stays; a null
     * pager throws inside the try and is caught the same way.
     */
    fun setSliderTransformDuration(duration: Int) {
        try {
            val scrollerField = ViewPager::class.java.getDeclaredField("mScroller")
            scrollerField.isAccessible = true
            val scroller = FixedSpeedScroller(this, pager!!.context,
                null, duration)
            scrollerField.set(pager, scroller)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Clears any queued message first, so repeated calls never leave two loops running at once.
     */
    fun startAutoPlay() {
        stopAutoPlay()
        if (isAutoPlay) {
            mHandler.sendEmptyMessageDelayed(waitAutoWhat, autoPlayDuration.toLong())
        }
    }

    /**
     * Pauses while the window is hidden and resumes when it shows again.
     */
    override fun onWindowVisibilityChanged(visibility: Int) {
        super.onWindowVisibilityChanged(visibility)
        if (visibility == View.VISIBLE) {
            startAutoPlay()
        } else {
            stopAutoPlay()
        }
    }

    /**
     * Messages are only removed while isAutoPlay is true; when it is false, the handler already
     * ignores them.
     */
    fun stopAutoPlay() {
        if (pager != null) pager!!.setCurrentItem(pager!!.currentItem, false)
        if (isAutoPlay) {
            mHandler.removeMessages(waitAutoWhat)
            if (pager != null) pager!!.setCurrentItem(pager!!.currentItem, false)
        }
    }

    /**
     * Only stores the flag. A running loop stops at its next message, and a new loop starts only
     * through startAutoPlay or setViews.
     */
    fun setAutoPlay(autoPlay: Boolean) {
        isAutoPlay = autoPlay
    }

    /**
     * Read by TouchViewPager on every event, so the change takes effect immediately.
     */
    fun enableTouchScroll(touchScroll: Boolean) {
        enableTouchScroll = touchScroll
    }

    /**
     * Pauses on finger down and restarts the full delay on up or cancel, so a page is not
     * auto-advanced during a touch. The event is still passed on unchanged.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        when (ev.action) {
            MotionEvent.ACTION_DOWN -> stopAutoPlay()
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> startAutoPlay()
        }
        return super.dispatchTouchEvent(ev)
    }

    /**
     * Takes a data index, and a value outside the dot range leaves every dot unselected. It needs
     * indicatorContainer, which exists only after setViews has built it.
     */
    private fun switchIndicator(currentPosition: Int) {
        for (i in 0 until indicatorContainer!!.childCount) {
            val iv = indicatorContainer!!.getChildAt(i) as ImageView
            if (i == currentPosition) {
                iv.setImageDrawable(selectedDrawable)
            } else {
                iv.setImageDrawable(unSelectedDrawable)
            }
        }
    }

    fun setOnBannerItemClickListener(onBannerItemClickListener: OnBannerItemClickListener) {
        this.onBannerItemClickListener = onBannerItemClickListener
    }

    /**
     * Only the raw position field is restored here, then layout is requested. The cast requires
     * the state to come from onSaveInstanceState below.
     */
    override fun onRestoreInstanceState(state: Parcelable) {
        val savedState = state as SavedState
        super.onRestoreInstanceState(savedState.superState)
        this.currentPosition = savedState.currentPosition
        requestLayout()
    }

    override fun onSaveInstanceState(): Parcelable? {
        val superState = super.onSaveInstanceState()
        val savedState = SavedState(superState)
        savedState.currentPosition = this.currentPosition
        return savedState
    }

    /**
     * Indicator shape
     */
    internal enum class Shape {
        Rect, Oval,
    }

    /**
     * Indicator position
     */
    internal enum class Position {
        CenterBottom, RightBottom, LeftBottom, CenterTop, RightTop, LeftTop,
    }

    /**
     * Scroller used in place of ViewPager's own. Both startScroll overloads ignore the caller's
     * duration and use mDuration, which stays at 1000 ms when only the three-argument constructor
     * is used.
     */
    class FixedSpeedScroller(private val bannerLayout: BannerPagerLayout, context: Context, interpolator: Interpolator?) : Scroller(context, interpolator) {

        private var mDuration = 1000

        constructor(bannerLayout: BannerPagerLayout, context: Context, interpolator: Interpolator?,
                    duration: Int) : this(bannerLayout, context, interpolator) {
            mDuration = duration
        }


        override fun startScroll(startX: Int, startY: Int, dx: Int, dy: Int, duration: Int) {
            // Ignore received duration, use fixed one instead
            super.startScroll(startX, startY, dx, dy, mDuration)
        }

        override fun startScroll(startX: Int, startY: Int, dx: Int, dy: Int) {
            super.startScroll(startX, startY, dx, dy, mDuration)
        }
    }

    /**
     * Inner class, so it reads the layout's enableTouchScroll, currentPosition and listener
     * directly. With scrolling disabled, it claims every event and turns a down/up pair that moved
     * less than 10 px on both axes into an item click.
     */
    private inner class TouchViewPager(context: Context?) : ViewPager(context!!) {
        private var downx = 0f
        private var downy = 0f

        override fun onTouchEvent(ev: MotionEvent?): Boolean {
            if (enableTouchScroll) {
                return super.onTouchEvent(ev)
            } else {
                if (ev != null) {
                    if (ev.action == MotionEvent.ACTION_DOWN) {
                        downx = ev.x
                        downy = ev.y
                    } else if (ev.action == MotionEvent.ACTION_UP) {
                        if (abs(ev.x - downx) < 10 && abs(ev.y - downy) < 10) {
                            val vpos = posToTrueIndex(currentPosition)
                            onBannerItemClickListener?.onItemClick(vpos)
                        }
                    }
                    return true
                } else {
                    return true
                }
            }
        }

        /**
         * Returning true here while disabled keeps events from reaching the page views, so their
         * own click listeners do not fire; the tap is reported from this pager instead.
         */
        override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
            if (enableTouchScroll) {
                return super.onInterceptTouchEvent(ev)
            } else {
                if (ev != null) {
                    if (ev.action == MotionEvent.ACTION_DOWN) {
                        downx = ev.x
                        downy = ev.y
                    } else if (ev.action == MotionEvent.ACTION_UP) {
                        if (abs(ev.x - downx) < 10 && abs(ev.y - downy) < 10) {
                            val vpos = posToTrueIndex(currentPosition)
                            onBannerItemClickListener?.onItemClick(vpos)
                        }
                    }
                    return true
                } else {
                    return true
                }
            }
        }

    }

    /**
     * Adapter over a fixed list that presents it as an endless strip, with page positions wrapping
     * by % views.size.
     */
    private inner class LoopPagerAdapter(private var views: List<View>) : PagerAdapter() {

        fun updateData(nViews: List<View>) {
            this.views = nViews
            notifyDataSetChanged()
        }

        override fun getCount(): Int {
            return Integer.MAX_VALUE
        }

        override fun isViewFromObject(view: View, o: Any): Boolean {
            return view === o
        }

        /**
         * A view that is already a child of the pager is detached and re-added, since the same
         * list entry serves every position with the same remainder. An empty list yields a blank
         * placeholder view.
         */
        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val v: View
            if (this.views.isNotEmpty()) {
                v = this.views[position % views.size]
                // 此view可能之前已经loaded
                if (container == v.parent) {
                    container.removeView(v)
                }
                container.addView(v)
            } else {
                v = View(this@BannerPagerLayout.context)
            }
            return v
        }

        /**
         * Nothing is removed here, so views stay in the pager until instantiateItem re-adds them
         * or setViews replaces the pager.
         */
        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {}
    }

    /**
     * Carries currentPosition across a save/restore cycle. The read order in the parcel
     * constructor must match the write order in writeToParcel.
     */
    private class SavedState : View.BaseSavedState {
        internal var currentPosition = 0

        internal constructor(superState: Parcelable?) : super(superState)

        private constructor(parcel: Parcel) : super(parcel) {
            currentPosition = parcel.readInt()
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            super.writeToParcel(dest, flags)
            dest.writeInt(currentPosition)
        }

        /**
         * The CREATOR that the Parcelable contract looks up to rebuild this state from a parcel.
         */
        companion object CREATOR : Parcelable.Creator<SavedState> {
            override fun createFromParcel(parcel: Parcel): SavedState {
                return SavedState(parcel)
            }

            override fun newArray(size: Int): Array<SavedState?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Receives the caller's data index, as computed by posToTrueIndex.
     */
    interface OnBannerItemClickListener {
        fun onItemClick(position: Int)
    }
}
