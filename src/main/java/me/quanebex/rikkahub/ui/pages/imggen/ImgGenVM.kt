package me.quanebex.rikkahub.ui.pages.imggen

import androidx.lifecycle.ViewModel
import me.quanebex.rikkahub.data.datastore.SettingsStore
import me.quanebex.rikkahub.data.repository.GenMediaRepository

/** The image-generation page's view model, built by the DI module. */
class ImgGenVM(
    private val settingsStore: SettingsStore,
    private val genMediaRepository: GenMediaRepository,
) : ViewModel()
