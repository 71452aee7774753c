package me.quanebex.rikkahub.ui.pages.favorite

import androidx.lifecycle.ViewModel
import me.quanebex.rikkahub.data.repository.ConversationRepository
import me.quanebex.rikkahub.data.repository.FavoriteRepository

/**
 * The favorites page's view model, built by the DI module.
 */
class FavoriteVM(
    private val favoriteRepository: FavoriteRepository,
    private val conversationRepository: ConversationRepository,
) : ViewModel()
