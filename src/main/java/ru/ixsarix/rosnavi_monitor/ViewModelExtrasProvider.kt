/*
 * Supplies CreationExtras for view model creation: the given producer's result when a producer
 * exists, otherwise the activity's default creation extras.
 */
package ru.ixsarix.rosnavi_monitor

import androidx.activity.ComponentActivity
import androidx.lifecycle.viewmodel.CreationExtras

private class ViewModelExtrasProvider(
    private val extrasProducer: (() -> CreationExtras)?,
    private val activity: ComponentActivity
) : () -> CreationExtras {
    override fun invoke(): CreationExtras {
        return extrasProducer?.invoke() ?: activity.defaultViewModelCreationExtras
    }
}
