// Stand-in for com.github.dhaval2404:colorpicker (see MaterialColorPickerDialog.kt): the swatches'
// shape, with the spelling the app uses.
package com.github.dhaval2404.colorpicker.model

enum class ColorShape { SQAURE }
