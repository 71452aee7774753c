package me.quanebex.rikkahub.ui.pages.chat

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import me.quanebex.rikkahub.pm.R

/**
 * The chat page for the conversation [id]: the screen of the chat route.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ChatPage(id: String) {
    Scaffold(
        topBar = { TopAppBar(title = { Text(stringResource(R.string.chat_page_new_chat)) }) },
    ) { innerPadding ->
        Box(Modifier.padding(innerPadding).fillMaxSize())
    }
}
