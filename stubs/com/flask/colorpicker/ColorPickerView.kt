// Stand-in for the colour picker library com.flask.colorpicker, which no served registry has. Only
// what SetupActivity uses: a wheel of `density` colours that selects the colour under a touch.
package com.flask.colorpicker

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.view.MotionEvent
import android.view.View
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.roundToInt
import kotlin.math.sin

fun interface OnColorSelectedListener {
    fun onColorSelected(selectedColor: Int)
}

class ColorPickerView(context: Context) : View(context) {

    /** Only the flower wheel is drawn here. */
    enum class WHEEL_TYPE { FLOWER }

    var density = 10
    var selectedColor = Color.WHITE
    var onColorSelectedListener: OnColorSelectedListener? = null

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    /** Colour i of the wheel: its hue is i / density of the full circle, starting on the right. */
    private fun colorAt(index: Int) = Color.HSVToColor(floatArrayOf(360f * index / density, 1f, 1f))

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val size = MeasureSpec.getSize(widthMeasureSpec)
        setMeasuredDimension(size, size)
    }

    override fun onDraw(canvas: Canvas) {
        val centre = width / 2f
        val dotRadius = centre / 6
        for (index in 0 until density) {
            val angle = 2 * Math.PI * index / density
            paint.color = colorAt(index)
            canvas.drawCircle(centre + (centre - dotRadius) * cos(angle).toFloat(),
                    centre + (centre - dotRadius) * sin(angle).toFloat(), dotRadius, paint)
        }
        // The selected colour fills the middle of the wheel.
        paint.color = selectedColor
        canvas.drawCircle(centre, centre, centre / 3, paint)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val degrees = Math.toDegrees(atan2(event.y - height / 2.0, event.x - width / 2.0))
        selectedColor = colorAt((degrees * density / 360).roundToInt().mod(density))
        onColorSelectedListener?.onColorSelected(selectedColor)
        invalidate()
        return true
    }
}
