/*
 * Holds LiveData shared by the login screens: display text, the typed user name, and one Result
 * slot per operation, which callers post to and observers consume.
 */
package ru.ixsarix.rosnavi_monitor.ui.login

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class LoginViewModel : ViewModel() {
    /**
     * isEmpty treats the default code 0 as no result; toString leaves out empty fields, so
     * Result(401, "Bad") prints Result{code:401,msg:Bad}.
     */
    data class Result(val code: Int = 0, val msg: String = "", val value: String = "") {
        val isEmpty: Boolean
            get() = code == 0

        override fun toString(): String {
            val builder: StringBuilder = StringBuilder("Result{code:$code")
            if (msg.isNotEmpty()) builder.append(",msg:$msg")
            if (value.isNotEmpty()) builder.append(",val:$value")
            builder.append("}")
            return builder.toString()
        }
    }

    val title = MutableLiveData<String>("")
    val subtitle = MutableLiveData<String>("")
    val message = MutableLiveData<String>("")

    val userName = MutableLiveData<String>("")
    val loginResult = MutableLiveData<Result>()
    val signupResult = MutableLiveData<Result>()
    val recoverResult = MutableLiveData<Result>()
}
