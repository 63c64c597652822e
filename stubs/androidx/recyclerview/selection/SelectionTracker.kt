// Stand-in for androidx.recyclerview:recyclerview-selection, which no registry here serves: only the
// members the app calls, written from its callers. A tap on a row, found through the ItemDetailsLookup,
// selects that row's key; observers hear of each change and the changed rows are rebound.
package androidx.recyclerview.selection

import android.view.GestureDetector
import android.view.MotionEvent
import androidx.recyclerview.widget.RecyclerView

class SelectionTracker<K> private constructor(
    private val recyclerView: RecyclerView,
    private val keyProvider: ItemKeyProvider<K>,
    detailsLookup: ItemDetailsLookup<K>,
    private val predicate: SelectionPredicate<K>
) {
    private val keys = LinkedHashSet<K>()
    private val observers = mutableListOf<SelectionObserver<K>>()

    /** The selected keys (a live view). */
    val selection = Selection<K>(keys)

    init {
        val taps = GestureDetector(recyclerView.context, object : GestureDetector.SimpleOnGestureListener() {
            override fun onSingleTapUp(e: MotionEvent): Boolean {
                select(detailsLookup.getItemDetails(e)?.getSelectionKey() ?: return false)
                return true
            }
        })
        // Sees every touch on the list without taking it from the rows.
        recyclerView.addOnItemTouchListener(object : RecyclerView.SimpleOnItemTouchListener() {
            override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
                taps.onTouchEvent(e)
                return false
            }
        })
    }

    fun addObserver(observer: SelectionObserver<K>) {
        observers.add(observer)
    }

    fun hasSelection(): Boolean = keys.isNotEmpty()

    fun isSelected(key: K?): Boolean = key != null && key in keys

    /** Selects the key; a single-select predicate drops the keys selected before. */
    fun select(key: K): Boolean {
        if (key in keys) return false
        val changed = if (predicate.canSelectMultiple()) mutableListOf() else keys.toMutableList()
        keys.removeAll(changed)
        keys.add(key)
        changed.add(key)
        for (k in changed) {
            val position = keyProvider.getPosition(k)
            // A payload lets the item animator rebind the same holder.
            if (position != RecyclerView.NO_POSITION) recyclerView.adapter?.notifyItemChanged(position, "selection")
        }
        observers.forEach { it.onSelectionChanged() }
        return true
    }

    abstract class SelectionObserver<K> {
        open fun onSelectionChanged() {}
    }

    abstract class SelectionPredicate<K> {
        abstract fun canSelectMultiple(): Boolean
    }

    class Builder<K>(
        @Suppress("UNUSED_PARAMETER") selectionId: String,
        private val recyclerView: RecyclerView,
        private val keyProvider: ItemKeyProvider<K>,
        private val detailsLookup: ItemDetailsLookup<K>,
        @Suppress("UNUSED_PARAMETER") storage: StorageStrategy<K>
    ) {
        private var predicate: SelectionPredicate<K> = SelectionPredicates.createSelectSingleAnything()

        fun withSelectionPredicate(predicate: SelectionPredicate<K>): Builder<K> = apply { this.predicate = predicate }

        fun build(): SelectionTracker<K> = SelectionTracker(recyclerView, keyProvider, detailsLookup, predicate)
    }
}

class Selection<K> internal constructor(private val keys: Set<K>) : Iterable<K> {
    override fun iterator(): Iterator<K> = keys.iterator()

    override fun toString(): String = keys.toString()
}

object SelectionPredicates {
    fun <K> createSelectSingleAnything(): SelectionTracker.SelectionPredicate<K> =
        object : SelectionTracker.SelectionPredicate<K>() {
            override fun canSelectMultiple() = false
        }
}

/** The key type's storage; the app never saves or restores a tracker's state, so it holds nothing. */
class StorageStrategy<K> private constructor() {
    companion object {
        fun createLongStorage(): StorageStrategy<Long> = StorageStrategy()

        fun createStringStorage(): StorageStrategy<String> = StorageStrategy()
    }
}
