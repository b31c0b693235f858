package org.bridato.gyfc.widget

import android.content.Context
import android.util.AttributeSet

/**
 * Vertical progress bar: a RoundRectBar whose gold fill rises from the bottom.
 */
class VerticalRoundRectBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RoundRectBar(context, attrs, defStyleAttr, vertical = true)
