package me.quanebex.rikkahub.data.files

import android.content.Context
import me.quanebex.rikkahub.data.repository.FilesRepository

/**
 * The app's files in its own storage, kept track of by [filesRepository]. The skills page holds
 * it; what it does with picked files comes with the chat input's file picker.
 */
class FilesManager(
    val context: Context,
    private val filesRepository: FilesRepository,
)
