/*
 * Runs on the Timer's thread and asks MainActivity to refresh object photos.
 */
package ru.ixsarix.rosnavi_monitor

import java.util.TimerTask

class RefreshObjectsTimerTask(private val activity: MainActivity) : TimerTask() {
    override fun run() {
        activity.refreshObjectPhotos()
    }
}
