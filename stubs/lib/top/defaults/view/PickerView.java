/*
 * Stand-in for top.defaults.view.PickerView (PickerView library, served by no registry here).
 * Written for this app's callers: a vertical wheel of text items. The selected item sits in the
 * middle between two lines; dragging or flinging scrolls the list, which comes to rest on an item.
 */
package top.defaults.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.OverScroller;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws a wheel that does not wrap around, with fixed sizes: 44 dp rows, 18 sp text and five rows
 * of height, and it reads no XML attributes. A single pixel offset decides which item is selected,
 * by rounding to the nearest row. Drags move that offset directly, a fast release hands it to an
 * OverScroller fling, and setSelectedItemPosition sets it outright. A slow release, or a fling
 * that stops between rows, ends with a 150 ms scroll to the nearest row.
 */
public class PickerView extends View {
    /** An entry of the wheel. */
    public interface PickerItem {
        String getText();
    }

    private static final int VISIBLE_ITEMS = 5;

    private final List<PickerItem> items = new ArrayList<>();
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int itemHeight;
    private final float textSize;
    private final OverScroller scroller;
    private final int minFlingVelocity;
    private final int maxFlingVelocity;
    private VelocityTracker velocityTracker;

    /** Scroll in pixels: item i is centred when offset == i * itemHeight. */
    private float offset;
    private float lastY;

    public PickerView(Context context) {
        this(context, null);
    }

    public PickerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        itemHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 44,
                getResources().getDisplayMetrics());
        textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18,
                getResources().getDisplayMetrics());
        textPaint.setTextAlign(Paint.Align.CENTER);
        linePaint.setColor(Color.LTGRAY);
        linePaint.setStrokeWidth(getResources().getDisplayMetrics().density);
        scroller = new OverScroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
    }

    /** Shows these items (kept in a copy) and selects the first. */
    public void setItems(List<? extends PickerItem> newItems) {
        items.clear();
        if (newItems != null) {
            items.addAll(newItems);
        }
        scroller.forceFinished(true);
        offset = 0;
        invalidate();
    }

    public int getSelectedItemPosition() {
        if (items.isEmpty()) {
            return -1;
        }
        return Math.max(0, Math.min(items.size() - 1, Math.round(offset / itemHeight)));
    }

    /** Moves the wheel to the item at position (clamped to the list). */
    public void setSelectedItemPosition(int position) {
        if (items.isEmpty()) {
            return;
        }
        scroller.forceFinished(true);
        offset = Math.max(0, Math.min(items.size() - 1, position)) * itemHeight;
        invalidate();
    }

    /** The selected item as the given type, or null when there are no items. */
    public <T extends PickerItem> T getSelectedItem(Class<T> type) {
        int position = getSelectedItemPosition();
        return position < 0 ? null : type.cast(items.get(position));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = resolveSize(itemHeight * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom(),
                heightMeasureSpec);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerX = (getPaddingLeft() + getWidth() - getPaddingRight()) / 2f;
        float centerY = (getPaddingTop() + getHeight() - getPaddingBottom()) / 2f;
        canvas.drawLine(getPaddingLeft(), centerY - itemHeight / 2f,
                getWidth() - getPaddingRight(), centerY - itemHeight / 2f, linePaint);
        canvas.drawLine(getPaddingLeft(), centerY + itemHeight / 2f,
                getWidth() - getPaddingRight(), centerY + itemHeight / 2f, linePaint);
        int selected = getSelectedItemPosition();
        for (int i = 0; i < items.size(); i++) {
            float y = centerY + i * itemHeight - offset;
            if (y < -itemHeight || y > getHeight() + itemHeight) {
                continue;
            }
            boolean isSelected = i == selected;
            textPaint.setTextSize(isSelected ? textSize : textSize * 0.85f);
            textPaint.setColor(isSelected ? Color.BLACK : Color.GRAY);
            float baseline = y - (textPaint.descent() + textPaint.ascent()) / 2f;
            String text = items.get(i).getText();
            canvas.drawText(text == null ? "" : text, centerX, baseline, textPaint);
        }
    }

    private float maxOffset() {
        return Math.max(0, items.size() - 1) * itemHeight;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (items.isEmpty()) {
            return false;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                scroller.forceFinished(true);
                lastY = event.getY();
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                offset = Math.max(0, Math.min(maxOffset(), offset - (event.getY() - lastY)));
                lastY = event.getY();
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                float velocity = velocityTracker.getYVelocity();
                velocityTracker.recycle();
                velocityTracker = null;
                if (Math.abs(velocity) > minFlingVelocity) {
                    scroller.fling(0, (int) offset, 0, (int) -velocity, 0, 0, 0, (int) maxOffset());
                    postInvalidateOnAnimation();
                } else {
                    snap();
                }
                return true;
            default:
                return true;
        }
    }

    /** Scrolls smoothly to centre the nearest item. */
    private void snap() {
        int target = getSelectedItemPosition() * itemHeight;
        scroller.startScroll(0, (int) offset, 0, target - (int) offset, 150);
        postInvalidateOnAnimation();
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            offset = scroller.getCurrY();
            if (scroller.isFinished() && offset % itemHeight != 0) {
                snap();
            }
            postInvalidateOnAnimation();
        }
    }
}
