// Stand-in for com.github.dhaval2404:colorpicker (MaterialColorPickerDialog), which no registry here
// serves: only the calls the app makes. An AlertDialog shows the given colours as square swatches,
// the default one framed; a tap on a swatch closes it and hands that colour to the listener.
package com.github.dhaval2404.colorpicker

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.GridLayout
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import androidx.core.graphics.ColorUtils
import com.github.dhaval2404.colorpicker.model.ColorShape

class MaterialColorPickerDialog {
    class Builder(private val context: Context) {
        private var titleId = 0
        private var colors: Array<String> = emptyArray()
        private var defaultColor = ""
        private var listener: ((color: Int, colorHex: String) -> Unit)? = null

        fun setTitle(@StringRes title: Int): Builder = apply { titleId = title }

        /** Square, the one shape the app asks for, is the swatches' shape. */
        fun setColorShape(@Suppress("UNUSED_PARAMETER") shape: ColorShape): Builder = this

        /** Colours as "#RRGGBB" strings. */
        fun setColors(colors: Array<String>): Builder = apply { this.colors = colors }

        fun setDefaultColor(color: String): Builder = apply { defaultColor = color }

        fun setColorListener(listener: (color: Int, colorHex: String) -> Unit): Builder =
            apply { this.listener = listener }

        fun show() {
            val dp = context.resources.displayMetrics.density
            val grid = GridLayout(context).apply {
                columnCount = 5
                setPadding((16 * dp).toInt(), (16 * dp).toInt(), (16 * dp).toInt(), 0)
            }
            val dialog = AlertDialog.Builder(context).setTitle(titleId).setView(grid)
                .setNegativeButton(android.R.string.cancel, null).create()
            for (hex in colors) {
                val color = Color.parseColor(hex)
                val isDefault = hex.equals(defaultColor, ignoreCase = true)
                val swatch = View(context).apply {
                    contentDescription = hex
                    // A thin grey frame keeps light swatches visible; the default colour gets a
                    // thick frame that stands out from its own colour.
                    background = GradientDrawable().apply {
                        setColor(color)
                        if (isDefault) setStroke((4 * dp).toInt(),
                            if (ColorUtils.calculateLuminance(color) > 0.5) Color.BLACK else Color.WHITE)
                        else setStroke(dp.toInt().coerceAtLeast(1), Color.GRAY)
                    }
                    setOnClickListener {
                        dialog.dismiss()
                        listener?.invoke(color, hex)
                    }
                }
                grid.addView(swatch, GridLayout.LayoutParams().apply {
                    width = (48 * dp).toInt()
                    height = (48 * dp).toInt()
                    setMargins((4 * dp).toInt(), (4 * dp).toInt(), (4 * dp).toInt(), (4 * dp).toInt())
                })
            }
            dialog.show()
        }
    }
}
