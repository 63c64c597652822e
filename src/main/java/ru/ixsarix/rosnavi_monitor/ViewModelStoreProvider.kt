/*
 * Returns the activity's ViewModelStore, read anew at each call, so the lookup waits until it is
 * needed.
 */
package ru.ixsarix.rosnavi_monitor

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

private class ViewModelStoreProvider(private val activity: ComponentActivity) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore {
        return activity.viewModelStore
    }
}
