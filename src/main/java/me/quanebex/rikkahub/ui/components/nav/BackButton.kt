package me.quanebex.rikkahub.ui.components.nav

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import me.quanebex.rikkahub.pm.R
import me.quanebex.rikkahub.ui.context.NavContextKt.LocalNavController
import me.quanebex.rikkahub.ui.context.Navigator

/**
 * The top bar's back arrow: leaves the page shown by popping it off the back stack.
 */
@Composable
fun BackButton(modifier: Modifier = Modifier) {
    val navigator = LocalNavController.current as Navigator
    IconButton(onClick = { navigator.backStack.removeLastOrNull() }, modifier = modifier) {
        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = stringResource(R.string.back))
    }
}
