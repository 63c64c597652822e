/*
 * Lists the three track dialog choices, each with a fixed integer code from 0 to 2.
 */
package ru.ixsarix.rosnavi_monitor

enum class TrackDialogAction(val value: Int) {
    Show(0), Info(1), Period(2)
}
