/*
 * Stand-in for the sonner toast library, which no registry here serves: only the members the
 * app calls. Not the library's code.
 */
package com.dokar.sonner

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/** One message shown by a [Toaster]. */
data class Toast(val message: String, val type: ToastType, val id: Long)

/** Holds the toast on screen; [show] replaces it and [Toaster] hides it after a while. */
class ToasterState {
    var current: Toast? by mutableStateOf(null)
        private set
    private var count = 0L

    fun show(message: Any, type: ToastType = ToastType.Normal) {
        current = Toast(message.toString(), type, ++count)
    }

    fun dismiss(toast: Toast) {
        if (current == toast) current = null
    }
}
