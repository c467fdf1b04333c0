// Stand-in for the colour picker library com.flask.colorpicker, which no served registry has. Only
// what SetupActivity uses: an AlertDialog around a ColorPickerView, whose OK hands on the colour.
package com.flask.colorpicker.builder

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import com.flask.colorpicker.ColorPickerView
import com.flask.colorpicker.OnColorSelectedListener

interface ColorPickerClickListener {
    fun onClick(d: DialogInterface, lastSelectedColor: Int, allColors: Array<Int>)
}

class ColorPickerDialogBuilder private constructor(context: Context) {
    private val builder = AlertDialog.Builder(context)
    private val pickerView = ColorPickerView(context)

    fun setTitle(titleResource: Int) = apply { builder.setTitle(titleResource) }

    fun initialColor(color: Int) = apply { pickerView.selectedColor = color }

    /** Only the flower wheel exists here. */
    fun wheelType(wheelType: ColorPickerView.WHEEL_TYPE) = this

    fun density(density: Int) = apply { pickerView.density = density }

    /** The wheel holds opaque colours only, so there is no alpha slider to show. */
    fun showAlphaSlider(showAlphaSlider: Boolean) = this

    fun setOnColorSelectedListener(listener: OnColorSelectedListener) = apply { pickerView.onColorSelectedListener = listener }

    fun setPositiveButton(text: String, onClickListener: ColorPickerClickListener) = apply {
        builder.setPositiveButton(text) { dialog, _ ->
            onClickListener.onClick(dialog, pickerView.selectedColor, arrayOf(pickerView.selectedColor))
        }
    }

    fun setNegativeButton(text: String, onClickListener: DialogInterface.OnClickListener) = apply { builder.setNegativeButton(text, onClickListener) }

    fun build(): AlertDialog = builder.setView(pickerView).create()

    companion object {
        fun with(context: Context) = ColorPickerDialogBuilder(context)
    }
}
