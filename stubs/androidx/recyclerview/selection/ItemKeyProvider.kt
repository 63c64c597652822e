// Stand-in for androidx.recyclerview:recyclerview-selection (see SelectionTracker.kt): maps keys to
// adapter positions, so that the tracker can rebind the rows whose selection changes.
package androidx.recyclerview.selection

import androidx.recyclerview.widget.RecyclerView

/** The scope tells which rows the provider knows: all of them (mapped) or those laid out (cached). */
abstract class ItemKeyProvider<K>(@Suppress("UNUSED_PARAMETER") scope: Int) {
    abstract fun getKey(position: Int): K?

    /** RecyclerView.NO_POSITION when the key's row is not known. */
    abstract fun getPosition(key: K): Int

    companion object {
        const val SCOPE_MAPPED = 0
        const val SCOPE_CACHED = 1
    }
}

/** Keys are the adapter's stable ids (the adapter must have them); it knows the rows laid out. */
class StableIdKeyProvider(private val recyclerView: RecyclerView) : ItemKeyProvider<Long>(SCOPE_CACHED) {
    override fun getKey(position: Int): Long? =
        recyclerView.findViewHolderForAdapterPosition(position)?.itemId

    override fun getPosition(key: Long): Int =
        recyclerView.findViewHolderForItemId(key)?.absoluteAdapterPosition ?: RecyclerView.NO_POSITION
}
