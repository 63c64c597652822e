/*
 * Supplies a function object that always returns false when invoked.
 */
package ru.ixsarix.rosnavi_monitor

object AppBarDefaultFalse : () -> Boolean {
    override fun invoke(): Boolean {
        return false
    }
}
