/*
 * Stand-in for the sonner toast library, which no registry here serves: only the members the
 * app calls. Not the library's code.
 */
package com.dokar.sonner

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.delay

@Composable
fun rememberToasterState(): ToasterState = remember { ToasterState() }

/** Shows the state's toast at the bottom of the screen for three seconds. */
@Composable
fun Toaster(state: ToasterState, modifier: Modifier = Modifier) {
    val toast = state.current ?: return
    LaunchedEffect(toast) {
        delay(3_000)
        state.dismiss(toast)
    }
    Box(modifier.fillMaxSize().padding(24.dp), contentAlignment = Alignment.BottomCenter) {
        val colors = MaterialTheme.colorScheme
        Surface(
            color = if (toast.type == ToastType.Error) colors.errorContainer else colors.inverseSurface,
            contentColor = if (toast.type == ToastType.Error) colors.onErrorContainer else colors.inverseOnSurface,
            shape = MaterialTheme.shapes.medium,
        ) {
            Text(toast.message, Modifier.padding(horizontal = 16.dp, vertical = 10.dp))
        }
    }
}
