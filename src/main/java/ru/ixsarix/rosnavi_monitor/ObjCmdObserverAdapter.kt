/*
 * Lets a Kotlin function serve as a LiveData Observer by forwarding each changed value to it.
 */
package ru.ixsarix.rosnavi_monitor

import androidx.lifecycle.Observer
import kotlin.Function
import kotlin.jvm.internal.FunctionAdapter

internal class ObjCmdObserverAdapter(
  private val function: Function1<Any?, Unit>
) : Observer<Any?>, FunctionAdapter {
  public override fun getFunctionDelegate(): Function<*> = function

  public override fun onChanged(value: Any?) {
    function.invoke(value)
  }

  /**
   * Equality and hash follow the wrapped function, so two adapters around the same function
   * compare equal.
   */
  public override fun equals(other: Any?): Boolean {
    if (other !is Observer<*> || other !is FunctionAdapter) {
      return false
    }
    return getFunctionDelegate() == other.getFunctionDelegate()
  }

  public override fun hashCode(): Int = getFunctionDelegate().hashCode()
}
