// Stand-in for androidx.recyclerview:recyclerview-selection (see SelectionTracker.kt): tells the
// tracker which row, and so which key, a touch event is on.
package androidx.recyclerview.selection

import android.view.MotionEvent

abstract class ItemDetailsLookup<K> {
    /** The row under the event, or null when the event misses every row. */
    abstract fun getItemDetails(event: MotionEvent): ItemDetails<K>?

    abstract class ItemDetails<K> {
        abstract fun getPosition(): Int

        abstract fun getSelectionKey(): K?
    }
}
