/*
 * Returns the activity's default view model factory, read from the activity at each call rather
 * than at construction.
 */
package ru.ixsarix.rosnavi_monitor

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider

private class ViewModelFactoryProvider(private val activity: ComponentActivity) : () -> ViewModelProvider.Factory {
    override fun invoke(): ViewModelProvider.Factory {
        return activity.defaultViewModelProviderFactory
    }
}
