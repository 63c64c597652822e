/*
 * Supplies a palette of 20 hex colour strings and factories for ColorMatrixColorFilter effects.
 * Each effect property builds a new matrix and filter on every access. Each matrix row gives one
 * output channel (R, G, B, A) as a weighted sum of the input channels plus an offset on the 0 to
 * 255 scale, and the final result is clamped to that range.
 */
package ru.ixsarix.lib

import android.graphics.Color
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter

class ColorFilter {
    companion object {

        val stdColors = arrayOf(
            "#FFFFFF",
            "#CCCCCC",
            "#888888",
            "#444444",
            "#000000",
            "#FF0000",
            "#800000",
            "#FFFF00",
            "#FF8000",
            "#808000",
            "#00FF00",
            "#008000",
            "#00FFFF",
            "#018786",
            "#008080",
            "#0000FF",
            "#000080",
            "#FF00FF",
            "#C000C0",
            "#800080"
        )

        /**
         * Each channel becomes 300 minus its input, so 200 maps to 100, and any input below 45
         * clamps to 255.
         */
        val invert : ColorMatrixColorFilter
            get() = ColorMatrixColorFilter(
                ColorMatrix(floatArrayOf(
                    -1f, 0f, 0f, 0f, 300f,
                    0f, -1f, 0f, 0f, 300f,
                    0f, 0f, -1f, 0f, 300f,
                    0f, 0f, 0f, 1f, 0f))
            )

        /**
         * The row sums differ: white yields red 294.5 and green 256.8, which clamp to 255, and
         * blue 188.9, after the -50 offset.
         */
        val sepia : ColorMatrixColorFilter get() {
            val rr = 0.393f; val rg = 0.769f; val rb = 0.189f
            val gr = 0.349f; val gg = 0.686f; val gb = 0.168f
            val br = 0.272f; val bg = 0.534f; val bb = 0.131f
            return ColorMatrixColorFilter(
                ColorMatrix(floatArrayOf(
                    rr, rg, rb, 0f, -50f,
                    gr, gg, gb, 0f, -50f,
                    br, bg, bb, 0f, -50f,
                    0f, 0f, 0f, 1f, 0f))
            )
        }

        /**
         * The three rows are identical and their weights sum to 1, so white stays white and pure
         * red 255 becomes grey 54.
         */
        val grayscale : ColorMatrixColorFilter get() {
            val rr = 0.2126f; val rg = 0.7152f; val rb = 0.0722f
            val gr = 0.2126f; val gg = 0.7152f; val gb = 0.0722f
            val br = 0.2126f; val bg = 0.7152f; val bb = 0.0722f
            return ColorMatrixColorFilter(
                ColorMatrix(floatArrayOf(
                    rr, rg, rb, 0f, 0f,
                    gr, gg, gb, 0f, 0f,
                    br, bg, bb, 0f, 0f,
                    0f, 0f, 0f, 1f, 0f))
            )
        }

        val dim : ColorMatrixColorFilter get() {
            // scale and offset applied equally to each colour channel
            val s = 1.0956001f
            // Input 255 gives about 195, and any input at or below about 77 clamps to 0.
            val b = -84.15001f
            return ColorMatrixColorFilter(
                ColorMatrix(floatArrayOf(
                    s, 0f, 0f, 0f, b,
                    0f, s, 0f, 0f, b,
                    0f, 0f, s, 0f, b,
                    0f, 0f, 0f, 1f, 0f))
            )
        }

        val gray : ColorMatrixColorFilter get() {

            // This inverts each channel to 255 minus its value and is applied first, through the
            // preConcat chain below.
            val m = ColorMatrix(floatArrayOf(
                -1f, 0f, 0f, 0f, 255f,
                0f, -1f, 0f, 0f, 255f,
                0f, 0f, -1f, 0f, 255f,
                0f, 0f, 0f, 1f, 0f))

            val rgb = Color.parseColor("#FF2A2A2A")
            val r = (255f - Color.red(rgb)) / 255f
            val g = (255f - Color.green(rgb)) / 255f
            val b = (255f - Color.blue(rgb)) / 255f
            // This sums the inverted channels into one grey value, and its alpha row forces alpha
            // to 255 whatever the input.
            val m2 = ColorMatrix(floatArrayOf(
                r, g, b, 0f, 0f,
                r, g, b, 0f, 0f,
                r, g, b, 0f, 0f,
                0f, 0f, 0f, 0f, 255f))

            // preConcat applies m before m2; the chained matrices are multiplied rather than
            // applied one after another, so intermediate values are not clamped.
            m2.preConcat(m)

            val rr = Color.red(rgb).toFloat()
            val gg = Color.green(rgb).toFloat()
            val bb = Color.blue(rgb).toFloat()

            val m3 = ColorMatrix(floatArrayOf(
                rr / 255f, 0f, 0f, 0f, 0f,
                0f, gg / 255f, 0f, 0f, 0f,
                0f, 0f, bb / 255f, 0f, 0f,
                0f, 0f, 0f, 1f, 0f))

            m3.preConcat(m2)

            // With red, green and blue all 42, r is about 0.835 and a is about 0.587, while c
            // makes the offset about 29.7.
            val a = (1f - (rr / 255f * r + gg / 255f * g + bb / 255f * b))
            val c = 1f - a * 0.5f

            val m4 = ColorMatrix(floatArrayOf(
                a, 0f, 0f, 0f, rr * c,
                0f, a, 0f, 0f, gg * c,
                0f, 0f, a, 0f, bb * c,
                0f, 0f, 0f, 1f, 0f))

            // Traced through the chain, black ends near 91 and white near 30.
            m4.preConcat(m3)

            return ColorMatrixColorFilter(m4)
        }
    }
}
